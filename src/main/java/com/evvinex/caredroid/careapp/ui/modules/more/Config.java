/*
 * Module settings for the More screen: the title comes from a string resource, there is no
 * analytics type, and the module is identified as "more".
 */
package com.evvinex.caredroid.careapp.ui.modules.more;

import android.content.Context;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(Context context) {
        super(context);
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_title_more);
    }

    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getName() {
        return "more";
    }
}
