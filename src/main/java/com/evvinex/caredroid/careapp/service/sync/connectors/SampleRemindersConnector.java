/*
 * Synchronises a person's sample reminders through the beloved-module base connector and adds
 * reminder side effects. A fetch runs the base download and then reschedules alerts. An update is
 * sent as an API delete followed by a fresh post, and the reminder's local alarm is unregistered
 * whether or not the delete succeeds. Start, finish and failure each post a
 * SampleRemindersSyncEvent keyed by the person's local id, while post and put failures produce no
 * event or local change.
 */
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

public class SampleRemindersConnector extends BelovedModuleConnector<SampleReminder> {

    public SampleRemindersConnector() {
        super("SampleRemindersConnector", new SampleRemindersApi(), "person_local_id", true);
    }

    @Override
    public void broadcastPostException(Context activity, Content content, Exception exception, SampleReminder model) throws Exception {
    }

    @Override
    public void broadcastPutException(Context activity, Content content, Exception exception, SampleReminder model) throws Exception {
    }

    @Override
    public void getEntity(Context context, Content content, Session session, SyncParameters parameters, Person person) throws Exception {
        // Alerts are rescheduled only after the base fetch returns normally, so a failed fetch
        // leaves the current schedule as it was.
        super.getEntity(context, content, session, parameters, person);

        AlertManager.get().schedule();
    }

    @Override
    public void onFailed(Person model, Exception e) {
        // The cause is wrapped in a CareAppException whose message ends with the person's local
        // id, so listeners can tell whose reminder load failed.
        EventProvider.BUS.post(SampleRemindersSyncEvent.failed(model.getLocalId(), new CareAppException(SharedHelpers.appendLocalId(model, SharedHelpers.newBuilderFrom("Error while loading the adherence events for the id=")), e)));
    }

    @Override
    public void onFinish(Person model) {
        EventProvider.BUS.post(SampleRemindersSyncEvent.finish(model.getLocalId()));
    }

    @Override
    public void onStart(Person model) {
        EventProvider.BUS.post(SampleRemindersSyncEvent.start(model.getLocalId()));
    }

    @Override
    public void putEntity(Context activity, Content content, Session session, SyncParameters parameters, Person person, SampleReminder sampleReminder) throws Exception {

        // The api is cast to ModuleApi to reach delete; the replacement copy is posted afterwards.
        try {
            ((ModuleApi) api).delete(activity, session, parameters, person, sampleReminder);
        } catch (Exception exception) {
            // A delete failure goes to handleDeleteException instead of leaving this method
            // directly from here.
            handleDeleteException(content, exception, sampleReminder);
        } finally {
            // Placed in finally so the alarm is removed after a successful delete, a handled
            // failure, or a failure that handleDeleteException rethrows.
            AlarmManager.unregisterAlarm(activity, SampleReminder.class, sampleReminder.getId());
        }

        // Reached only when the delete succeeded or handleDeleteException returned normally; if it
        // threw, the reminder is not re-posted.
        postEntity(activity, content, session, parameters, person, sampleReminder);
    }
}
