/*
 * Syncs a person's calendar events with the server and keeps the local CalendarEvent table
 * consistent with the responses. A GET of the list sends a start and end date range as query
 * parameters, and CalendarEventsHandler reads those same parameters back. The handler uses them to
 * collect the local events in that range, strikes off each event the server returned, and deletes
 * the rest. POST, PUT and DELETE build paths under people/{person}/calendar_events and reuse the
 * same handler. For POST and PUT the handler receives the event's local id as a back reference.
 * Medications that come with a response are collected in the handler's mLinkedItems, which post
 * returns. The mHandleStalesRef flag decides whether a GET response may delete stale local events.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.utils.TimeUtils;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.DateRangeQuery;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.api.contract.CalendarEventsContract;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;

import java.io.IOException;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

/**
 * Request and create CalendarEvent models from JSON.
 */
public final class CalendarEventApi extends BelovedsModuleApi
{
    /**
     * Read only by the single-event get, which passes it to its handler; the list get and the
     * write methods always build handlers with pruning on.
     */
    public final boolean mHandleStalesRef;

    /**
     * Parses a calendar events response, stores each event for the owner person and optionally
     * deletes local events the server no longer returns.
     */
    public static class CalendarEventsHandler extends BaseJsonHandler
    {
        public final boolean mHandleStalesRef;
        /**
         * Collects the medications that come with a response. A fresh instance is made per
         * handler, so each request gets its own result.
         */
        public LinkedItems mLinkedItems = new LinkedItems();

        /**
         * Pruning is on by default.
         */
        public CalendarEventsHandler(final long personLocalId)
        {
            super(personLocalId);
            mHandleStalesRef = true;
        }

        /**
         * Carries the local id of the event being written as the back reference, so the server
         * copy can be matched to it. Pruning stays on.
         */
        public CalendarEventsHandler(final long personLocalId, final long referenceId)
        {
            super(personLocalId, referenceId);
            mHandleStalesRef = true;
        }

        /**
         * Lets the caller turn pruning off.
         */
        public CalendarEventsHandler(final long personLocalId, final boolean handleStalesRef)
        {
            super(personLocalId);
            mHandleStalesRef = handleStalesRef;
        }

