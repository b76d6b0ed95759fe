package com.evvinex.caredroid.careapp.ui.modules.calendar;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.j256.ormlite.dao.Dao;

import java.util.List;

/**
 * Calendar helpers that work on the stored events.
 */
public class CalendarUtils {

    /**
     * The day and minute columns of each event are derived in the device's zone
     * (CalendarEvent.computeTimeMetaDatas), so they are worked out again after the zone changed.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static void updateTimeZone() {
        try {
            final Dao dao = Content.get().getBaseDao(CalendarEvent.class);
            final List<CalendarEvent> all = dao.queryForAll();
            if (all != null) {
                for (CalendarEvent event : all) {
                    if (event.getStartsAt() != null && event.getEndAt() != null) {
                        event.computeTimeMetaDatas();
                        dao.update(event);
                    }
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to update calendar events when the timezone changed", e);
        }
    }
}
