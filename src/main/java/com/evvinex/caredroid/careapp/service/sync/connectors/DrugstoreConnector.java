/*
 * Syncs a person's drugstores through DrugstoreApi, handing the base connector the person_local_id
 * field name, and reports progress as DrugstoreSyncEvent posts that carry the person's local id.
 * The start, finish and failure hooks only post those events. The delete, post, put and broadcast
 * hooks have empty bodies, so this connector adds no work of its own at those steps.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.DrugstoreSyncEvent;
import com.evvinex.caredroid.careapp.model.Drugstore;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.DrugstoreApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import java.util.List;

/**
 * A drugstore connector to load the list of drugstore for a person
 */
public class DrugstoreConnector extends BelovedModuleConnector<Drugstore> {

    /**
     * The simple class name serves as the tag handed to the base connector.
     */
    private static final String	TAG	= DrugstoreConnector.class.getSimpleName();

    // ------------------------------------------>

    public DrugstoreConnector() {
        // The no-argument form always turns auto sync on.
        this(true);
    }

    public DrugstoreConnector(boolean autoSync) {
        // The tag, a new DrugstoreApi and the person_local_id field name go to the base connector
        // with the caller's auto-sync choice.
        super(TAG, new DrugstoreApi(), "person_local_id", autoSync);
    }

    @Override
    public void onStart(Person person) {
        EventProvider.get().post(DrugstoreSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.get().post(DrugstoreSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onFailed(Person person, Exception exception) {
        // The raw exception is wrapped in CareDroidException, and the person's local id lets
        // listeners tell which person's sync failed.
        EventProvider.get().post(DrugstoreSyncEvent.failed(person.getLocalId(), new CareDroidException(exception)));
    }

    /**
     * The empty body means drugstores found on the server cause no local deletion here.
     */
    @Override
    public void deleteEntities(Context context, Content content, Session session, SyncParameters syncParameters, Person holder,
            List<Drugstore> remoteEntities) throws Exception {
    }

    @Override
    public void postEntities(Context context, Content content, Session session, SyncParameters syncParameters, Person holder,
            List<Drugstore> entities) throws Exception {
    }

    @Override
    public void putEntities(Context context, Content content, Session session, SyncParameters syncParameters, Person holder,
                            List<Drugstore> entities) throws Exception {
    }

    /**
     * No event is posted for post or put failures, unlike the progress hooks above.
     */
    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, Drugstore entity) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Drugstore entity) {
    }
}
