/*
 * Syncs calendar entries for each beloved person through the generic BelovedModuleConnector flow,
 * adding per-person events and management of the date range to fetch. The range is kept in one
 * Metadata row of type calendar_query, whose value is a serialized QueryMap from a person's server
 * id to a serialized DateRangeQuery. Before delegating to the base fetch, getEntity reconciles the
 * stored range with the range in argument slot 25 of the sync parameters. Depending on which of
 * the two exist, it fills in the stored range, the argument, or the default range of 60 days
 * either side of today. When both exist, it widens the stored range. updateMetadata writes the
 * whole map back after each change.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;

import com.evvinex.caredroid.careapp.utils.TimeUtils;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CalendarEventsSyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.modules.calendar.pods.com.android.calendar.utils.Calendars;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;

import app.util.SharedHelpers;

/**
 * Connector for calendar events of a beloved person; the entity names it handles are listed in
 * SUPPORTED_ENTITIES.
 */
public class CalendarEventsConnector extends BelovedModuleConnector<CalendarEvent> {

    // ================================================================================================================
    // MEMBERS
    // ================================================================================================================

    public static final String[] SUPPORTED_ENTITIES = {"medications", "calendar_event", "reminder"};

    // ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================

    public CalendarEventsConnector() {
        // Events are linked to their person through the person_local_id column.
        super("CalendarEventsConnector", new CalendarEventApi(), "person_local_id", false);
    }

    // ================================================================================================================
    // BELOVEDMODULECONNECTOR
    // ================================================================================================================

