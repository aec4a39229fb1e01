/*
 * Eagerly built singleton that exposes values held in the native library c_game. Every method
 * except getInstance is native, and most take an environment string, which WebViewHelper passes as
 * "production".
 */
package com.zalmefen.connect.utils;

public class CLibController {

    static {
        // Runs once, when the class is first used and before the instance below is created. If the
        // library can't be loaded, UnsatisfiedLinkError is thrown and the class is unusable.
        System.loadLibrary("c_game");
    }

    public static CLibController getInstance() {
        return instance;
    }

    private static final CLibController instance = new CLibController();

    private CLibController() {

    }

    public native String[] getCP();

    public native String getX();

    public native String getCuckooApiKey(String env);

    public native String getGCapURL(String env);

    public native String getRelicKey(String env);

    public native String getHermezKey(String env);

    public native String getBaseUrlCuckoo(String env);

    public native String getBaseUrlOnline(String env);

    public native String getBaseUrlOfline(String env);

    public native String getBundleUrlOnline(String env);

    public native String getBundleUrlOffline(String env);

    public native String getAnalyticsUrl(String env);

    public native String getMessagingUrl(String env);

    public native String getRedemptionHistoryUrl(String env);

    public native String getAF(String env);

    public native String getDE(String env);

    public native String getCR(String env);

    public native String getUP(String env);

    public native String getTRI(String env);

    public native String getU(String pwd);

    public native String getBrazeKey(String pwd);
}
