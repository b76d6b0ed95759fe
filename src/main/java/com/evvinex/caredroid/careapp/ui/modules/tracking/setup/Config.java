/*
 * Supplies the tracking setup module's settings, one TrackingLocalSettings built under the
 * "tracking" name and returned as is, plus fixed analytics and module name strings.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.setup;

import android.content.Context;

import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig {
    public TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        this.mSettings = new TrackingLocalSettings(context, "tracking");
    }

    @Override
    public TrackingLocalSettings getModuleSettings() {
        return this.mSettings;
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public String getName() {
        // The same "tracking_setup" name is the target of the close action that
        // TrackingSetupFragment sends.
        return "tracking_setup";
    }
}
