/*
 * Builds REST requests for beloved records (list, create, delete, self-care, caregiver request,
 * avatar upload) and sends each through the shared HttpExecutor singleton. Response bodies are
 * parsed by the nested BelovedsHandler, which streams one JSON object and passes each known
 * top-level array to a section handler that stores rows through ContentProcessor. Before parsing,
 * the handler takes a snapshot of every stored beloved that has a server id as "stale", and it
 * drops each one the response lists. After a GET, the beloveds still left are deleted along with
 * their dependent rows, alerts and metadata entries, and alerts are then rescheduled. The static
 * delete helpers are public so that cleanup can also run outside a response.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidPicasso;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.ContentProcessor;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.ReferralController;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.CustomerDetail;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.TempUploadFile;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.CustomerDetailsDao;
import com.evvinex.caredroid.careapp.model.dao.DossierDao;
import com.evvinex.caredroid.careapp.model.dao.FulfillmentPharmacyDao;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * Beloveds API
 */
@SuppressLint("LogTagMismatch")
public final class BelovedsApi
{

    /*
     * Public methods
     */

    public static void delete(final Session session, final Person beloved)
            throws Exception
    {
        // Sends DELETE beloveds/<server id>. No handler is attached here, unlike the get and post
        // calls, which attach BelovedsHandler.
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.DELETE;
        requestBuilder.append("beloveds");
        requestBuilder.append(beloved.getId());

        HttpRequest request = requestBuilder.build();
        // The built request also carries the beloved's server id as its person id, apart from the
        // URI segment appended above.
        request.mPersonId = beloved.getId();

        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Full refresh of all beloveds. The response goes to BelovedsHandler, whose GET branch deletes
     * every stored beloved the response does not list.
     */
    public static void get(final Session session)
            throws Exception
    {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;
        requestBuilder.append("beloveds");

        HttpRequest request = requestBuilder.build();

        // The handler gets no back-reference id. handleBeloveds treats a back-reference id of 0 as
        // a full refresh and clears the Helper table.
        request.setHandler(new BelovedsHandler());

        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Uploads the contact's medium avatar file as a JPEG temporary upload and returns the upload's
     * uuid, or null when the server returns an empty uuid. On success the contact is changed in
     * memory only, so the caller must save or post it afterwards.
     */
    public static String postAvatar(final Context context, final Content content, final Session session, final
    SyncParameters
            syncParameters,
            final Contact contact)
            throws Exception
    {
        String tempUploadUuid = null;
        try
        {
            // create the empty file info
            TempUploadFile fileInfo = TempUploadFile.create(TempUploadFile.Kind.AVATAR_PHOTO, "image/jpeg");

            // upload the file data
            fileInfo = TempUploadApi.post(context, session, fileInfo, new File(contact.getAvatarMedium()));

            // With an empty uuid the contact is left as it was and the method returns null instead
            // of throwing.
            if (!TextUtils.isEmpty(fileInfo.getUuid()))
            {
                // save it (as a temp upload), will be fully uploaded in the contact POST
                tempUploadUuid = fileInfo.getUuid();
                contact.setTemporaryUploadUuid(tempUploadUuid);
                contact.setAvatarMedium(tempUploadUuid); // NOTE: the contact photo now points to the local UUID of the
                // uploaded
                // file
            }
        }
        catch (Exception e)
        {
            // trigger rest error handler
            if (e instanceof ServerException)
            {
                // Only a ServerException records a REST status on the contact. Any other exception
                // is rethrown without it.
                ContentProcessor.updateRestStatus(content, Contact.class, contact, e, 10);
            }

            // rethrow the failure
            throw e;
        }

        return tempUploadUuid;
    }

    public static void postHelper(final Session session, final Invitation invitation)
            throws Exception
    {
        // Query the current person
        final PersonDao belovedDao = (PersonDao) Content.get().getBaseDao(Person.class);
        // Looks up the local Person whose server id matches the session's person. If no such row
        // exists, nothing is sent and the method returns silently.
        final Person person = belovedDao.queryBuilder().where().eq("id", session.getPersonId())
                .queryForFirst();

        if (person != null)
        {
            HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
            requestBuilder.mSession = session;
            requestBuilder.mMethod = HttpRequest.Method.POST;
            requestBuilder.append("caregiver_requests");

            HttpRequest request = requestBuilder.build();
            // The invitation response is tied back to the current person's local id, not to the
            // invitation.
            request.setHandler(new InvitationApi.InvitationHandler(person.getLocalId()));
            // The request body is the invitation's prepared content, sent as it is.
            request.mContent = invitation.getContent();
            HttpExecutor.getInstance().execute(request);
        }
    }

    /**
     * Creates a beloved on the server from a locally stored Person.
     */
    public static void postSomeone(final Session session, final Person beloved)
            throws Exception
    {
        HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;
        requestBuilder.append("beloveds");

        HttpRequest request = requestBuilder.build();
        // Passing the local id lets the response update the existing local row instead of adding a
        // second one. Because the back-reference is non-zero, the Helper table is not cleared.
        request.setHandler(new BelovedsHandler(beloved.getLocalId()));
        request.mContent = beloved.serializeBelovedForPost();

        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Sends PUT people/<server id>/self_care. When isOnline is false, a VoidHandler is attached
     * and the response is not parsed into beloveds. When it is true, BelovedsHandler processes the
     * response against the beloved's local id.
     */
    public static void selfcare(Session session, final Person beloved, boolean isOnline)
            throws Exception
    {
        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.PUT;
        requestBuilder.append("people");
        requestBuilder.append(beloved.getId());
        requestBuilder.append("self_care");

        final HttpRequest request = requestBuilder.build();
        request.setHandler(!isOnline ? new VoidHandler() : new BelovedsHandler(beloved.getLocalId()));

        // The body is always a JSON object. With a contact whose called-by value is "Mom", it is
        // {"called_by":"Mom"}. With no contact or an empty value, it is {}.
        final JsonObject jsonRequest = new JsonObject();
        if (beloved.getContact() != null)
        {
            // Add called_by param, if empty we will not sent it
            final String calledBy = beloved.getContact().getCalledBy();
            if (!TextUtils.isEmpty(calledBy))
            {
                jsonRequest.addProperty("called_by", calledBy);
            }
        }
        request.mContent = jsonRequest.toString();

        HttpExecutor.getInstance().execute(request);
    }

    /**
     * Delete all foreign objects that are not required anymore due to being unable to sync (dirty) or associated
     * to an unknown Beloved.
     *
     * @param belovedLocalId : Beloved Local Id.
     * @param belovedId      : Beloved Id.
     */
    public static void deleteForeignRefForPerson(final long belovedLocalId, final String belovedId)
    {
        // Alerts are unregistered before the rows they belong to are removed. Each delete below
        // catches and reports its own failure, so one table that fails does not stop the rest from
        // being cleared.
        AlertManager.get().unscheduleAndUnregisterAll(belovedId, belovedLocalId);
        deleteRefsInForeignEntity(Note.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Todo.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Upload.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(CalendarEvent.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Medication.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(AdherenceEvent.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(AdherenceDataPoint.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Card.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(SampleReminder.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Dossier.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Contact.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Invitation.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(CareGiverSettings.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(Settings.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(ScansSession.class, "person_local_id", belovedLocalId);
        deleteRefsInForeignEntity(PaymentMethod.class, "person_local_id", belovedLocalId);
        // These three pairs have child tables keyed to the parent's local _id. The children are
        // removed first through a subquery on the parent ids. If the parents went first, the
        // subquery would match nothing and the children would stay behind.
        deleteRefsAndChildrenInForeignEntity(InboxConversation.class, "person_local_id",
                belovedLocalId, InboxMessage.class, "conversation_local_id");
        deleteRefsAndChildrenInForeignEntity(Journal.class, "person_local_id", belovedLocalId, Comment
                .class, "journal_entry_local_id");
        deleteRefsAndChildrenInForeignEntity(Sample.class, "person_local_id", belovedLocalId,
                Measurement.class, "parent_local_id");

        // Remove the beloved from the metadata maps
        final Content content = Content.get();
        try
        {
            final MetadataDao metadataDao = (MetadataDao) content.getBaseDao(Metadata.class);
            final QueryBuilder<Metadata, Long> queryBuilder = metadataDao.queryBuilder();
            queryBuilder.where().eq("type", "calendar_query");
            Metadata metadata = metadataDao.queryForFirst(queryBuilder.prepare());
            // A row is rewritten only when its map really contained the beloved. This avoids an
            // update that would change nothing.
            if (metadata != null && !TextUtils.isEmpty(metadata.getValue()))
            {
                final CalendarEvent.QueryMap queryMap = CalendarEvent.QueryMap.deserialize(metadata.getValue());
                if (queryMap != null && belovedId != null && queryMap.containsKey(belovedId))
                {
                    queryMap.remove(belovedId);
                    metadata.setValue(queryMap.serialize());
                    metadataDao.update(metadata);
                }
            }
            // Clears the previous where clause so the same builder can be reused for the second
            // metadata type.
            queryBuilder.reset();

            queryBuilder.where().eq("type", "medication_scans_status");
            metadata = metadataDao.queryForFirst(queryBuilder.prepare());
            if (metadata != null && !TextUtils.isEmpty(metadata.getValue()))
            {
                final ScansSession.BelovedsScanStatus scanStatus = ScansSession.BelovedsScanStatus.deserialize(
                        metadata.getValue());
                if (scanStatus != null && belovedId != null && scanStatus.containsKey(belovedId))
                {
                    scanStatus.remove(belovedId);
                    metadata.setValue(scanStatus.serialize());
                    metadataDao.update(metadata);
                }
            }
        }
        catch (final Exception e)
        {
            // Any failure while reading or updating metadata is reported and swallowed. The row
            // deletions above have already run by this point and stay in effect.
            CareDroidBugReport.report("Failed to update metadata in case of a stales beloved", e);
        }
    }

    /**
     * Deletes every parent row whose columnId equals id, together with every child row that points
     * at one of those parents. Example: if conversations 10 and 11 have person_local_id 5,
     * messages with conversation_local_id IN (10, 11) are deleted first, then the conversations
     * with person_local_id 5.
     */
    public static <T extends BaseCachedModel, V extends BaseCachedModel> void deleteRefsAndChildrenInForeignEntity(
            Class<T> clazz,
            String columnId,
            Object id,
            Class<V> subclazz,
            String subcolumnId)
    {
        try
        {
            final BaseDao dao = Content.get().getBaseDao(clazz);
            final BaseDao subdao = Content.get().getBaseDao(subclazz);

            final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
            // The subquery selects only _id, so the IN clause compares the child column against
            // one column of parent ids.
            queryBuilder.selectColumns("_id");
            queryBuilder.where().eq(columnId, id);

            DeleteBuilder<V, Long> deleteBuilder = subdao.deleteBuilder();
            deleteBuilder.where().in(subcolumnId, queryBuilder);
            // Executes the child delete while the parents still exist, so the subquery can still
            // find them.
            subdao.delete(deleteBuilder.prepare());

            DeleteBuilder<T, Long> deleteBuilder1 = dao.deleteBuilder();
            deleteBuilder1.where().eq(columnId, id);
            dao.delete(deleteBuilder1.prepare());
        }
        catch (final Exception e)
        {
            // Both deletes share one try block. If the child delete fails, the parent delete is
            // skipped and the error is reported, not thrown.
            CareDroidBugReport.report("Failed to delete parent/child refs in foreign entity", e);
        }
    }

    /**
     * Runs a single DELETE ... WHERE columnId = id on the model's table. Failures are reported and
     * not thrown, so callers can run many of these in a row.
     */
    public static <T extends BaseCachedModel> void deleteRefsInForeignEntity(
            Class<T> clazz,
            String columnId,
            Object id)
    {
        try
        {
            final BaseDao dao = Content.get().getBaseDao(clazz);
            final DeleteBuilder<T, Long> deleteBuilder = dao.deleteBuilder();
            deleteBuilder.where().eq(columnId, id);
            dao.delete(deleteBuilder.prepare());
        }
        catch (final Exception e)
        {
            CareDroidBugReport.report("Failed to delete refs in foreign entity", e);
        }
    }

    /*
      * NESTED DECLARATION
      */

    public static class BelovedsHandler
            extends BaseJsonHandler
    {

        /**
         * Used for full refreshes. No back-reference is given, so the section handlers receive 0.
         */
        public BelovedsHandler()
        {
            super(0L);
        }

        /**
         * backReferenceId is the local id of the record the request was made for. parse forwards
         * it to the section handlers so server rows can be matched to that existing local row.
         */
        public BelovedsHandler(long backReferenceId)
        {
            super(0L, backReferenceId);
        }

        /**
         * Reads the response as one JSON object and sends each known key to its section handler,
         * in whatever order the server writes them. Stale cleanup, alert rescheduling and referral
         * updates run only when the request method is GET.
         */
        @Override
        public void parse(final
                          Context context, final
                          HttpRequest request, final
                          HttpResponse response, final
                          Content content)
                throws HandlerException, IOException, RemoteException, SQLException, OperationApplicationException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", new StringBuilder("request=").append(request.toString()).toString());
            }

            JsonReader reader = new JsonReader(response.mReader);
            try
            {
                // Create json parser
                Gson gson = GsonFactory.getModelsFactoryDeserializer();

                // The snapshot must be taken before any beloved is stored. It starts with every
                // stored beloved that has a server id, and handleBeloveds removes each one it
                // sees.
                final ContentProcessor.StaleRefs staleRefs = getBelovedStalesList(content);
                reader.beginObject();
                while (reader.hasNext())
                {
                    final String name = reader.nextName();
                    if (name.equals("beloveds"))
                    {
                        handleBeloveds(context, content, reader, gson, mBackReferenceId, staleRefs);
                    }
                    else if (name.equals("contacts"))
                    {
                        handleContacts(context, content, reader, gson, mBackReferenceId);
                    }
                    else if (name.equals("dossiers"))
                    {
                        handleDossiers(context, content, reader, gson, mBackReferenceId);
                    }
                    else if (name.equals("helpers"))
                    {
                        handleHelpers(context, content, reader, gson);
                    }
                    else if (name.equals("settings"))
                    {
                        // Settings are handled by another API's handler, using the same reader and
                        // Gson instance.
                        BelovedsSettingsApi.BelovedsSettingsHandler.handleBelovedsSettings(context, content, reader,
                                gson);
                    }
                    else if (name.equals("caregiver_settings"))
                    {
                        handleCaregiverSettings(context, content, reader, gson);
                    }
                    else if (name.equals("fulfillment_pharmacies"))
                    {
                        handleFulfillmentPharmacy(context, content, reader, gson);
                    }
                    else if (name.equals("customer_details"))
                    {
                        handleCustomerDetails(context, content, reader, gson, mBackReferenceId);
                    }
                    else
                    {
                        // Unknown keys are consumed whole, so the reader stays lined up on the
                        // next name.
                        reader.skipValue();
                    }
                }
                reader.endObject();

                // Reset on a full refresh, the stale beloved that are not cleared could be unsync one
                if (request.mHttpMethod == HttpRequest.Method.GET)
                {
                    // The beloveds left in the snapshot were not in the full list. Their Person
                    // rows are removed here, and their dependent rows are removed in the loop
                    // below.
                    ContentProcessor.deleteStaleRefs(content, Person.class, staleRefs);
                    // Clean up the stale beloveds and reschedule the alerts
                    if (staleRefs.size() > 0)
                    {
                        // Example: if the stored beloveds were {"a"→1, "b"→2} and the response
                        // listed only "a", this loop cleans up server id "b" with local id 2.
                        for (final Map.Entry<String, Long> entry : staleRefs.entrySet())
                        {
                            final String key = entry.getKey();
                            final Long value = entry.getValue();
                            deleteForeignRefForPerson(value, key);
                        }
                        // Runs once, after every stale beloved's alerts have been unregistered.
                        AlertManager.get().schedule();
                    }

                    // Runs after the stale deletions, so cohorts are pushed only for persons that
                    // are still stored.
                    updateReferralController(content);
                    content.getBaseDao(Person.class).notifyContentChanges();
                }
            }
            catch (JsonParseException e)
            {
                // Only JSON parse errors are wrapped in HandlerException. IO, SQL and other errors
                // propagate as they are, and the reader is closed in every case.
                throw new HandlerException(request, "Failed to parse: BelovedsHandler", e);
            }
            finally
            {
                IOUtils.closeQuietly(reader);
            }
        }

        /**
         * Pushes the cohort of every synced person to the ReferralController. This means each
         * person with a server id that is neither dirty nor new, whether or not it is a beloved.
         */
        public final void updateReferralController(Content content)
                throws SQLException
        {
            final QueryBuilder<Person, Long> builder = content.getBaseDao(Person.class).queryBuilder();
            builder.where().isNotNull("id").and().eq("is_dirty", false)
                    .and().eq("is_new", false);

            final List<Person> belovedList = builder.query();
            if (belovedList != null)
            {
                for (final Person person : belovedList)
                {
                    ReferralController.getInstance().updateCohort(person.getId(), person.getCohort());
                }
            }
        }

        /**
         * Stores each person in the "beloveds" array as a beloved, rebuilds that person's Helper
         * rows, and removes it from the stale snapshot.
         */
        public static void handleBeloveds(final
                                          Context context, final
                                          Content content, final
                                          JsonReader reader, final
                                          Gson gson, final
                                          long backReferenceId, ContentProcessor.StaleRefs staleRefs)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting handling beloveds");
            }

            // clear the helpers on full refresh REST calls
            if (backReferenceId == 0)
            {
                TableUtils.clearTable(content.helper().getConnectionSource(),
                        Helper.class);
            }

            reader.beginArray();
            while (reader.hasNext())
            {
                // Get collection of object for relations
                final PersonDao belovedsDao = (PersonDao) content.getBaseDao(Person.class);

                // Handle beloved
                final Person beloved = gson.fromJson(reader, Person.class);
                // Setting this flag is what lets getBelovedStalesList find the person on the next
                // refresh.
                beloved.setIsBeloved(true);
                // Inherit the own guestbook flag from the referenced person
                if (backReferenceId != 0)
                {
                    Person parentPerson = OrmLiteUtils.queryPersonById(backReferenceId);
                    beloved.setOwnGuestbook(parentPerson.isOwnGuestbook());
                }
                // Try to insert beloved
                final Reference belovedRef = ContentProcessor.handle(belovedsDao, beloved, backReferenceId);

                // Handle helpers
                if (beloved.getHelpers() != null)
                {
                    // Helper rows are created only when no row with the same values exists yet.
                    for (String helper : beloved.getHelpers())
                    {
                        Helper helperObj = Helper.create(helper, beloved.getId(), belovedRef.mLocalId);
                        if (content.getBaseDao(Helper.class).queryForMatching(helperObj).isEmpty())
                        {
                            content.getBaseDao(Helper.class).create(helperObj);
                        }
                    }
                }

                // No stale on it
                staleRefs.remove(beloved.getId());
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling beloveds");
            }
        }

        /**
         * Stores customer details from the server unless a local copy is new or dirty. In that
         * case the server version is dropped so that unsynced local edits are kept.
         */
        public static void handleCustomerDetails(final
                                                 Context context, final
                                                 Content content, final
                                                 JsonReader reader, final
                                                 Gson gson, final
                                                 long backReferenceId)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting to handle customer details");
            }
            final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            final CustomerDetailsDao customerDetailsDao = (CustomerDetailsDao) content.getBaseDao(CustomerDetail.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                // Initialize customer details using the gson
                final CustomerDetail customerDetail = gson.fromJson(reader, CustomerDetail.class);

                // Overwrite existing person's customer details only if they are unmodified
                final Where<CustomerDetail, Long> where = customerDetailsDao.queryBuilder().where();
                // The condition is person_id = X AND (is_new OR is_dirty). Example: if the local
                // detail for person X is dirty, a row is found and the incoming detail is skipped.
                // If the local detail is clean or missing, the result is null and the incoming
                // detail is stored.
                final CustomerDetail existingCustomerDetail = where.and(
                        where.eq("person_id", customerDetail.getPersonId()),
                        where.eq("is_new", true)
                                .or()
                                .eq("is_dirty", true)
                ).queryForFirst();
                if (existingCustomerDetail == null)
                {
                    // Insert/Replace customer detail
                    ContentProcessor.handle(personDao, Person.class, customerDetail.getPersonId(), customerDetailsDao,
                            customerDetail, "person_local_id", backReferenceId);
                }
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling customer details");
            }
        }

        /**
         * Stores every caregiver settings row and links it to the Person with the row's server
         * person id. Unlike other sections, it is not given a link column or back-reference id.
         */
        public static void handleCaregiverSettings(final
                                                   Context context, final
                                                   Content content, final
                                                   JsonReader reader, final
                                                   Gson gson)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting to handle caregiver settings");
            }
            final PersonDao personDao = (PersonDao) content.getBaseDao(Person.class);
            final CareGiverSettingsDao settingsDao = (CareGiverSettingsDao) content.getBaseDao(CareGiverSettings.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                // Initialize settings using the gson
                final CareGiverSettings careGiverSettings = gson.fromJson(reader, CareGiverSettings.class);
                // Insert/Replace settings
                ContentProcessor.handle(personDao, Person.class, careGiverSettings.getPersonId(), settingsDao,
                        careGiverSettings);
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling settings");
            }
        }


        /**
         * Stores only contacts that name the person they describe. A contact with a null
         * contact_for_person_id is read and then discarded.
         */
        public static void handleContacts(final Context context,
                final Content content,
                final JsonReader reader,
                final Gson gson,
                final long backReferenceId)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting handling contacts");
            }

            final PersonDao personsDao = (PersonDao) content.getBaseDao(Person.class);
            final ContactDao contactsDao = (ContactDao) content.getBaseDao(Contact.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                // Handle contact
                final Contact contact = gson.fromJson(reader, Contact.class);
                final String contactForPersonId = contact.getContactForPersonId();
                if (contactForPersonId != null)
                {
                    contact.setIsContactForPerson(true);
                    // The contact is flagged and linked to that person through person_local_id
                    // before being stored.
                    ContentProcessor.handle(personsDao, Person.class, contactForPersonId, contactsDao, contact,
                            "person_local_id", backReferenceId);
                    // The image cache entry for the contact's person local id is cleared after the
                    // row is stored, so a changed avatar is loaded again.
                    CareDroidPicasso.invalidate(contact.getPersonLocalId());
                }
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling contacts");
            }
        }

        /**
         * Stores every dossier, linking it to the Person given by the dossier's server person id
         * through person_local_id.
         */
        public static void handleDossiers(final Context context,
                final Content content,
                final JsonReader reader,
                final Gson gson,
                final long backReferenceId)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting handling dossiers");
            }

