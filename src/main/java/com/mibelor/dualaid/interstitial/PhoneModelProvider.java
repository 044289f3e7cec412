/*
 * A lazily created singleton, built by a holder class on the first getInstance call, that reports
 * a fixed ROM tag and returns null for every target id.
 */
package com.mibelor.dualaid.interstitial;

public class PhoneModelProvider extends AppPermissionProvider {

    private static class SingletonHolder{
        private static final PhoneModelProvider INSTANCE = new PhoneModelProvider();
    }
    public static PhoneModelProvider getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private PhoneModelProvider() {

    }

    @Override
    public String getRomTag() {
        return "mi 4lte";
    }

    @Override
    public GuideTarget getTarget(int id) {
        return null;
    }
}
