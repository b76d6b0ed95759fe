package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings;

/**
 * Preferences for the adherence (schedule) module: how often the schedule was viewed, the
 * no-reminders hint, and which tracker prompts were already shown per person and tracker type.
 */
public class AdherenceLocalSettings extends ModuleLocalSettings {

    public static final String TAG = "AdherenceLocalSettings";

    public static final String KEY_SCHEDULE_VIEWED_COUNT = Authorities.createKeyConst(TAG, "scheduleViewedCount");
    public static final String KEY_SHOW_REMINDERS_HINT = Authorities.createKeyConst(TAG, "showRemindersHint");
    /**
     * Prefix: the person local id and the tracker type are appended, one flag per pair.
     */
    public static final String KEY_TRACKER_PROMPT_SHOWN = Authorities.createKeyConst(TAG, "trackerPromptShown.");

    public AdherenceLocalSettings(final Context context, final String prefName) {
        super(context, prefName);
    }

    public int getScheduleViewedCount() {
        return getInt(KEY_SCHEDULE_VIEWED_COUNT);
    }

    public void incrementScheduleViewed() {
        putInt(KEY_SCHEDULE_VIEWED_COUNT, getScheduleViewedCount() + 1);
    }

    public boolean shouldShowRemindersHint() {
        return getBoolean(KEY_SHOW_REMINDERS_HINT, true);
    }

    public void setShowRemindersHint(final boolean show) {
        putBoolean(KEY_SHOW_REMINDERS_HINT, show);
    }

    public boolean isTrackerPromptShown(final long personLocalId, final String trackerType) {
        return getBoolean(getTrackerPromptKey(personLocalId, trackerType), false);
    }

    public void setTrackerPromptShown(final long personLocalId, final String trackerType) {
        putBoolean(getTrackerPromptKey(personLocalId, trackerType), true);
    }

    private String getTrackerPromptKey(final long personLocalId, final String trackerType) {
        return KEY_TRACKER_PROMPT_SHOWN + personLocalId + "." + trackerType;
    }
}
