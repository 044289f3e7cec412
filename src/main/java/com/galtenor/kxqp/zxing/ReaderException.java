/*
 * Abstract checked exception for recognition failures; fillInStackTrace returns null, so no stack
 * is captured.
 */
package com.galtenor.kxqp.zxing;

/**
 * 抽象类，识别失败时的异常。
 */
@SuppressWarnings("serial")
public abstract class ReaderException extends Exception {

    // 不生成堆栈信息
    @Override
    public final Throwable fillInStackTrace() {
        return null;
    }

}
