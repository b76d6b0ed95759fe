package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

public final class MathUtils {

    private MathUtils() {
    }

    public static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * The larger of two numbers written as text. A missing or unreadable value loses to the other
     * one; null when neither can be read.
     */
    public static String max(String a, String b) {
        final Long la = parse(a);
        final Long lb = parse(b);
        if (la == null) {
            return lb == null ? null : b;
        }
        if (lb == null) {
            return a;
        }
        return la >= lb ? a : b;
    }

    private static Long parse(String value) {
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
