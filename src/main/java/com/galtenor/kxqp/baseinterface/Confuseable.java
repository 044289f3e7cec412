package com.galtenor.kxqp.baseinterface;

/**
 * Turns a jar file into its stored (scrambled) form and back.
 */
public interface Confuseable {
    /**
     * Writes the scrambled form of filePathIn to filePathOut; decode reverses it.
     */
    void encrypt(String filePathIn, String filePathOut);

    void decode(String filePathIn, String filePathOut);
}
