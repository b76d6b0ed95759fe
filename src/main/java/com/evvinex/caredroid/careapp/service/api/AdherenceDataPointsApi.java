/*
 * Uploads AdherenceDataPoints for a person. Every post and put override casts its arguments and
 * funnels into post(Session, Person, AdherenceDataPoint), so updates are also sent as POST. That
 * method builds a POST request through SharedHelpers and attaches an AdherenceDataPointsHandler
 * keyed by the owner's local id, the point's local id and its server id. It then sends the
 * serialized point. The handler reads the response object: from adherence_data_points it stores
 * only the item whose server id matches, it passes streaks to StreaksResponseCompanion and skips
 * other keys. Afterwards it deletes the local point if it is still new and marked as directed.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

import app.util.SharedHelpers;

public class AdherenceDataPointsApi extends BelovedsModuleApi
{

    //==============================================================================================
    // Static
    //==============================================================================================

    /** Tag. */
    public static final String TAG = AdherenceDataPoint.class.getSimpleName();

    //==============================================================================================
    // GeneralModuleApi
    //==============================================================================================


    @Override
    public LinkedItems post(final Context context, final Session session, final SyncParameters parameters, final Person person,
                               final BaseModel item) throws Exception
    {
        // The cast throws ClassCastException when item is not an AdherenceDataPoint.
        final AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) item;
        return post(session, person, adherenceDataPoint);
    }

    @Override
    public void put(final Context context, final Session session, final SyncParameters parameters, final Person person,
                       final BaseModel item) throws Exception
    {
        final AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) item;
        // An update is sent as the same POST; the LinkedItems result is discarded.
        post(session, person, adherenceDataPoint);
    }

    @Override
    public LinkedItems post(final Context context, final Session session, final SyncParameters parameters, final BaseModel person,
                            final BaseModel item) throws Exception
    {
        // This overload receives the person as a BaseModel and casts it to Person before
        // delegating.
        final Person owner = (Person) person;
        final AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) item;
        return post(session, owner, adherenceDataPoint);
    }

    //==============================================================================================
    // Api
    //==============================================================================================

    public LinkedItems post(final Session session, final Person person, final AdherenceDataPoint adherenceDataPoint) throws Exception
    {
        final HttpRequest.Builder builder = HttpRequest.Builder.newUri();
        builder.mSession = session;
        builder.mMethod = HttpRequest.Method.POST;
        // The request path is assembled by SharedHelpers.buildPersonRequest from the people
        // segment, the person and adherence_data_points.
        HttpRequest request = SharedHelpers.buildPersonRequest(builder, "people",
                person, "adherence_data_points");
        // The owner comes from the point's own mPersonLocalId rather than from the person
        // argument. The local id lets the handler find the row that was sent, and the server id
        // selects which returned item to store.
        request.setHandler(new AdherenceDataPointsHandler(adherenceDataPoint.mPersonLocalId,
                adherenceDataPoint.getLocalId(), adherenceDataPoint.getId()));
        request.mContent = adherenceDataPoint.serializeForPost();
        // The person's server id is attached to the request alongside the path.
        request.mPersonId = person.getId();
        return SharedHelpers.executeRequest(request);
    }

    @Override
    public void put(final Context context, final Session session, final SyncParameters parameters, final BaseModel person,
                       final BaseModel item) throws Exception
    {
        final Person owner = (Person) person;
        final AdherenceDataPoint adherenceDataPoint = (AdherenceDataPoint) item;
        // Same as the Person overload of put: the update is sent as a POST and the result is
        // dropped.
        post(session, owner, adherenceDataPoint);
    }

    //==============================================================================================
    // Handler
    //==============================================================================================

    public static class AdherenceDataPointsHandler extends BaseJsonHandler
    {

        /** Id of the server side adherence data point. */
        public String mAdherenceServerId;

        /**
         * Constructor with parameters.
         *
         * @param ownerId owner local id.
         * @param backReferenceId back ref local id.
         * @param adherenceServerId the server side id of the adherence data point.
         */
        public AdherenceDataPointsHandler(final long ownerId, final long backReferenceId,
                                          final String adherenceServerId)
        {
            // The base handler keeps these as mOwnerId and mBackReferenceId, which both handle
            // methods below read.
            super(ownerId, backReferenceId);
            mAdherenceServerId = adherenceServerId;
        }

        /**
         * Handle Adherence data points.
         *
         * @param contentProvider the content provider.
         * @param jsonReader the json reader.
         * @param deserializer the deserializer.
         *
         * @throws IOException exception thrown when there is an error while reading given json.
         * @throws SQLException exception thrown when there is an error while using the contentProvider.
         */
        @SuppressWarnings("unchecked")
        public final void handleAdherenceDataPoints(final Content contentProvider, final JsonReader jsonReader,
                                               final Gson deserializer)
                throws IOException, SQLException
        {
            final AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) contentProvider.getBaseDao(AdherenceDataPoint.class);
            // Every array element is deserialized, even ones that are not kept, because that is
            // how the reader advances past them.
            jsonReader.beginArray();
            while (jsonReader.hasNext())
            {
                final AdherenceDataPoint adherenceDataPoint = deserializer.fromJson(jsonReader, AdherenceDataPoint.class);
                // Example: the response holds ids "a" and "b" and mAdherenceServerId is "b", so
                // only "b" is stored. TextUtils.equals also treats two nulls as equal.
                if (TextUtils.equals(adherenceDataPoint.getId(), mAdherenceServerId))
                {
                    adherenceDataPoint.mPersonLocalId = mOwnerId;
                    // Copying the current status into mPreviousStatus makes the stored record
                    // start with both fields equal.
                    adherenceDataPoint.mPreviousStatus = adherenceDataPoint.mStatus;
                    // The record goes to ContentProcessor together with the local id of the point
                    // that was sent.
                    ContentProcessor.handle(adherenceDataPointDao, adherenceDataPoint, mBackReferenceId);
                }
            }
            jsonReader.endArray();
        }

        /**
         * Deletes the local AdherenceDataPoint after a POST when it is still new and "as directed".
         *
         * @param request the current http request that might trigger the deletion.
         * @param contentProvider the content provider.
         * @throws SQLException
         */
        public final void handleStaleAdherenceDataPoint(final HttpRequest request, final Content contentProvider)
                throws SQLException
        {
            // Only POST requests trigger the cleanup; any other method leaves the local row alone.
            if (request.mHttpMethod == HttpRequest.Method.POST)
            {
                final AdherenceDataPointDao adherenceDataPointDao = (AdherenceDataPointDao) contentProvider.getBaseDao(AdherenceDataPoint.class);
                final QueryBuilder<AdherenceDataPoint, Long> queryBuilder = adherenceDataPointDao.queryBuilder();
                // The lookup uses the local _id of the point that was sent, not its server id.
                queryBuilder.where().eq("_id", mBackReferenceId);
                final AdherenceDataPoint adherenceDataPoint = queryBuilder.queryForFirst();
                // The row is deleted only when it is both marked as directed and still new;
                // otherwise it stays.
                if (adherenceDataPoint.mAsDirected && adherenceDataPoint.isNew())
                {
                    adherenceDataPointDao.delete(adherenceDataPoint);
                }
            }
        }

        @Override
        public void parse(final Context context, final HttpRequest request, final HttpResponse response,
                          final Content provider) throws HandlerException, IOException, RemoteException,
                SQLException, OperationApplicationException
        {
            // A streaming reader lets the properties be handled one by one as they arrive.
            final JsonReader jsonReader = new JsonReader(response.mReader);
            try
            {
                final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
                jsonReader.beginObject();
                while (jsonReader.hasNext())
                {
                    final String property = jsonReader.nextName();
                    if (property.equals("adherence_data_points"))
                    {
                        handleAdherenceDataPoints(provider, jsonReader, deserializer);
                    }
                    else if (property.equals("streaks"))
                    {
                        // Streaks are stored by the companion against the same owner local id.
                        StreaksResponseCompanion.handleStreaksList(provider, jsonReader, deserializer, mOwnerId);
                    }
                    else
                    {
                        // skipValue consumes an unknown property's whole value, including nested
                        // objects and arrays, so the loop stays aligned on names.
                        jsonReader.skipValue();
                    }
                }
                jsonReader.endObject();
                // Runs only after the full object has been read, so the matching server record is
                // stored before the stale check.
                handleStaleAdherenceDataPoint(request, provider);
            }
            catch (final Exception exception)
            {
                // Failures are reported and not rethrown, so the caller sees parse complete
                // normally even when nothing was stored.
                CareDroidBugReport.report("Failed to parse to cache", exception);
            }
            finally
            {
                // The JsonReader, and with it the response reader, is closed on every path.
                IOUtils.closeQuietly(jsonReader);
            }
        }
    }

}
