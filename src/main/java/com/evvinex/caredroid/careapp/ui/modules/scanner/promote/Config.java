/*
 * Declares the "medications_scan_promote" module and binds one start-scanning ciuri pattern to a
 * MedicationsScanPromoteResolver built with this config's context.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.promote;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    /**
     * Used as the last path segment of the resolver's ciuri pattern.
     */
    public static final String CIURI_START_SCANNING = "start-scanning";

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "medications_scan_promote";
    }

    @Override
    public String getAnalyticsType() {
        // Returns null, so this module reports no analytics type.
        return null;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(MedicationsScanPromoteResolver.MEDICATIONS_ALL_START_SCANNER_CIURI, new MedicationsScanPromoteResolver(mContext, this));
    }
}
