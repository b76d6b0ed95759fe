package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SampleRemindersSyncEvent;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.SampleRemindersApi;
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;

import app.util.SharedHelpers;

/**
 * Sync connector for a person's sample reminders, keyed by the "person_local_id" column; every
 * hook expects the base model to be a Person.
 */
public class SampleRemindersConnector extends BelovedModuleConnector<SampleReminder> {

    public SampleRemindersConnector() {
        super("SampleRemindersConnector", new SampleRemindersApi(), "person_local_id", true);
    }

    @Override
    public void broadcastPostException(Context activity, Content content, Exception exception, SampleReminder model) throws Exception {
        SampleReminder sampleReminder = (SampleReminder) model;
    }

    @Override
    public void broadcastPutException(Context activity, Content content, Exception exception, SampleReminder model) throws Exception {
        SampleReminder adherenceEvent = (SampleReminder) model;
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person model) throws Exception {
        Person person = (Person) model;
        super.getEntity(context, content, session, parameters, person);

        AlertManager.get().schedule();
    }

    @Override
    public void onFailed(Person m, Exception e) {
        // The cast assumes the failed model is a Person; any other model type throws
        // ClassCastException here.
        Person model = (Person) m;
        EventProvider.BUS.post(SampleRemindersSyncEvent.failed(model.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(model, SharedHelpers.newBuilderFrom("Error while loading the adherence events for the id=")), e)));
    }

    @Override
    public void onFinish(Person m) {
        Person model = (Person) m;
        EventProvider.BUS.post(SampleRemindersSyncEvent.finish(model.getLocalId()));
    }

    @Override
    public void onStart(Person m) {
        Person model = (Person) m;
        EventProvider.BUS.post(SampleRemindersSyncEvent.start(model.getLocalId()));
    }

    @Override
    public void putEntity(Context activity, Content content, Session session, SyncParameters parameters, Person model, SampleReminder m) throws Exception {
        Person person = (Person) model;
        SampleReminder sampleReminder = (SampleReminder) m;

        try {
            ((ModuleApi) api).delete(activity, session, parameters, person, sampleReminder);
        } catch (Exception exception) {
            handleDeleteException(content, exception, sampleReminder);
        } finally {
            AlarmManager.unregisterAlarm(activity, SampleReminder.class, sampleReminder.getId());
        }

        postEntity(activity, content, session, parameters, person, sampleReminder);
    }
}
