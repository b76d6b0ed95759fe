package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;
import android.net.Uri;

import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleConfig;
import com.evvinex.caredroid.careapp.ui.modules.SimpleModuleViewResolver;

/**
 * Maps a person's calendar route to the calendar view; "*" matches any person segment.
 */
public class CalendarResolver extends SimpleModuleViewResolver {

    public static final Uri CALENDAR_URI = ModuleCiUri.newBuilder()
            .segment("people")
            .segment("*")
            .segment("calendar")
            .build();

    public CalendarResolver(final Context context, final ModuleConfig moduleConfig) {
        super(context, moduleConfig);
    }
}
