package com.evvinex.caredroid.careapp.utils;

import android.util.Base64;

/**
 * Base64 without line breaks, as the Authorization header and the module uris carry it.
 */
public final class Base64Utils {

    private Base64Utils() {
    }

    public static byte[] encode(byte[] bytes) {
        return Base64.encode(bytes, Base64.NO_WRAP);
    }

    public static String encodeBytes(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }

    public static byte[] decode(String value) {
        return Base64.decode(value, Base64.DEFAULT);
    }
}