    @Override
    public void onStart(Person person) {
        // Listeners filter start, failed and finish events by the person's local id.
        EventProvider.BUS.post(CalendarEventsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFailed(Person person, Exception exception) {
        // The cause is wrapped in a CareAppException whose message names the person's local id.
        EventProvider.BUS.post(CalendarEventsSyncEvent.failed(person.getLocalId(), new CareAppException("Error while loading the calendar events for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.BUS.post(CalendarEventsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, CalendarEvent entity) throws Exception {
        // The discard message is posted only for an exception that is both a ServerException and a
        // NotFoundException; any other failed update broadcasts nothing.
        if ((exception instanceof ServerException) && (exception instanceof NotFoundException)) {
            SharedHelpers.postEntityGone(context.getString(R.string.module_calendar_sync_modification_discards), EventProvider.BUS);
        }
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, CalendarEvent entity) throws Exception {
    }

    /**
     * Returns the default metadata query, from 60 days before today to 60 days after today
     *
     * @return default metadata query
     */
    public final DateRangeQuery getDefaultMetadata() throws SQLException {
        Time today = TimeUtils.getTimeNowCurrentTZ(true);
        Time todayForCopy = TimeUtils.getTimeNowCurrentTZ(true);
        today.setJulianDay(Calendars.getJulianDay(today) - 60);
        todayForCopy.setJulianDay(Calendars.getJulianDay(todayForCopy) + 60);
        return DateRangeQuery.create(today.format3339(true), todayForCopy.format3339(true));
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters syncParameters, Person person) throws Exception {

        // Slot 25 holds the serialized range requested for this sync; it is null when no caller
        // set one.
        String arguments = syncParameters.getArguments(25);

        // Without a person, no metadata is set
        if (null != person) {

            QueryBuilder<Metadata, ?> metadataQueryBuilder = content.getBaseDao(Metadata.class).queryBuilder();
            // A single metadata row holds the ranges for all persons, so every branch below
            // updates that one row.
            metadataQueryBuilder.where().eq("type", "calendar_query");
            DateRangeQuery dateRangeQuery = null;
            CalendarEvent.QueryMap queryMap = new CalendarEvent.QueryMap();

            Metadata metadata = content.getBaseDao(Metadata.class).queryForFirst(metadataQueryBuilder.prepare());
            if (null != metadata) {
                // The map is keyed by the person's server id, not by the local id used in the sync
                // events.
                queryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                if (queryMap.containsKey(person.getId())) {
                    dateRangeQuery = DateRangeQuery.deserialize(queryMap.get(person.getId()));
                }
            } else {
                // On the first run an empty row is created so that later calls to updateMetadata
                // have a row to update.
                metadata = Metadata.create("calendar_query");
                content.getBaseDao(Metadata.class).create(metadata);
            }

            // A full sync requested by the system resets the stored range to the default one
            if (syncParameters.getStrategy() == SyncParameters.Strategy.FULL_BY_SYSTEM) {
                dateRangeQuery = getDefaultMetadata();
                queryMap.put(person.getId(), dateRangeQuery.serialize());
                updateMetadata(content, metadata, queryMap);
            }

            // Neither a stored range nor a requested range exists: the default range is stored and
            // also set as the argument, so the fetch uses it.
            if (null == dateRangeQuery && null == arguments) {
                DateRangeQuery defaultQuery = getDefaultMetadata();
                queryMap.put(person.getId(), defaultQuery.serialize());
                updateMetadata(content, metadata, queryMap);
                syncParameters.setArguments(25, defaultQuery.serialize());
            } else if (null == dateRangeQuery && null != arguments) {
                queryMap.put(person.getId(), arguments);
                updateMetadata(content, metadata, queryMap);
            } else if (null != dateRangeQuery && null == arguments) {
                syncParameters.setArguments(25, dateRangeQuery.serialize());
            } else if (null != dateRangeQuery && null != arguments) {
                DateRangeQuery dateRangeQueryToCompare = DateRangeQuery.deserialize(arguments);
                Time timeDRQFromStartQuery = TimeUtils.getTimeCurrentTZ(dateRangeQuery.getStartQuery());
                Time timeDRQFromEndQuery = TimeUtils.getTimeCurrentTZ(dateRangeQuery.getEndQuery());
                Time timeDRQFromStartQueryToCompare = TimeUtils.getTimeCurrentTZ(dateRangeQueryToCompare.getStartQuery());
                Time timeDRQFromEndQueryToCompare = TimeUtils.getTimeCurrentTZ(dateRangeQueryToCompare.getEndQuery());

                String newStartQuery = dateRangeQuery.mStartQuery;
                String newEndQuery = dateRangeQuery.mEndQuery;
                boolean isChanged = false;
                // Only a strictly earlier start widens the range; an equal start leaves it
                // unchanged.
                if (timeDRQFromStartQueryToCompare.before(timeDRQFromStartQuery)) {
                    newStartQuery = timeDRQFromStartQueryToCompare.format3339(true);
                    isChanged = true;
                }
                if (timeDRQFromEndQueryToCompare.after(timeDRQFromEndQuery)) {
                    newEndQuery = timeDRQFromEndQueryToCompare.format3339(true);
                    isChanged = true;
                }
                // The row is written only when a bound actually moved, which avoids a database
                // update on every sync.
                if (isChanged) {
                    DateRangeQuery newDateRangeQuery = new DateRangeQuery(newStartQuery, newEndQuery);
                    queryMap.put(person.getId(), newDateRangeQuery.serialize());
                    updateMetadata(content, metadata, queryMap);
                }
            }
            if (Log.isLoggable("CZSync", Log.VERBOSE)) {
                syncParameters.getArguments(25);
                StringBuilder builder = new StringBuilder();
                builder.append("Metadatas for ").append(person.getId()).append(": ").append(dateRangeQuery);
                String message = builder.toString();
                person.getId();
            }
        }

        // Runs for both null and non-null persons, with slot 25 as set by the branches above.
        super.getEntity(context, content, session, syncParameters, person);
    }


    /**
     * Update the meta data with the updated query map
     *
     * @param content       the content to update model
     * @param metadata      the meta data to update
     * @param newDRQuerymap the new DateRangeQueryMap to store within the metadata
     * @throws SQLException if the metadata can't be updated
     */
    public final void updateMetadata(final Content content, final Metadata metadata, final CalendarEvent.QueryMap newDRQuerymap) throws SQLException {
        // The whole serialized map replaces the stored value, so the map passed in must hold every
        // person's entry; the callers here pass the map deserialized from this same row, which
        // meets that rule.
        metadata.setValue(newDRQuerymap.serialize());
        content.getBaseDao(Metadata.class).update(metadata);
    }

    @Override
    public String[] supportedEntities() {
        // Returns the same static array on every call.
        return SUPPORTED_ENTITIES;
    }
}
