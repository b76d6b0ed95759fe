/*
 * Syncs a person's medication scan state with the server. Get fetches
 * people/{id}/medication_scans/status, and post uploads a ScansSession to
 * people/{id}/medication_scans. Both replies go to MedicationScanHandler, which branches on the
 * request method. A GET reply is merged into a single Metadata row of type
 * medication_scans_status, which holds every person's status keyed by server id and keeps each
 * person's earlier dismissal time. A POST reply copies the server's batch and version onto the
 * local session row that was sent.
 */
package com.evvinex.caredroid.careapp.service.api;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.MetadataDao;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.google.gson.Gson;
import com.j256.ormlite.stmt.QueryBuilder;

import java.io.IOException;
import java.io.Reader;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;

public final class MedicationScanApi extends BelovedsModuleApi {

    @Override
    public LinkedItems get(Context context,
             Session session,
             SyncParameters syncParameters,
             final BaseModel personModel) throws Exception {
        return get(context, session, syncParameters, (Person) personModel);
    }

    /**
     * The handler gets only the person's local id, so its mLocalScansSession is null. Returns null
     * rather than a LinkedItems.
     */
    @Override
    public LinkedItems get(Context context,
             Session session,
             SyncParameters syncParameters, final Person person) throws Exception {

        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.GET;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medication_scans");
        requestBuilder.append("status");

        final HttpRequest request = requestBuilder.build();
        request.setHandler(new MedicationScanHandler(person.getLocalId()));
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);

