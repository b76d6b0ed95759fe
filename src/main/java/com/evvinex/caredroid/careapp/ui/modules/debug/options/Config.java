/*
 * Module configuration for the debug options screen, with a fixed name, no analytics type and the
 * title inherited from ModuleConfig.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.options;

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
        return "debug_options";
    }
}
