/*
 * Connector for medication scan sessions that only downloads data. Post, put and both deleteEntity
 * overloads are empty, so local scan sessions are never uploaded or removed here. After the base
 * fetch it asks ScanSessionTransferService to process scan session transfers. A put failure of
 * type NotFoundException posts an entity-gone message, and lifecycle callbacks post
 * ScansSessionSyncEvent for the person's local id.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ScansSessionSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.ScanSessionTransferService;
import com.evvinex.caredroid.careapp.service.api.MedicationScanApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

public class ScansSessionConnector extends BelovedModuleConnector<ScansSession> {

    /**
     * The entity names returned by supportedEntities.
     */
    public static final String[] SUPPORTED_ENTITIES = {"medication_scans"};

    public ScansSessionConnector() {
        super("ScansSessionConnector", new MedicationScanApi(), "person_local_id", true);
    }

    /**
     * Post failures are ignored, which matches postEntity sending nothing.
     */
    @Override
    public void broadcastPostException(Context activity, Content content, Exception exception, ScansSession model) throws Exception {

    }

    @Override
    public void broadcastPutException(Context activity, Content content, Exception exception, ScansSession model) throws Exception {
        if (exception instanceof ServerException) {
            // Only NotFoundException gets a message; other server errors and non-server exceptions
            // pass silently.
            if (exception instanceof NotFoundException) {
                final String message = activity.getString(R.string.module_medication_scan_sync_modification_discards);
                SharedHelpers.postEntityGone(message, EventProvider.BUS);
            }

        }
    }

    /**
     * Both deleteEntity overloads are empty, so locally stored sessions are not removed by this
     * connector.
     */
    @Override
    public void deleteEntity(Context activity, Content content, Person model, ScansSession m) throws Exception {
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person person) throws Exception {
        super.getEntity(context, content, session, parameters, person);

        // Transfer processing runs only after the base fetch returns normally.
        ScanSessionTransferService.processScanSessionsTransfer(context);
    }

    @Override
    public void onFailed(Person model, Exception e) {
        // The cause is wrapped with a message ending in the person's local id.
        EventProvider.BUS.post(ScansSessionSyncEvent.failed(model.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(model, SharedHelpers.newBuilderFrom("Error while loading the medications scan status for the id=")), e)));
    }

    @Override
    public void onFinish(Person model) {
        EventProvider.BUS.post(ScansSessionSyncEvent.finish(model.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        EventProvider.BUS.post(ScansSessionSyncEvent.start(model.getLocalId()));
    }

    /**
     * Empty, so scan sessions are never sent to the server from this connector.
     */
    @Override
    public void postEntity(Context activity, Content content, Session session, SyncParameters parameters, Person model, ScansSession m) throws Exception {
    }

    @Override
    public void putEntity(Context activity, Content content, Session session, SyncParameters parameters, Person model, ScansSession m) throws Exception {
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void deleteEntity(Context activity, Content content, Session session, SyncParameters parameters, Person model, ScansSession m) throws Exception {
    }

}
