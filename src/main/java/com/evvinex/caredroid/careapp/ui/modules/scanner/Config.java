/*
 * Registers the scanner module with the shared module configuration: it names the module
 * "scanner", keeps one ScannerLocalSettings backed by the "scanner" preferences set, hands that
 * object out as the module settings, and reports no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {

    public final ScannerLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        mSettings = new ScannerLocalSettings(context, "scanner");
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "scanner";
    }
}
