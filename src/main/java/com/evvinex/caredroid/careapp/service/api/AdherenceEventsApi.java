/*
 * Fetches one person's adherence events and their linked adherence data points from the server for
 * a date window, and mirrors them into the local cache. The get call puts the window into the
 * request and attaches a handler. When the response arrives, the handler first gathers the cached
 * rows that the response could replace, then streams the JSON, upserting each item and removing
 * its id from those stale sets. After the whole body is read, and only for GET requests, the rows
 * still left in the stale sets are deleted.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.ContentProcessor.StaleRefs;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.sync.connectors.AdherenceEventsConnector;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

@SuppressLint("LogTagMismatch")
public class AdherenceEventsApi extends BelovedsModuleApi<AdherenceEvent> {

    // region Inherited Methods

    @Override
    public LinkedItems get(final Context context, final Session session, final SyncParameters syncParameters,
                           final Person beloved) throws Exception {
        final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        final HttpRequest httpRequest = SharedHelpers.buildPersonRequest(builder, "people", beloved, "adherence_events");
        // The window is sent as start_query and end_query; the handler reads these same two
        // parameters back from the request to decide which cached rows are stale, so the names
        // must match those in getAdherenceEventsStalesList.
        final DateRangeQuery dateRangeQuery = DateRangeQuery.deserialize(syncParameters
                .getArguments(50));
        httpRequest.mQueryParams.put("start_query", dateRangeQuery.getStartQuery());
        httpRequest.mQueryParams.put("end_query", dateRangeQuery.getEndQuery());
        // The handler is keyed by the beloved's local id, which it writes onto every parsed item
        // as its person_local_id and uses to look up the person's time zone.
        httpRequest.setHandler(new AdherenceEventsHandler(beloved.getLocalId()));
        httpRequest.mPersonId = beloved.getId();
        return SharedHelpers.executeRequest(httpRequest);
    }

    // endregion Inherited Methods

    // region Static Class

    public static class AdherenceEventsHandler extends BaseJsonHandler {

        // region Inherited Methods

        public AdherenceEventsHandler(final long ownerId) {
            super(ownerId);
        }

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response, final Content content) throws HandlerException, IOException, RemoteException,
                SQLException, OperationApplicationException {
            // Logging is gated on the CZSync tag although the message is written under the
            // AdherenceEventsApi tag, so it is enabled by turning on debug for CZSync.
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("AdherenceEventsApi", SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
            }
            final JsonReader reader = new JsonReader(response.mReader);
            try {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                // Both stale sets are built before any item is written, so they describe the cache
                // as it was before this response. The data-point set is derived from the event
                // set, so this order is required.
                final StaleRefs adherenceEventsStaleRefs = getAdherenceEventsStalesList(request, content, mOwnerId);
                final StaleRefs datapointStaleRefs = getAdherenceDataPointsStaleRefs(content, adherenceEventsStaleRefs);
                // The two arrays may arrive in either order, and any other top-level key is
                // skipped without being read.
                reader.beginObject();
                while (reader.hasNext()) {
                    final String name = reader.nextName();
                    if (name.equals("adherence_events")) {
                        handleAdherenceEvents(content, reader, gson, adherenceEventsStaleRefs);
                    } else if (name.equals("adherence_data_points")) {
                        handleAdherenceDataPoints(content, reader, gson, datapointStaleRefs);
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
                // Deletion happens only after a complete parse, so an item that appears anywhere
                // in the body has already been removed from the stale sets.
                if (HttpRequest.Method.GET == request.mHttpMethod) {
                    ContentProcessor.deleteStaleRefs(content, AdherenceEvent.class, adherenceEventsStaleRefs);
                    ContentProcessor.deleteStaleRefs(content, AdherenceDataPoint.class, datapointStaleRefs);
                }
            } catch (final Exception exception) {
                CareDroidBugReport.report("Failed to parse to cache", exception);
            } finally {
                // Closing the JsonReader also closes the response reader it wraps, on success and
                // on failure.
                IOUtils.closeQuietly(reader);
            }
        }

        // endregion Inherited Methods

        // region Helper Methods

        public static StaleRefs getAdherenceEventsStalesList(final HttpRequest httpRequest, final Content content,
                                                             final long ownerId) throws SQLException {
            // An empty StaleRefs is returned when either query parameter is missing or empty, and
            // then nothing is deleted after parsing.
            StaleRefs staleRefs = new StaleRefs();
            final String startQuery = httpRequest.mQueryParams.get("start_query");
            final String endQuery = httpRequest.mQueryParams.get("end_query");
            final TimeZone personTimeZone = SettingsUtils.getPersonTimeZone(ownerId);
            if (!TextUtils.isEmpty(startQuery) && !TextUtils.isEmpty(endQuery)) {
                // The connector's default window is formatted as year-month-day in the person's
                // time zone and compared as text with the request values; a request whose dates
                // equal both defaults is treated as covering the person's whole cache.
                final String defaultStartStr = DateUtils.formatYMD(AdherenceEventsConnector.getDefaultStartQueryTime(personTimeZone));
                final String defaultEndStr = DateUtils.formatYMD(AdherenceEventsConnector.getDefaultEndQueryTime(personTimeZone));
                // The default query window covers everything cached, otherwise only the requested range is stale
                if (TextUtils.equals(startQuery, defaultStartStr) && TextUtils.equals(endQuery, defaultEndStr)) {
                    staleRefs = ContentProcessor.getStaleRefs(content, AdherenceEvent.class, "person_local_id", ownerId);
                } else {
                    staleRefs = ContentProcessor.getStaleRefsWithinRange(content, AdherenceEvent.class, "person_local_id", ownerId,
                            "time_stamp", startQuery, "time_stamp", endQuery);
                }
            }
            return staleRefs;
        }

        /**
         * Looks up each stale event by its local _id, collects the data-point ids listed in its
         * links, and asks which of this owner's cached data points have those ids. Returns null
         * when there are no stale events and an empty set when the events link no data points;
         * handleAdherenceDataPoints checks for null.
         */
        public final StaleRefs getAdherenceDataPointsStaleRefs(final Content content, final StaleRefs staleRefs)
                throws SQLException {
            final List<SelectArg> selectArgs = new ArrayList<>();
            for (final long adherenceEventId : staleRefs.values()) {
                selectArgs.add(new SelectArg(adherenceEventId));
            }
            if (selectArgs.isEmpty()) {
                return null;
            }
            final AdherenceEventDao adherenceEventDao = (AdherenceEventDao) content.getBaseDao(AdherenceEvent.class);
            final List<AdherenceEvent> adherenceEvents = new ArrayList<>();
            // Event ids are queried in slices of at most 999 bound arguments, which stays within
            // SQLite's common per-statement limit. A failed slice is reported and skipped, so its
            // events contribute no data points and those data points are never marked stale.
            ListProcessor.on(selectArgs).slices(999, (ListProcessor.ListSliceProcessor<SelectArg>) from -> {
                try {
                    final QueryBuilder<AdherenceEvent, Long> qb = adherenceEventDao.queryBuilder();
                    qb.where().in("_id", from);
                    final List<AdherenceEvent> items = adherenceEventDao.query(qb.prepare());
                    if (items != null) {
                        adherenceEvents.addAll(items);
                    }
                } catch (final SQLException exception) {
                    CareDroidBugReport.report("Failed to retrieve adherence events slice", exception);
                }
            });
            final List<String> datapointIds = new ArrayList<>();
            for (final AdherenceEvent adherenceEvent : adherenceEvents) {
                if (adherenceEvent.mLinks != null && adherenceEvent.mLinks.mAdherenceDataPoints != null) {
                    // Ids are not deduplicated, so a data point linked from two events is listed
                    // twice.
                    datapointIds.addAll(adherenceEvent.mLinks.mAdherenceDataPoints);
                }
            }
            if (datapointIds.isEmpty()) {
                return new StaleRefs();
            }
            StaleRefs result;
            // The same 999 limit applies to data-point ids. For example, 2100 ids are queried as
            // [0,999), [999,1998) and [1998,2100), with endIndex clamped to the size on the last
            // pass, and the three results are merged with concatenate.
            if (datapointIds.size() > 999) {
                result = new StaleRefs();
                int startIndex = 0;
                int endIndex = 999;
                while (startIndex < datapointIds.size()) {
                    endIndex = Math.min(endIndex, datapointIds.size());
                    result.concatenate(ContentProcessor.getStaleRefsInCollectionSafe(content, AdherenceDataPoint.class,
                            "person_local_id", mOwnerId, "id", datapointIds.subList(startIndex, endIndex)));
                    startIndex = endIndex;
                    endIndex += 999;
                }
            } else {
                result = ContentProcessor.getStaleRefsInCollectionSafe(content, AdherenceDataPoint.class,
                        "person_local_id", mOwnerId, "id", datapointIds);
            }
            return result;
        }

        public final void handleAdherenceDataPoints(final Content content, final JsonReader reader, final Gson gson,
                                                    final StaleRefs staleRefs) throws IOException, SQLException {
            final AdherenceDataPointDao dao = (AdherenceDataPointDao) content.getBaseDao(AdherenceDataPoint.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final AdherenceDataPoint item = gson.fromJson(reader, AdherenceDataPoint.class);
                // The owner id is set locally because it is not taken from the JSON body.
                item.mPersonLocalId = mOwnerId;
                // The previous status is set to the incoming status, so both fields hold the
                // server's value when the item is stored.
                item.mPreviousStatus = item.mStatus;
                final AdherenceDataPoint existingItem = ContentProcessor.isExists(dao, item, null);
                // Locally edited data points are not overwritten by the server copy
                if (existingItem == null || existingItem.isEditing() == false) {
                    ContentProcessor.handle(dao, item, mBackReferenceId);
                }
                // The id is removed from the stale set even when a local edit was kept, so that
                // edited data point is not deleted at the end of parse. The set is null when there
                // were no stale events.
                if (staleRefs != null) {
                    staleRefs.remove(item.getId());
                }
            }
            reader.endArray();
        }

        /**
         * Unlike data points, events are always written through ContentProcessor.handle, with no
         * check for local edits.
         */
        public final void handleAdherenceEvents(final Content content, final JsonReader reader, final Gson gson,
                                                final StaleRefs staleRefs) throws IOException, SQLException {
            final AdherenceEventDao dao = (AdherenceEventDao) content.getBaseDao(AdherenceEvent.class);
            reader.beginArray();
            while (reader.hasNext()) {
                final AdherenceEvent item = gson.fromJson(reader, AdherenceEvent.class);
                item.mPersonLocalId = mOwnerId;
                ContentProcessor.handle(dao, item, mBackReferenceId);
                // Each id the server returns is taken out of the stale set, so only events missing
                // from the response remain for deletion.
                if (staleRefs != null) {
                    staleRefs.remove(item.getId());
                }
            }
            reader.endArray();
        }

        // endregion Helper Methods

    }

    // endregion Static Class

}
