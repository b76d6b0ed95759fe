/*
 * Module configuration for the web flow. It is identified by the name "web_flow", uses the app's
 * default theme, and supplies no analytics type, icon or title.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.web;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    // region Constructors
    public Config(final Context context) {
        super(context);
    }
    // endregion

    // region Public Methods
    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public Drawable getIcon() {
        return null;
    }

    @Override
    public String getName() {
        return "web_flow";
    }

    @Override
    public CareDroidTheme.Theme getTheme() {
        // The theme is read from the shared CareDroidTheme instance on each call rather than
        // stored.
        return CareDroidTheme.getInstance().getDefaultTheme();
    }

    @Override
    public String getTitle() {
        return null;
    }
    // endregion
}
