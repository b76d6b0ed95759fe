/*
 * Registers four URI resolvers with the module matcher: launch, dashboard, and the dashboard
 * medications and trackers widgets. It also supplies the home module's icon, name, title and
 * settings. The HomeLocalSettings object is created once in the constructor under the settings
 * name "home", and getModuleSettings returns that same instance on every call.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;

public class Config extends ModuleConfig {
    /**
     * Path segment shared by the dashboard, medications-widget and trackers-widget URI patterns,
     * so changing it moves all three routes together.
     */
    public static final String CIURI_DASHBOARD = "dashboard";

    public final HomeLocalSettings mHomeLocalSettings;

    public Config(Context context) {
        super(context);
        mHomeLocalSettings = new HomeLocalSettings(context, "home");
    }

    /**
     * Each resolver is built with this config instance as its module config, alongside the
     * inherited context.
     */
    @Override
    public void bindUris(ModuleCiuriMatcher matcher) {
        matcher.addURI(HomeResolver.LAUNCH_URI, new HomeResolver(mContext, this));
        matcher.addURI(DashboardResolver.DASHBOARD_URI, new DashboardResolver(mContext, this));
        matcher.addURI(DashboardWidgetMedicationsResolver.WIDGETS_MEDICATIONS_URI, new DashboardWidgetMedicationsResolver(mContext, this));
        matcher.addURI(DashboardWidgetTrackersResolver.WIDGETS_TRACKERS_URI, new DashboardWidgetTrackersResolver(mContext, this));
    }

    @Override
    public Drawable getIcon() {
        return mResources.getDrawable(R.drawable.icon_nav_home);
    }

    @Override
    public String getName() {
        return "home";
    }

    /**
     * The home module reports no analytics type, so this returns null.
     */
    @Override
    public String getAnalyticsType() {
        return null;
    }

    @Override
    public String getTitle() {
        return mResources.getString(R.string.module_home_title);
    }

    @Override
    public HomeLocalSettings getModuleSettings() {
        return mHomeLocalSettings;
    }
}