            final PersonDao personsDao = (PersonDao) content.getBaseDao(Person.class);
            final DossierDao dossierDao = (DossierDao) content.getBaseDao(Dossier.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                // Handle dossier
                final Dossier dossier = gson.fromJson(reader, Dossier.class);
                ContentProcessor.handle(personsDao, Person.class, dossier.getPersonId(), dossierDao, dossier,
                        "person_local_id",
                        backReferenceId);
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling dossiers");
            }
        }

        /**
         * Stores every fulfillment pharmacy without any link to a person.
         */
        public static void handleFulfillmentPharmacy(
                final Context context,
                final Content content,
                final JsonReader reader,
                final Gson gson)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting to handle fulfillment pharmacy");
            }

            final FulfillmentPharmacyDao fulfillmentPharmacyDao =
                    (FulfillmentPharmacyDao) content.getBaseDao(FulfillmentPharmacy.class);

            reader.beginArray();
            while (reader.hasNext())
            {
                final FulfillmentPharmacy fulfillmentPharmacy = gson.fromJson(reader, FulfillmentPharmacy.class);
                ContentProcessor.handle(fulfillmentPharmacyDao, fulfillmentPharmacy);
            }
            reader.endArray();
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling fulfillment pharmacy");
            }
        }

        /**
         * Creates helper persons that do not already exist locally. Existing rows are left
         * unchanged, and helpers are not flagged as beloved, so they never enter the stale
         * snapshot.
         */
        public static void handleHelpers(final Context context,
                final Content content,
                final JsonReader reader,
                final Gson gson)
                throws IOException, RemoteException, OperationApplicationException, SQLException
        {
            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "Starting handling helpers");
            }

            final BaseDao personsDao = (PersonDao) content.getBaseDao(Person.class);
            reader.beginArray();
            while (reader.hasNext())
            {
                // Handle helper
                final Person person = gson.fromJson(reader, Person.class);
                // A null result from isExists means no matching row exists yet. Only in that case
                // is the person created.
                if (ContentProcessor.isExists(personsDao, person, null) == null)
                {
                    personsDao.create(person);
                }
            }
            reader.endArray();

            if (Log.isLoggable("CZSync", Log.DEBUG))
            {
                Log.d("BelovedsHandler", "End handling helpers");
            }
        }

        /**
         * Builds a map from server id to local id for every stored beloved that has a server id.
         * Beloveds not yet synced have no id, so they are never treated as stale.
         */
        public static ContentProcessor.StaleRefs getBelovedStalesList(final Content content)
                throws SQLException
        {
            ContentProcessor.StaleRefs staleBeloved = new ContentProcessor.StaleRefs();
            final QueryBuilder<Person, Long> queryBuilder = content.getBaseDao(Person.class).queryBuilder();
            // Only the base columns are loaded, because only the two ids are read.
            queryBuilder.selectColumns(BaseCachedModel.BASE_COLUMNS);
            queryBuilder.where().eq("is_beloved", true).and().isNotNull("id");
            final List<Person> beloveds = content.getBaseDao(Person.class).query(queryBuilder.prepare());
            if (beloveds != null)
            {
                for (final Person beloved : beloveds)
                {
                    staleBeloved.put(beloved.getId(), beloved.getLocalId());
                }
            }
            return staleBeloved;
        }
    }

}
