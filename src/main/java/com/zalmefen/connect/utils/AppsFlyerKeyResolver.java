package com.zalmefen.connect.utils;

/**
 * Turns a value read from the native library into the key or secret that its caller uses. The values
 * here come from the c_game stand-in as settings, so each is handed back unchanged: no decoder is written.
 */
public class AppsFlyerKeyResolver {

    public static String resolve(String value) {
        return value;
    }

    public static String resolveKey(String value) {
        return resolve(value);
    }
}
