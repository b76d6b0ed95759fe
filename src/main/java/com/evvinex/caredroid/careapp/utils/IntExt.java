package com.evvinex.caredroid.careapp.utils;

/**
 * Conversions between the 0/1 integers of database columns and parcels and booleans.
 */
public final class IntExt {

    private IntExt() {
    }

    /** Any non-zero value is true. */
    public static boolean toBoolean(int value) {
        return value != 0;
    }

    /** True gives 1; false and null give 0. */
    public static int toInt(Boolean value) {
        return value != null && value ? 1 : 0;
    }
}
