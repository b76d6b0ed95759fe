/*
 * Syncs caregiver settings for each beloved person through the generic BelovedModuleConnector
 * flow. It posts start, finish and failed events keyed by the person's local id. A failed update
 * that is both a ServerException and a NotFoundException broadcasts a discard message; failed
 * creations broadcast nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.CareGiverSettingsSyncEvent;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.service.api.CareGiverSettingsApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

/**
 * Connector for the caregiver settings attached to a beloved person.
 */
public class CareGiverSettingsConnector extends BelovedModuleConnector<CareGiverSettings> {

    // ================================================================================================================
    // CONSTRUCTOR
    // ================================================================================================================

    public CareGiverSettingsConnector() {
        // Settings are linked to their person through the person_local_id column.
        super("CareGiverSettingsConnector", new CareGiverSettingsApi(), "person_local_id", true);
    }

    // ================================================================================================================
    // BELOVEDMODULECONNECTOR
    // ================================================================================================================

    @Override
    public void onStart(Person person) {
        // Listeners filter these events by the person's local id.
        EventProvider.BUS.post(CareGiverSettingsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFailed(Person person, Exception exception) {
        // The cause is wrapped with a message naming the person's local id.
        EventProvider.BUS.post(CareGiverSettingsSyncEvent.failed(person.getLocalId(), new CareAppException("Error while loading the caregiver settings for the id=" + person.getLocalId(), exception)));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.BUS.post(CareGiverSettingsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, CareGiverSettings entity) throws Exception {
        // Both type checks must pass for the discard message to be posted; any other failed update
        // broadcasts nothing.
        if ((exception instanceof ServerException) && (exception instanceof NotFoundException)) {
            SharedHelpers.postEntityGone(context.getString(R.string.module_caregiver_sync_modification_discards), EventProvider.BUS);
        }
    }

    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, CareGiverSettings entity) throws Exception {
    }
}
