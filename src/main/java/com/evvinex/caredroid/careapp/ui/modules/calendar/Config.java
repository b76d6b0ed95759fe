/*
 * Configures the calendar module under the name "calendar": its title, icon, analytics type,
 * content type, model class and local settings. bindUris registers two URI patterns in the
 * matcher: CalendarResolver's pattern and the single-event pattern of CalendarViewerResolver. Both
 * resolvers get this config. The settings object is created once per config, keyed by the same
 * module name, and is shared by every caller of getModuleSettings.
 */
package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiuriMatcher;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

public class Config extends ModuleConfig {
    public static final String CIURI_CALENDAR = "calendar";
    /**
     * Built once in the constructor and returned as-is by getModuleSettings, so every caller gets
     * the same instance.
     */
    public final CalendarLocalSettings mSettings;

    public Config(final Context context) {
        super(context);
        mSettings = new CalendarLocalSettings(context, CIURI_CALENDAR);
    }

    @Override
    public void bindUris(final ModuleCiuriMatcher matcher) {
        // Each resolver gets this config and the module's context. CalendarResolver is registered
        // before CalendarViewerResolver.
        matcher.addURI(CalendarResolver.CALENDAR_URI, new CalendarResolver(mContext, this));
        matcher.addURI(CalendarViewerResolver.CALENDAR_URI, new CalendarViewerResolver(mContext, this));
    }

    @Override
    public String getName() {
        return CIURI_CALENDAR;
    }

    @Override
    public String getTitle() {
        return mContext.getString(R.string.module_title_calendar);
    }

    @Override
    public String getAnalyticsType() {
        // Same "Calendar event" label that the viewer uses as the item-viewed name and the
        // phone-call source.
        return "Calendar event";
    }

    @Override
    public int getContentType() {
        return 25;
    }

    @Override
    public Drawable getIcon() {
        return ContextCompat.getDrawable(mContext, R.drawable.icon_calendar);
    }

    @Override
    public Class getModelClass() {
        return CalendarEvent.class;
    }

    @Override
    public ModuleLocalSettings getModuleSettings() {
        return mSettings;
    }
}
