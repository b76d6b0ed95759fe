/*
 * Describes the sharing module to the module framework: its icon and localized title come from app
 * resources through the stored context, while its analytics type and name are fixed strings.
 */
package com.evvinex.caredroid.careapp.ui.modules.share;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public Config(final Context context) {
        super(context);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_beloved);
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_sharewith);
    }

    @Override
    public String getAnalyticsType() {
        return "Helpers";
    }

    @Override
    public String getName() {
        // Matches the "share_with" segment the sharing fragment passes to on() when it asks for
        // the contact picker.
        return "share_with";
    }

}