        /**
         * Builds the candidate list from the request's own start_query and end_query parameters,
         * converted to millis in the current time zone. Only the given person's events are
         * queried. For example, with a range of 10:00 to 12:00, an event from 9:00 to 10:30
         * overlaps and becomes a candidate.
         */
        public static ContentProcessor.StaleRefs getCalendarEventsStalesList(final HttpRequest request,
                                                                            final Content content,
                                                                            final long localPersonId) throws SQLException
        {
            final String start = request.mQueryParams.get("start_query");
            final String end = request.mQueryParams.get("end_query");
            if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end))
            {
                final Long startMillis = TimeUtils.getTimeCurrentTZ(start).toMillis(true);
                final Long endMillis = TimeUtils.getTimeCurrentTZ(end).toMillis(true);
                // Events that end after the range starts and start before the range ends.
                return ContentProcessor.getStaleRefsWithinRange(content, CalendarEvent.class,
                        "person_local_id", localPersonId, "end_millis",
                        startMillis, "start_millis", endMillis);
            }
            // If either bound is missing or empty, as on the single-event, POST, PUT and DELETE
            // requests, an empty list is returned, so nothing can be pruned.
            return new ContentProcessor.StaleRefs();
        }

        @Override
        public void parse(final Context context,
                          final HttpRequest request,
                          final HttpResponse response,
                          final Content content) throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("CalendarEventsHandler", SharedHelpers.newBuilderFrom("request=").append(request.toString()).toString());
            }

            final JsonReader reader = new JsonReader(response.mReader);
            try
            {
                final Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // The whole body is deserialized at once through the contract class, rather than
                // streamed element by element.
                final CalendarEventsContract.Response calendarEventsResponse = gson.fromJson(reader, CalendarEventsContract.Response.class);
                // Candidates are collected before any event is stored, so the list reflects local
                // state before this response. Each returned id is then removed, and whatever
                // remains was not sent by the server.
                final ContentProcessor.StaleRefs staleCalendarEvents = getCalendarEventsStalesList(request, content, mOwnerId);
                final List<CalendarEvent> calendarEvents = calendarEventsResponse.getCalendarEvents();
                final List<Medication> medications = calendarEventsResponse.getMedicationList();

                final CalendarEventDao calendarEventsDao = (CalendarEventDao) content.getBaseDao(CalendarEvent.class);
                for (CalendarEvent calendarEvent : calendarEvents)
                {
                    // Every event is forced onto the handler's owner person, and its
                    // responsible-person-changed flag is cleared before it is stored.
                    calendarEvent.setPersonLocalId(mOwnerId);
                    calendarEvent.setResponsiblePersonChanged(false);
                    // The back reference is zero-argument-free only in the two-id constructor: it
                    // comes from that constructor in post and put, which lets the stored row be
                    // matched to the local event that was sent.
                    ContentProcessor.handle(calendarEventsDao, calendarEvent, mBackReferenceId);
                    if (staleCalendarEvents != null)
                    {
                        staleCalendarEvents.remove(calendarEvent.getId());
                    }
                }
                // Medications are put into the linked items only when the list is present and
                // non-empty.
                if (medications != null && !medications.isEmpty())
                {
                    mLinkedItems.put(Medication.class, medications);
                }

                // Deletion runs only for GET responses and only when pruning is enabled. Write
                // responses never remove other local events.
                if (request.mHttpMethod == HttpRequest.Method.GET && mHandleStalesRef)
                {
                    ContentProcessor.deleteStaleRefs(content, CalendarEvent.class, staleCalendarEvents);
                }
            }
            catch (JsonParseException e)
            {
                final String msg = "Failed to parse: CalendarEventsHandler";
                throw new HandlerException(request, msg, e);
            }
            catch (SQLException e)
            {
                final String msg = "Failed to parse: CalendarEventsHandler";
                throw new HandlerException(request, msg, e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * The default constructor enables stale pruning for single-event fetches.
     */
    public CalendarEventApi()
    {
        mHandleStalesRef = true;
    }

    /**
     * Passing false keeps the single-event get from pruning.
     */
    public CalendarEventApi(final boolean handleStalesRef)
    {
        mHandleStalesRef = handleStalesRef;
    }

    @Override
    public void delete(final Context ctx,
                       final Session session,
                       final SyncParameters params,
                       final Person parent,
                       final BaseModel model) throws Exception
    {
        // The model must be a CalendarEvent, or the cast throws.
        delete(session, parent, (CalendarEvent) model);
    }

    @Override
    public LinkedItems get(final Context ctx,
                           final Session session,
                           final SyncParameters params,
                           final BaseModel parent) throws Exception
    {
        // The parent must be a Person, or the cast throws.
        return get(ctx, session, params, (Person) parent);
    }

    @Override
    public LinkedItems post(final Context ctx,
                            final Session session,
                            final SyncParameters params,
                            final Person parent,
                            final BaseModel model) throws Exception
    {
        return post(session, parent, (CalendarEvent) model);
    }

    @Override
    public void put(final Context ctx,
                    final Session session,
                    final SyncParameters params,
                    final Person parent,
                    final BaseModel model) throws Exception
    {
        put(session, parent, (CalendarEvent) model);
    }

    @Override
    public void delete(final Context ctx,
                       final Session session,
                       final SyncParameters params,
                       final BaseModel parent,
                       final BaseModel model) throws Exception
    {
        delete(session, (Person) parent, (CalendarEvent) model);
    }

    @Override
    public LinkedItems get(final Context ctx,
                           final Session session,
                           final SyncParameters params,
                           final Person parent) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        final HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people", parent, "calendar_events");

        // Add start and end query parameter.
        final DateRangeQuery dateRange = DateRangeQuery.deserialize(params.getArguments(25));
        final String start = dateRange.getStartQuery();
        request.mQueryParams.put("start_query", start);
        final String end = dateRange.getEndQuery();
        request.mQueryParams.put("end_query", end);

        // This handler is built with pruning on, so a list fetch deletes local events in the range
        // that the server omits.
        request.setHandler(new CalendarEventsHandler(parent.getLocalId()));
        request.mPersonId = parent.getId();
        return SharedHelpers.executeRequest(request);
    }

    @Override
    public LinkedItems post(final Context ctx,
                            final Session session,
                            final SyncParameters params,
                            final BaseModel parent,
                            final BaseModel model) throws Exception
    {
        return post(session, (Person) parent, (CalendarEvent) model);
    }

    @Override
    public void put(final Context ctx,
                    final Session session,
                    final SyncParameters params,
                    final BaseModel parent,
                    final BaseModel model) throws Exception
    {
        put(session, (Person) parent, (CalendarEvent) model);
    }

    public void delete(final Session session,
                       final Person parent,
                       final CalendarEvent model) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.DELETE;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("calendar_events");
        builder.append(model.getId());

        final HttpRequest request = builder.build();
        // No back reference is given, since the deleted event is not re-linked.
        request.setHandler(new CalendarEventsHandler(model.getPersonLocalId()));
        // The comparison puts the constant first, so a null action simply means no delete_all
        // parameter is sent.
        if ("delete_all".equals(model.getRecurrentEventAction()))
        {
            request.mQueryParams.put("delete_all", "true");
        }
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
    }

    public LinkedItems post(final Session session,
                            final Person parent,
                            final CalendarEvent calendarEvent) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("calendar_events");

        final HttpRequest request = builder.build();
        // The handler is kept in a local so its mLinkedItems can be returned after execute,
        // carrying any medications from the response. The event's local id is the back reference.
        final CalendarEventsHandler handler = new CalendarEventsHandler(calendarEvent.getPersonLocalId(), calendarEvent.getLocalId());
        request.setHandler(handler);
        request.mContent = calendarEvent.serializeForPost();
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
        // The returned LinkedItems is the same object the handler fills during execution.
        return handler.mLinkedItems;
    }

    public void put(final Session session,
                    final Person parent,
                    final CalendarEvent calendarEvent) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.PUT;
        builder.append("people");
        builder.append(parent.getId());
        builder.append("calendar_events");
        builder.append(calendarEvent.getId());

        final HttpRequest request = builder.build();
        request.setHandler(new CalendarEventsHandler(calendarEvent.getPersonLocalId(), calendarEvent.getLocalId()));
        request.mContent = calendarEvent.serializeForPost();
        final String recurrentEventAction = calendarEvent.getRecurrentEventAction();
        // The update_all parameter is added only when the action is exactly "update_all"; any
        // other value sends a plain update.
        if (!TextUtils.isEmpty(recurrentEventAction) && "update_all".equals(recurrentEventAction))
        {
            request.mQueryParams.put("update_all", "true");
        }
        request.mPersonId = parent.getId();
        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Fetch details of a specific calendarEvent.
     *
     * @param session     The http session.
     * @param person      The person owning the calendar event.
     * @param referenceId The calendar event reference id.
     * @return The linked items of the request.
     */
    public LinkedItems get(final Session session,
                           final Person person,
                           final String referenceId) throws Exception
    {
        HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.GET;
        builder.append("people");
        builder.append(person.getId());
        builder.append("calendar_events");
        builder.append(referenceId);

        final HttpRequest request = builder.build();
        // Pruning follows the API's flag. Even when it is on, this request carries no date range,
        // so the stale list is empty and nothing is deleted.
        request.setHandler(new CalendarEventsHandler(person.getLocalId(), mHandleStalesRef));
        request.mPersonId = person.getId();
        return SharedHelpers.executeRequest(request);
    }
}
