package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Per-device settings of the calendar module.
 */
public class CalendarLocalSettings extends ModuleLocalSettings {

    public static final String TAG = CalendarLocalSettings.class.getSimpleName();

    /** Set once the user has dismissed the calendar's empty state dialog. */
    public static final String KEY_IS_EMPTY_STATE_ACKKNOWLEDGED = Authorities.createKeyConst(TAG, "isEmptyStateAcknowledged");

    public CalendarLocalSettings(final Context context, final String path) {
        super(context, path);
    }
}
