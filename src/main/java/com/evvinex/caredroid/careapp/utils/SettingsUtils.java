package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;

import java.util.TimeZone;

/**
 * Time zone of the account settings and of each person's settings.
 */
public final class SettingsUtils {

    private SettingsUtils() {
    }

    /**
     * Puts the device's time zone on the account settings (the "singleton" row) when it differs,
     * through the syncable DAO so the change is sent on the next sync.
     */
    public static void updateTimeZone() {
        try {
            final Settings settings = Content.get().getBaseDao(Settings.class).queryBuilder().where()
                    .eq("id", "singleton").queryForFirst();
            final String deviceTimeZone = TimeZone.getDefault().getID();
            if (settings != null && !TextUtils.equals(settings.getTimeZone(), deviceTimeZone)) {
                settings.setTimeZone(deviceTimeZone);
                Content.get().getSyncableDao(Settings.class).update(settings);
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to update the settings when the timezone changed", e);
        }
    }

    /**
     * The time zone of the person's settings; the device's one when the person has none.
     */
    public static TimeZone getPersonTimeZone(final long personLocalId) {
        final Settings settings = PersonQueryUtil.getSettings(personLocalId);
        final String timeZone = settings != null ? settings.getTimeZone() : null;
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZone);
    }

    /**
     * The time zone id to send: an empty one is replaced by the device's.
     */
    public static String getCorrectedTimeZone(final String timeZone) {
        return TextUtils.isEmpty(timeZone) ? TimeZone.getDefault().getID() : timeZone;
    }
}
