/*
 * Module configuration for the icons debug screen. It reports no analytics type, and its title is
 * the same fixed string that getName returns.
 */
package com.evvinex.caredroid.careapp.ui.modules.debug.icons;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return getName();
    }

    @Override
    public String getAnalyticsType() {
        // Returning null gives this module no analytics type.
        return null;
    }

    @Override
    public String getName() {
        return "icons_debug";
    }
}
