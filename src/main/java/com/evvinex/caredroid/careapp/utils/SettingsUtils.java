package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;

import org.joda.time.DateTimeZone;

import java.util.TimeZone;

/**
 * The time zone kept in a person's Settings row.
 */
public final class SettingsUtils {

    private SettingsUtils() {
    }

    /**
     * Writes the device time zone into the signed-in person's Settings (made if missing) and marks
     * them dirty so the next sync sends it; nothing is written when the zone is already there.
     */
    public static void updateTimeZone() {
        try {
            final Content content = Content.get();
            final Person person = content.getBaseDao(Person.class).queryBuilder().where()
                    .eq("id", SessionController.getInstance().getPersonId()).queryForFirst();
            if (person == null) {
                return;
            }
            final String timeZone = TimeZone.getDefault().getID();
            Settings settings = querySettings(content, person.getLocalId());
            if (settings == null) {
                settings = Settings.create(person.getLocalId());
            } else if (TextUtils.equals(timeZone, settings.getTimeZone())) {
                return;
            }
            settings.setTimeZone(timeZone);
            settings.setIsDirty(true);
            content.getBaseDao(Settings.class).createOrUpdate(settings);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to update the time zone setting", e);
        }
    }

    /**
     * The zone of the person's Settings, or the device zone when they have none.
     */
    public static TimeZone getPersonTimeZone(long personLocalId) {
        try {
            final Settings settings = querySettings(Content.get(), personLocalId);
            if (settings != null && !TextUtils.isEmpty(settings.getTimeZone())) {
                return TimeZone.getTimeZone(getCorrectedTimeZone(settings.getTimeZone()));
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to read the person's time zone", e);
        }
        return TimeZone.getDefault();
    }

    /**
     * The canonical id of a zone ("US/Pacific" becomes "America/Los_Angeles"); an id Joda does not
     * know is mapped through java.util.TimeZone, and an empty one gives the device zone.
     */
    public static String getCorrectedTimeZone(String timeZone) {
        if (TextUtils.isEmpty(timeZone)) {
            return TimeZone.getDefault().getID();
        }
        try {
            return DateTimeZone.forID(timeZone).getID();
        } catch (IllegalArgumentException e) {
            return DateTimeZone.forTimeZone(TimeZone.getTimeZone(timeZone)).getID();
        }
    }

    private static Settings querySettings(Content content, long personLocalId) throws java.sql.SQLException {
        return content.getBaseDao(Settings.class).queryBuilder().where()
                .eq(Settings.PERSON_LOCAL_ID, personLocalId).queryForFirst();
    }
}
