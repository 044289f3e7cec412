// Stand-in for the Tencent GDT ad SDK (com.qq.e.comm.pi.AdData): the vendor's SDK is not to be had; only the members this app calls.
package com.qq.e.comm.pi;

public interface AdData {
    String getTitle();

    String getDesc();

    int getAdPatternType();

    <T> T getProperty(Class<T> type);

    boolean equalsAdData(AdData other);

    interface VideoPlayer {
        int getVideoState();

        int getDuration();

        int getCurrentPosition();
    }
}
