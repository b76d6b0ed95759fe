package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

/**
 * The care zone module: the person picker ("evvinex-edit") and the screen shown while there is nobody to care for yet ("evvinex-view").
 */
public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return EVVINEX;
    }
}
