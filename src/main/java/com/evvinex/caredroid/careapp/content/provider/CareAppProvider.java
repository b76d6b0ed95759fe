/*
 * Serves read-only queries for calendar events stored in SQLite, with each event row left-joined
 * on person_local_id to a caregiver-settings row aliased as calendar_event_caregiver_settings. The
 * static block builds that join text, registers three URI patterns and fills the shared projection
 * map. query() matches the URI and fills a SelectionBuilder, either inline for the per-person
 * month range or through buildSimpleSelection() for the list and single-row forms. It then adds
 * the caller's selection, an optional group_by and limit, and runs the query.
 * Content.createInstance() in onCreate() must run before query(), which reads the database through
 * Content.get().
 */
package com.evvinex.caredroid.careapp.content.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.utils.SelectionBuilder;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class CareAppProvider extends ContentProvider {

    public static final String                               TAG               = CareAppProvider.class.getSimpleName();

    /**
     * Shared by getType(), query() and buildSimpleSelection(); each "*" matches exactly one path
     * segment, so a URI with extra or missing segments yields NO_MATCH.
     */
    public static final UriMatcher                           sUriMatcher       = new UriMatcher(UriMatcher.NO_MATCH);
    private static final int                                 PERSONS           = 1;
    /**
     * Matches persons/{localId}/calendar_events/{monthStart}/{monthEnd}, for example
     * persons/7/calendar_events/1000/2000.
     */
    private static final int                                 MONTHLY_CALENDAR_EVENTS_BY_PERSON = 28;
    private static final int                                 CALENDAR_EVENTS   = 1700;
    private static final int                                 CALENDAR_EVENTS_ID = 1701;

    // TABLES aliases
    private static final String                              CALENDAR_EVENTS_PERSON_LOCAL_ID_ALIAS = "calendar_event_caregiver_settings";


    // Joins
    public static String                                     CALENDAR_JOINT_CAREGIVER_SETTINGS;

    // PROJECTIONS maps
    public static SelectionBuilder.ProjectionMap sCalendarEventsProjection;


    static {
        // CALENDAR JOINTS
        CALENDAR_JOINT_CAREGIVER_SETTINGS = Tables.CALENDAR_EVENTS + " LEFT OUTER JOIN " + "caregiver_settings"
                + " AS " + CALENDAR_EVENTS_PERSON_LOCAL_ID_ALIAS + " ON " + Tables.CALENDAR_EVENTS + "." + "person_local_id" + "="
                + CALENDAR_EVENTS_PERSON_LOCAL_ID_ALIAS + "." + "person_local_id";

        sUriMatcher.addURI("com.evvinex.caredroid.careapp.medications.content", Tables.CALENDAR_EVENTS, CALENDAR_EVENTS);
        // The single segment after calendar_events is later parsed as a numeric row id in
        // buildSimpleSelection().
        sUriMatcher.addURI("com.evvinex.caredroid.careapp.medications.content", Tables.CALENDAR_EVENTS + "/*", CALENDAR_EVENTS_ID);
        sUriMatcher.addURI("com.evvinex.caredroid.careapp.medications.content", "persons/*/" + Tables.CALENDAR_EVENTS + "/*/*", MONTHLY_CALENDAR_EVENTS_BY_PERSON);

        // CALENDAR PROJECTIONS
        sCalendarEventsProjection = new SelectionBuilder.ProjectionMap();
        // Every calendar-event column is mapped against calendar_events; query() uses these
        // entries to rewrite requested column names, and a requested name with no matching entry
        // passes through unchanged.
        sCalendarEventsProjection.map("_id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("author_id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("beloved_id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("person_local_id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("description", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("created_at", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("updated_at", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("start_time", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("end_time", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("start_millis", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("end_millis", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("start_day", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("end_day", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("assignment_required", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_customized_recurring_event", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("last_ends_at", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("location", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("original_starts_at", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("rrule", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("recurring_event_id", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("responsible_people", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("title", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("type", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("reminder1", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("reminder2", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_new", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_dirty", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_editing", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_draft", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("is_deleted", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("version", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("dirty_fields", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("rest_status", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("rest_processing", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("links", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("partner", Tables.CALENDAR_EVENTS);
        sCalendarEventsProjection.map("prepopulated_content_tag", Tables.CALENDAR_EVENTS);


    }

    @Override
    public boolean onCreate() {
        // Creates the Content singleton that query() later reaches through Content.get();
        // returning true tells Android the provider loaded.
        Content.createInstance(getContext());

        return true;
    }

    private interface Tables {

        String CALENDAR_EVENTS = "calendar_events";
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        // Only the two calendar codes have a MIME type; the per-person month URI and any unknown
        // URI reach the default branch and throw.
        switch (match) {
            case CALENDAR_EVENTS:
                return CalendarEvents.CONTENT_TYPE;
            case CALENDAR_EVENTS_ID:
                return CalendarEvents.CONTENT_ITEM_TYPE;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // insert, update and delete here always throw UnsupportedOperationException, so a
        // ContentResolver caller writing through this provider gets that exception.
        throw new UnsupportedOperationException("insert(): " + uri);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("update(): " + uri);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("WE SHOULD NOT BE USING delete(): " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Requires onCreate() to have run, since Content.get() must already hold the instance
        // created there.
        final SQLiteDatabase db = Content.get().helper().getReadableDatabase();
        SelectionBuilder builder = new SelectionBuilder();
        int match = sUriMatcher.match(uri);

        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "query(): uri=" + uri + ", match=" + match + ", projection=" + Arrays.toString(projection));
        }

        // Optional ?limit= parameter handed straight to SQLiteDatabase.query; ?limit=20 caps the
        // result at 20 rows, and when absent it is null, meaning no limit.
        String limit = uri.getQueryParameter("limit");
        Cursor c = null;
        switch (match) {
            case PERSONS:
                return c;
            case MONTHLY_CALENDAR_EVENTS_BY_PERSON:
                // Segment 1 is the person local id and the last two segments are the month bounds
                // in millis, kept as strings and bound as selection arguments.
                String personLocalId = Persons.getLocalId(uri);
                List<String> pathSegments = uri.getPathSegments();
                String monthStartMillis = pathSegments.get(pathSegments.size() - 2);
                String monthEndMillis = pathSegments.get(pathSegments.size() - 1);
                builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
                builder.mProjectionMap = sCalendarEventsProjection;
                // An overlap test, not containment: for a window 1000–2000 an event 1500–2500 is
                // kept (2500>=1000 and 1500<=2000), as is one spanning 500–3000, while 2100–2200
                // is dropped because 2100>2000.
                builder.where("end_millis" + ">=? AND " + "start_millis" + "<=?", monthStartMillis, monthEndMillis);
                // When Person.isEveryone reports the id as everyone, no person filter is added and
                // every person's events in the window are returned.
                if(!Person.isEveryone(personLocalId)) {
                    // Qualified with the table name because person_local_id also exists in the
                    // joined caregiver-settings table named in the ON clause.
                    builder.where(Tables.CALENDAR_EVENTS + "." + "person_local_id" + "=?", personLocalId);
                }
                break;
            case CALENDAR_EVENTS:
            case CALENDAR_EVENTS_ID:
                // Replaces the fresh builder created above with one already holding the table,
                // projection map and, for a single row, its id filter.
                builder = buildSimpleSelection(uri);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // The caller's selection is added after the URI-derived conditions, so it can only narrow
        // the result further.
        builder.where(selection, selectionArgs);
        String groupBy = uri.getQueryParameter("group_by");
        // Grouping is written into the selection text because db.query below receives null for
        // groupBy; ?group_by=start_day appends " GROUP BY start_day".
        if (!TextUtils.isEmpty(groupBy)) {
            builder.mSelection.append(" GROUP BY ");
            builder.mSelection.append(groupBy);
        }
        // Every branch above sets a table, so this fires only if a branch leaves mTable unset.
        if (builder.mTable == null) {
            throw new IllegalStateException("Table not specified");
        }
        // A null projection skips the rewriting and SQLite returns all columns of the join.
        // Otherwise the caller's array is changed in place: each name equal to some entry's value
        // becomes that entry's key, the first match wins, and unmatched names stay as given.
        if (projection != null && builder.mProjectionMap != null) {
            // Swap each requested column for the key it is mapped from in the projection map
            for (int i = 0; i < projection.length; i++) {
                String mappedColumn = null;
                for (Object entryObject : builder.mProjectionMap.entrySet()) {
                    Map.Entry entry = (Map.Entry) entryObject;
                    if (((String) entry.getValue()).equals(projection[i])) {
                        mappedColumn = (String) entry.getKey();
                        break;
                    }
                }
                if (mappedColumn != null) {
                    projection[i] = mappedColumn;
                }
            }
        }
        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "query(columns=" + Arrays.toString(projection) + ") " + builder);
        }
        c = db.query(builder.mTable, projection, builder.mSelection.toString(),
                builder.mSelectionArgs.toArray(new String[builder.mSelectionArgs.size()]), null, null,
                sortOrder, limit);

        if (c != null) {
            // Registers the request URI so a notifyChange on that URI tells observers of this
            // cursor to reload.
            c.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return c;
    }

    private SelectionBuilder buildSimpleSelection(Uri uri) {

        final SelectionBuilder builder = new SelectionBuilder();
        // Matches the URI again rather than taking the code from query(), so any URI other than
        // the two calendar codes throws here.
        final int match = sUriMatcher.match(uri);

        if (Log.isLoggable("CZProvider", Log.DEBUG)) {
            Log.d("CZProvider", "buildSimpleSelection(): match=" + match + ", uri=" + uri);
        }

        switch (match) {
            case CALENDAR_EVENTS:
                builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
                builder.mProjectionMap = sCalendarEventsProjection;
                return builder;

            case CALENDAR_EVENTS_ID:
                // parseId reads the last segment as a long: calendar_events/42 gives 42 and the
                // filter calendar_events._id=? with "42", while a non-numeric segment throws
                // NumberFormatException.
                final long CalendarEventId = ContentUris.parseId(uri);
                builder.mTable = CALENDAR_JOINT_CAREGIVER_SETTINGS;
                builder.mProjectionMap = sCalendarEventsProjection;
                builder.where(Tables.CALENDAR_EVENTS + "." + "_id" + "=?", String.valueOf(CalendarEventId));
                return builder;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }
    }

    /**
     * Builds a cursor content type string from the given type and description.
     */
    public static String buildCursorContentType(String type, String description) {
        // For example, ("vnd.android.cursor.dir", "calendar_events") gives
        // "vnd.android.cursor.dir/vnd.calendar_events", which getType() returns for the list URI.
        return type + "/vnd." + description;
    }

    public static class CalendarEvents {

        public final static Uri CONTENT_URI       = CareDroidAuthorities.BASE_CONTENT_URI.buildUpon().appendPath("calendar_events").build();
        public final static String CONTENT_TYPE      = buildCursorContentType("vnd.android.cursor.dir", "calendar_events");
        public static final String CONTENT_ITEM_TYPE = buildCursorContentType("vnd.android.cursor.item", "calendar_events");

    }


    public static class Persons {

        public static final Uri    CONTENT_URI       = CareDroidAuthorities.BASE_CONTENT_URI.buildUpon().appendPath("persons").build();
        public static final String CONTENT_TYPE      = buildCursorContentType("vnd.android.cursor.dir", "persons");
        public static final String CONTENT_ITEM_TYPE = buildCursorContentType("vnd.android.cursor.item", "persons");

        /**
         * Returns path segment 1 without checks, so it yields the local id only for URIs shaped
         * persons/{id}/...: persons/7/calendar_events/1000/2000 gives "7", and a URI with fewer
         * than two segments throws IndexOutOfBoundsException.
         */
        public static String getLocalId(Uri personCalendarUri) {
            return personCalendarUri.getPathSegments()
                    .get(1);
        }

    }
}
