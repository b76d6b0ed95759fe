package com.evvinex.caredroid.careapp.utils;

import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The unit system (metric or imperial) the user picked per tracked data type. The choice is
 * stored under "unit.&lt;qualified name&gt;" in {@link #PREFS}; the unit spinners use the value as
 * their position, metric first.
 */
public final class UnitSystem {

    public static final String PREFS = "unit_system";

    public static final int METRIC = 0;
    public static final int IMPERIAL = 1;

    /** Set by the application at start. */
    public static SharedPreferences sPrefs;

    private UnitSystem() {
    }

    public static boolean isMetric(int system) {
        return system != IMPERIAL;
    }

    /** The system saved for the data type, or the default of the device's country. */
    public static int getPreferred(String qualifiedName) {
        final int fallback = getDefault(Locale.getDefault());
        return sPrefs != null ? sPrefs.getInt("unit." + qualifiedName, fallback) : fallback;
    }

    /** Imperial in the countries that still measure that way (US, Liberia, Myanmar). */
    static int getDefault(Locale locale) {
        final String country = locale.getCountry();
        return "US".equals(country) || "LR".equals(country) || "MM".equals(country) ? IMPERIAL : METRIC;
    }
}
