/*
 * Describes the tracking module to the module framework: its name and route key "tracking", icon,
 * title, Sample as model class, analytics label and content type. It also registers the two
 * resolvers for its URIs. The constructor builds local settings keyed by the same name, which
 * getModuleSettings returns, and bindUris hands this config to both resolvers.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {

    public static final String CIURI_TRACKING = "tracking";

    public TrackingLocalSettings mSettings;

    public Config(Context context) {
        super(context);
        mSettings = new TrackingLocalSettings(context, CIURI_TRACKING);
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_nav_trackers);
    }

    @Override
    public Class getModelClass() {
        return Sample.class;
    }

    @Override
    public String getName() {
        return CIURI_TRACKING;
    }

    @Override
    public TrackingLocalSettings getModuleSettings() {
        return mSettings;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_tracking);
    }

    @Override
    public String getAnalyticsType() {
        return "Tracking";
    }

    @Override
    public int getContentType() {
        // SampleActionMode passes this same value to UiUtils.sync when it requests a sync for this
        // module.
        return 42;
    }

    @Override
    public void bindUris(ModuleCiuriMatcher ciuriMatcher) {
        ciuriMatcher.addURI(TrackingResolver.TRACKING_URI, new TrackingResolver(mContext, this));
        ciuriMatcher.addURI(TrackingAddResolver.TRACKING_URI, new TrackingAddResolver(mContext, this));
    }
}
