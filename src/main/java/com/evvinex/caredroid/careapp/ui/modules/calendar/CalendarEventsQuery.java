package com.evvinex.caredroid.careapp.ui.modules.calendar;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;

import androidx.loader.content.Loader;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.ProviderCursorLoader;
import com.evvinex.caredroid.careapp.content.provider.CareAppProvider;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.CalendarController;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

/**
 * Reads stored calendar events through the app's content provider and holds the event filter the
 * calendar views apply (the filter dialog's "you" / "needs volunteer" / "all").
 */
public class CalendarEventsQuery {

    public static final Object sLock = new Object();
    public static CalendarEventsQuery sInstance;

    /** Extra selection of the event filter, with '?' placeholders; null when no filter is set. */
    public String mFilterWhere;
    public String[] mFilterWhereArgs;

    public static CalendarEventsQuery getInstance() {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new CalendarEventsQuery();
            }
            return sInstance;
        }
    }

    /**
     * The cursor row's local id names the event; the model itself is read back through its DAO so
     * every column is mapped as the sync stored it. Null when the row is gone.
     */
    @SuppressWarnings("unchecked")
    public static CalendarEvent restore(final Context context, final Cursor cursor) {
        try {
            final long localId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
            return Content.get().getBaseDao(CalendarEvent.class).queryForId(localId);
        } catch (SQLException e) {
            CareDroidBugReport.report("Failed to restore a calendar event", e);
            return null;
        }
    }

    /** Loader of the one stored event with the given local id (not deleted); its row holds the local id {@link #restore} reads. */
    public Loader createLoader(final Context context, final long eventId) {
        return new ProviderCursorLoader(context,
                ContentUris.withAppendedId(CareAppProvider.CalendarEvents.CONTENT_URI, eventId),
                new String[]{"_id"}, "calendar_events.is_deleted=?", new String[]{"0"}, null);
    }

    /**
     * Tells open event cursors and the calendar views that the events of the person changed.
     */
    public void notifyChanges(final Context context, final long personId) {
        if (context != null) {
            context.getContentResolver().notifyChange(CareAppProvider.CalendarEvents.CONTENT_URI, null);
            context.getContentResolver().notifyChange(
                    ContentUris.withAppendedId(CareAppProvider.Persons.CONTENT_URI, personId), null);
        }
        CalendarController.getInstance().sendEvent(CalendarController.EVENTS_CHANGED, null, null, 0L, 1);
    }

    public void setFilters(final String where, final String[] whereArgs) {
        synchronized (sLock) {
            mFilterWhere = where;
            mFilterWhereArgs = whereArgs;
        }
    }

    public void removeFilters() {
        setFilters(null, null);
    }

    /** Adds the current filter, if any, to an event query. */
    public void applyFilters(final Where<?, ?> where) throws SQLException {
        synchronized (sLock) {
            if (mFilterWhere != null) {
                final SelectArg[] args = new SelectArg[mFilterWhereArgs == null ? 0 : mFilterWhereArgs.length];
                for (int i = 0; i < args.length; i++) {
                    args[i] = new SelectArg(SqlType.STRING, mFilterWhereArgs[i]);
                }
                where.and().raw(mFilterWhere, args);
            }
        }
    }
}
