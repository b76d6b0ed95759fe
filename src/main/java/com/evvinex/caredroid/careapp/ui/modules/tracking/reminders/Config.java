/*
 * Describes the tracking-reminder module to the module framework. It gives the analytics type, a
 * content type code, the module name and Sample as the model class. It also exposes a
 * TrackingLocalSettings instance that is created once per Config.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingLocalSettings;

public class Config extends ModuleConfig {

    public final TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        // The settings object is built once here and handed out unchanged by getModuleSettings, so
        // every caller of one Config shares the same instance.
        mSettings = new TrackingLocalSettings(context, "tracking");
    }

    @Override
    public TrackingLocalSettings getModuleSettings() {
        return mSettings;
    }

    // ------------------------------------------------------------------------------------------
    // Getters / Setters
    // ------------------------------------------------------------------------------------------

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public int getContentType() {
        return 42;
    }

    @Override
    public String getName() {
        return "tracking_reminder";
    }

    @Override
    public Class getModelClass() {
        return Sample.class;
    }
}