        return null;
    }

    @Override
    public void put(Context context,
             Session session,
             SyncParameters syncParameters,
             final BaseModel personModel, final BaseModel medicationScan) throws Exception {
        final Person person = (Person) personModel;
        final ScansSession scansSession = (ScansSession) medicationScan;
    }

    @Override
    public void put(Context context,
             Session session,
             SyncParameters syncParameters, final Person person, final BaseModel medicationScan) throws Exception {
        final ScansSession scansSession = (ScansSession) medicationScan;
    }

    @Override
    public void delete(Context context,
                Session session,
                SyncParameters syncParameters, final Person person, final BaseModel medicationScan) throws Exception {
        final ScansSession scansSession = (ScansSession) medicationScan;
    }


    @Override
    public void delete(Context context,
                Session session,
                SyncParameters syncParameters,
                final BaseModel personModel,
                final BaseModel medicationScan) throws Exception {
        final Person person = (Person) personModel;
        final ScansSession scansSession = (ScansSession) medicationScan;
    }

    @Override
    public LinkedItems post(Context context,
                     Session session,
                     SyncParameters syncParameters,
                     final BaseModel personModel,
                     final BaseModel medication) throws Exception {
        return post(session, (Person) personModel, (ScansSession) medication);
    }

    @Override
    public LinkedItems post(Context context,
                     Session session,
                     SyncParameters syncParameters, final Person person, final BaseModel medicationScan) throws Exception {
        return post(session, person, (ScansSession) medicationScan);
    }

    /**
     * The handler keeps the session object itself, so the reply can be written back into that same
     * object and its row.
     */
    public LinkedItems post(Session session, Person person, ScansSession scansSession) throws Exception {
        final HttpRequest.Builder requestBuilder = HttpRequest.Builder.newUri();
        requestBuilder.mSession = session;
        requestBuilder.mMethod = HttpRequest.Method.POST;

        requestBuilder.append("people");
        requestBuilder.append(person.getId());
        requestBuilder.append("medication_scans");

        final HttpRequest request = requestBuilder.build();

        request.setHandler(new MedicationScanHandler(scansSession));
        request.mContent = scansSession.serializeForPost();
        request.mPersonId = person.getId();

        HttpExecutor.getInstance().execute(request);

        return null;
    }

    public static class MedicationScanHandler extends BaseJsonHandler {

        /**
         * Set only by the constructor that takes a session; null when the handler is built from a
         * person id.
         */
        public final ScansSession mLocalScansSession;

        public MedicationScanHandler(final long personId) {
            super(personId);
            mLocalScansSession = null;
        }

        /**
         * The owner id becomes the session's person local id. localScansSession must be non-null,
         * or the getPersonLocalId call throws.
         */
        public MedicationScanHandler(final ScansSession localScansSession) {
            super(localScansSession.getPersonLocalId());
            mLocalScansSession = localScansSession;
        }

        @Override
        public void parse(final Context iContext,
                          final HttpRequest request,
                          final HttpResponse response,
                          final Content content)
                throws HandlerException, SQLException {
            final Reader reader = response.mReader;

            try {

                // Only GET and POST are handled. For any other method the body is never read, and
                // the reader is simply closed.
                if (request.mHttpMethod == HttpRequest.Method.GET) {
                    // mOwnerId is the person's local id, which the method resolves to the person
                    // row.
                    handleMedicationScansStatus(content, reader, mOwnerId);
                } else if (request.mHttpMethod == HttpRequest.Method.POST) {
                    final Gson gson = GsonFactory.getModelsFactoryDeserializer();
                    // Gson is only needed on the POST path, because the status path deserializes
                    // through ScansSession.Status itself.
                    handleMedicationScanBatchCreation(content, reader, gson, mLocalScansSession);
                }

            } catch (Exception ex) {
                throw new HandlerException(request, "Failed to parse: MedicationScanHandler", ex);
            } finally {
                IOUtils.closeQuietly(reader);
            }
        }
    }

    /**
     * Reads the created session from the reply and copies only its batch and version onto the
     * local session before updating that row, so other local fields keep their values. With a null
     * local session, the reply is read and discarded.
     */
    public static void handleMedicationScanBatchCreation(final Content content,
                                                          final Reader reader,
                                                          final Gson gson, ScansSession scanSession) throws IOException, RemoteException,
            OperationApplicationException, HandlerException, SQLException {


        final ScansSessionDao scansSessionDao = (ScansSessionDao) content.getBaseDao(ScansSession.class);

        final ScansSession newScanSession = gson.fromJson(reader, ScansSession.class);

        if (scanSession != null) {
            scanSession.mBatch = newScanSession.mBatch;
            scanSession.setVersion(newScanSession.getVersion());

            scansSessionDao.update(scanSession);
        }
    }

    /**
     * Keeps one Metadata row for all persons: it reads the stored map, replaces this person's
     * entry and writes the whole map back, so other persons' statuses survive. Example: stored {A:
     * dismissed at T, B: s} plus a new status for A gives {A: new status with dismissed at T, B:
     * s}.
     */
    public static void handleMedicationScansStatus(final Content content,
                                                    final Reader reader,
                                                    final long personId) throws IOException, RemoteException, OperationApplicationException, HandlerException, SQLException {
        // The person is loaded by local id because the map is keyed by the person's server id.
        final BaseCachedModel person = OrmLiteUtils.queryPersonById(personId);
        final ScansSession.Status scansStatus = ScansSession.Status.deserialize(reader);
        final MetadataDao metadataDao = (MetadataDao) content.getBaseDao(Metadata.class);
        final QueryBuilder<Metadata, Long> queryBuilder = metadataDao.queryBuilder();
        queryBuilder.where().eq("type", "medication_scans_status");
        Metadata metadata = metadataDao.queryForFirst(queryBuilder.prepare());
        ScansSession.BelovedsScanStatus statuses;

        if (metadata != null) {
            statuses = ScansSession.BelovedsScanStatus.deserialize(metadata.getValue());
            final String id = person.getId();
            if (statuses.containsKey(id)) {
                // Carries the stored dismissal time forward, so a fresh status from the server
                // does not reset it.
                scansStatus.mDismissedAt = statuses.get(id).mDismissedAt;
            }
        } else {
            // When no row exists yet, a new row and an empty map are created, and createOrUpdate
            // below inserts the row.
            metadata = Metadata.create("medication_scans_status");
            statuses = new ScansSession.BelovedsScanStatus();
        }

        statuses.put(person.getId(), scansStatus);

        metadata.setValue(statuses.serialize());

        // createOrUpdate covers both branches: it updates the existing row or inserts the new one.
        metadataDao.createOrUpdate(metadata);
    }
}
