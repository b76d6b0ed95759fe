/*
 * Syncs a person's services through ServicesApi, handing the base connector the person_local_id
 * field name, and posts ServicesSyncEvent start, finish and failure events that carry the person's
 * local id. It keeps the base delete, post and put behaviour and overrides only the two broadcast
 * hooks, with empty bodies, so post and put errors raise no event here.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ServicesSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.service.api.ServicesApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

public class ServicesConnector extends BelovedModuleConnector<Service> {

    private static final String	TAG	= ServicesConnector.class.getSimpleName();

    // ------------------------------------------>

    public ServicesConnector() {
        // The no-argument form always turns auto sync on.
        this(true);
    }

    public ServicesConnector(boolean autoSync) {
        // The tag, a new ServicesApi and the person_local_id field name go to the base connector
        // with the caller's auto-sync choice.
        super(TAG, new ServicesApi(), "person_local_id", autoSync);
    }

    @Override
    public void onStart(Person person) {
        EventProvider.get().post(ServicesSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFinish(Person person) {
        EventProvider.get().post(ServicesSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onFailed(Person person, Exception exception) {
        // The message names the person, for example ending in id=7 for local id 7, and keeps the
        // original exception as its cause.
        CareAppException defaultExceptionMessage = new CareAppException("Error while loading the services for the person id=" + person.getLocalId(), exception);
        EventProvider.get().post(ServicesSyncEvent.failed(person.getLocalId(), defaultExceptionMessage));
    }

    /**
     * Left empty, so a failed post of a single service posts no event.
     */
    @Override
    public void broadcastPostException(Context context, Content content, Exception exception, Service entity) throws Exception {
    }

    @Override
    public void broadcastPutException(Context context, Content content, Exception exception, Service entity) {
    }
}
