package com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar;

import android.net.Uri;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarEventsQuery;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the stored calendar events that touch a range of Julian days, for the person of the
 * module URI (everyone when the URI names no person), in start order.
 */
public class EventLoader {

    @SuppressWarnings({"unchecked", "rawtypes"})
    public static List<CalendarEvent> loadEvents(Uri uri, int startJulianDay, int endJulianDay) {
        try {
            final Dao dao = Content.get().getBaseDao(CalendarEvent.class);
            final QueryBuilder queryBuilder = dao.queryBuilder();
            final Where where = queryBuilder.where();
            where.le(CalendarEvent.START_DAY, endJulianDay).and().ge(CalendarEvent.END_DAY, startJulianDay)
                    .and().eq("is_deleted", false);
            final long personId = uri != null ? ModuleUri.getPersonId(uri) : 0L;
            if (personId > 0) {
                where.and().eq(CalendarEvent.PERSON_LOCAL_ID, personId);
            }
            CalendarEventsQuery.getInstance().applyFilters(where);
            queryBuilder.orderBy(CalendarEvent.START_MILLIS, true);
            return (List<CalendarEvent>) dao.query(queryBuilder.prepare());
        } catch (SQLException e) {
            return new ArrayList<>();
        }
    }

    /** The events of the list that fall on the given Julian day. */
    public static List<CalendarEvent> eventsOfDay(List<CalendarEvent> events, int julianDay) {
        final List<CalendarEvent> result = new ArrayList<>();
        for (CalendarEvent event : events) {
            if (event.getStartDay() <= julianDay && event.getEndDay() >= julianDay) {
                result.add(event);
            }
        }
        return result;
    }
}
