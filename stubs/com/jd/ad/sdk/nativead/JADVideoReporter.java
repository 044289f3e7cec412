// Stand-in for the JD ad SDK (com.jd.ad.sdk.nativead.JADVideoReporter): the vendor's SDK is not to be had; only the members this app calls.
package com.jd.ad.sdk.nativead;

/** Video progress reports of a self-rendered ad: accepted and dropped. */
public class JADVideoReporter {
    public void reportVideoWillStart() {
    }

    public void reportVideoStart(float seconds) {
    }

    public void reportVideoPause(float seconds) {
    }

    public void reportVideoResume(float seconds) {
    }

    public void reportVideoCompleted(float seconds) {
    }

    public void reportVideoError(float seconds, int what, int extra) {
    }
}
