/*
 * Holds the base content and UI URIs for the medications area and builds preference keys by
 * joining the medications authority string and a name.
 */
package com.evvinex.caredroid;

import android.net.Uri;

/**
 * Describes authorities for this android project
 * 
 */
public class CareDroidAuthorities {

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://com.evvinex.caredroid.careapp.medications.content");

    public static final Uri BASE_UI_CONTENT_URI = Uri.parse("caredroid://com.evvinex.caredroid.careapp.medications");

    /**
     * This resolves to "com.evvinex.caredroid.careapp.medications.marker".
     */
    public static final String ACCOUNT_SYNC_MARKER_KEY = createPrefsConst("marker");

    /**
     * A null name gives a key ending in "null", because string concatenation converts it.
     */
    public static String createPrefsConst(String prefsName) {
        return "com.evvinex.caredroid.careapp.medications." + prefsName;
    }
}
