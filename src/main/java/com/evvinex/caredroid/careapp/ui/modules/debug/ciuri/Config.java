/*
 * Registers the debug CI-URI module with the module system under the name "debug_ciuri". It
 * reports no analytics type.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.ciuri;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "debug_ciuri";
    }
}
