/*
 * Synchronises a person's medications together with their reminders and the calendar event used as
 * each medication's refill reminder. Downloads go through getEntity, which lets the base connector
 * fetch medications, then pulls the refill events those medications link to and reschedules
 * alerts. Uploads go through postEntity and putEntity, which push pending reminder changes to the
 * reminders API and record the returned ids in the medication's links before the base connector
 * sends the medication itself. The refill reminder's own pending change is pushed by
 * resolveRefillReminder, and deletions clear the device alarms first.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import app.util.SharedHelpers;
import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.evvinex.caredroid.careapp.model.LocalLink;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.State;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.model.dao.CalendarEventDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.service.api.CalendarEventApi;
import com.evvinex.caredroid.careapp.service.api.MedicationApi;
import com.evvinex.caredroid.careapp.model.dao.MedicationsRemindersDao;
import com.evvinex.caredroid.careapp.service.api.MedicationRemindersApi;
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BelovedModuleConnector;
import com.evvinex.caredroid.careapp.ui.cards.reminderpromotion.ReminderPromotionSharedPref;
import com.j256.ormlite.stmt.DeleteBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;


/**
 * A medication connector.
 */
public class MedicationsConnector extends BelovedModuleConnector<Medication> {

    /**
     * Entity names this connector reports through supportedEntities, in plural and singular forms,
     * covering both medications and medication reminders.
     */
    public static final String[] SUPPORTED_ENTITIES = new String[]{
            "medications", "medication_reminders", "medication", "medication_reminder"
    };

    /**
     * The reminders api object
     */
    public MedicationRemindersApi mRemindersApi = new MedicationRemindersApi();

    /**
     * The calendar event api
     */
    public CalendarEventApi mCalendarEventApi = new CalendarEventApi();

    /**
     * Used by resolveRefillReminder to push updated or deleted refill reminder events, reusing the
     * calendar connector's own put and delete handling.
     */
    public CalendarEventsConnector mCalendarConnector = new CalendarEventsConnector();

    public MedicationsConnector() {
        // Passes the medication API and "person_local_id", the same column getEntity filters local
        // medications by.
        super("MedicationsConnector", new MedicationApi(), "person_local_id", true);
    }

    @Override
    public String[] supportedEntities() {
        return SUPPORTED_ENTITIES;
    }

    @Override
    public void getEntity(final Context context,
                          final Content content, final Session session, final SyncParameters parameters,
                          final Person person) throws Exception {
        // The base connector fetches medications first, so the local query below sees the freshly
        // stored rows and their refill reminder links.
        super.getEntity(context, content, session, parameters, person);

        // We get the associated calendar event
        final List<String> eventsIds = new ArrayList<>();
        final MedicationDao medDao = (MedicationDao) content.getBaseDao(Medication.class);
        try {
            // Collects the server ids of refill reminder events for every local medication of this
            // person; medications with no refill link add nothing.
            final List<Medication> medications = medDao.queryBuilder().where().
                    eq("person_local_id", person.getLocalId()).query();

            if (medications != null) {
                for (Medication med : medications) {
                    if (med.getLinks().haveRefillReminderLink()) {
                        eventsIds.add(med.getLinks().getRefillReminderId());
                    }
                }
            }
            // The medications (and reminders) lists read their rows through the person's join rows.
            new MedicationsRemindersDao.Links(content, person).reconcileAndUpdateRefs();
        } catch (Exception ex) {
            // A query or reconcile failure is only reported, so the calendar fetches still run for
            // whatever ids were collected before the failure.
            CareDroidBugReport.report("Failed to query medications", ex);
        }
        // These fetches sit outside the try, so a network error here propagates to the caller and
        // skips the alert rescheduling below.
        for (String id : eventsIds) {
            mCalendarEventApi.get(session, person, id);
        }
        // Rescheduling runs last so alerts reflect the medications and calendar events just
        // pulled.
        AlertManager.get().schedule();
    }

    @Override
    public void putEntity(final Context context,
                          final Content content, final Session session, final SyncParameters parameters,
                          final Person person, final Medication medication) throws Exception {

        final List<MedicationReminder> reminders = medication.getReminders();
        // Sorts the reminders in place so that reminders with a label come before reminders with
        // an empty or null label; two reminders with the same label compare equal and keep their
        // order, because the sort is stable.
        Collections.sort(reminders, new Comparator<MedicationReminder>() {
            @Override
            public int compare(final MedicationReminder lhs, final MedicationReminder rhs) {
                boolean isEquals = TextUtils.equals(lhs.getLabel(), rhs.getLabel());
                if (isEquals) {
                    return 0;
                } else {
                    if (!TextUtils.isEmpty(lhs.getLabel())) {
                        return -1;
                    }
                    return 1;
                }
            }
        });
        // Processing the reminders
        if (!reminders.isEmpty()) {
            // Set when at least one reminder has an operation other than UNCHANGED; only then are
            // reminders sent to the server.
            boolean haveModifications = false;
            final List<MedicationReminder> med = medication.getReminders();
            if (!med.isEmpty()) {
                for (MedicationReminder remind : med) {
                    if (remind.getEdition().getOperation() != State.Operation.UNCHANGED) {
                        haveModifications = true;
                    }
                }
            }

            // We have modifications so we must push reminders datas
            if (haveModifications) {
                // Each pending reminder is pushed according to its operation; UNCHANGED reminders
                // are skipped.
                for (final MedicationReminder reminder : reminders) {
                    if (reminder.getEdition().getOperation() == State.Operation.CREATED) {
                        // A created reminder is posted, and the id the server returns is added to
                        // the medication's reminder links.
                        final LinkedItems links = mRemindersApi.post(session, person, reminder);
                        updateMedicationReminderLink(medication, links);
                    } else
                    if (reminder.getEdition().getOperation() == State.Operation.DELETED) {
                        // A deleted reminder is removed on the server and its alarm unregistered,
                        // then its id is dropped from the medication's links.
                        deleteReminder(context, content, session, parameters, person, medication, reminder);
                        medication.getLinks().removeReminderId(reminder.getId());
                    } else
                    if (reminder.getEdition().getOperation() == State.Operation.UPDATED) {
                        // An update is done as delete then re-create: the old reminder and its
                        // link are removed, and the reminder is posted again, so the medication
                        // ends up linked to the newly returned id.
                        deleteReminder(context, content, session, parameters, person, medication, reminder);
                        medication.getLinks().removeReminderId(reminder.getId());
                        final LinkedItems links = mRemindersApi.post(session, person, reminder);
                        updateMedicationReminderLink(medication, links);
                    }
                }
                // The refill reminder is resolved on every path, before super.putEntity, so any
                // refill event id updated by resolveRefillReminder is already in the medication's
                // links when the medication is saved.
                resolveRefillReminder(context, content, session, parameters, person, medication);
            } else {
                resolveRefillReminder(context, content, session, parameters, person, medication);
            }
        } else {
            resolveRefillReminder(context, content, session, parameters, person, medication);
        }

        // We save the medication
        super.putEntity(context, content, session, parameters, person, medication);
    }

    /**
     * Pushes the pending change of the medication's refill reminder calendar event.
     */
    public final void resolveRefillReminder(final Context context,
                                            final Content content, final Session session, final SyncParameters parameters,
                                            final Person person, final Medication medication) throws Exception {
        // Looks up the local calendar event behind the medication's refill reminder link by its
        // foreign link id and pushes that link's pending operation; with no link or no matching
        // event it does nothing.
        final CalendarEventDao calEventDao = (CalendarEventDao) content.getBaseDao(CalendarEvent.class);
        final LocalLink refillReminderLink = medication.getLocalLinks().getRefillReminderLink();
        if (refillReminderLink != null) {
            final CalendarEvent calendarEvent = calEventDao.queryBuilder().where().eq("foreign_link_id", refillReminderLink.getForeignLink()).queryForFirst();
            if (calendarEvent != null) {
                // Any operation other than CREATED, UPDATED or DELETED leaves the event untouched.
                switch (refillReminderLink.getEditionState().getOperation()) {
                    case CREATED: {
                        // The post response maps model classes to the lists the server returned.
                        final HashMap links = mCalendarEventApi.post(session, person, calendarEvent);
                        if (links.containsKey(Medication.class)) {
                            final List<Medication> meds = new ArrayList<>();

                            if (links.containsKey(Medication.class)) {
                                meds.addAll((List) links.get(Medication.class));
                            }

                            // Only the returned medication whose id matches this one passes its
                            // refill reminder event id to the local medication; with no match the
                            // link keeps its old value.
                            for (Medication med : meds) {
                                if (TextUtils.equals(med.getId(), medication.getId())) {
                                    medication.getLinks().mRefillReminderCalenderEventId = med.getLinks().mRefillReminderCalenderEventId;
                                }
                            }
                        }
                        break;
                    }

                    case UPDATED: {
                        // An updated event is pushed through the calendar connector's normal put
                        // path.
                        mCalendarConnector.putEntity(context, content, session, parameters, person, calendarEvent);
                        break;
                    }

                    case DELETED: {
                        List<CalendarEvent> entities = new ArrayList<>();
                        entities.add(calendarEvent);
                        // The event is deleted on the server through the calendar connector, then
                        // its local row is removed.
                        mCalendarConnector.deleteEntities(context, content, session, parameters, person, entities);
                        calEventDao.delete(calendarEvent);

                        // For a recurring event, every local row sharing its recurring_event_id is
                        // also deleted, so no occurrences of the series remain. The id is read
                        // from the in-memory object after its row is gone.
                        final String recurringEventId = calendarEvent.getRecurringEventId();
                        if (!TextUtils.isEmpty(recurringEventId)) {
                            final DeleteBuilder<CalendarEvent, Long> deleteBuilder = calEventDao.deleteBuilder();
                            deleteBuilder.where().eq("recurring_event_id", recurringEventId);
                            calEventDao.delete(deleteBuilder.prepare());
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Update the medication reminder link
     *
     * @param medication the medication
     * @param links      the items returned by the server
     */
    public final void updateMedicationReminderLink(final Medication medication, final LinkedItems links) {
        // Records only the first reminder in the server's response; if the response has no
        // reminder list, or the list is empty, the links are left as they were. Example: a
        // response holding [r7] adds r7's id to the medication's reminder ids.
        if (links.containsKey(MedicationReminder.class)) {
            List<MedicationReminder> reminders = new ArrayList<>();
            if (links.containsKey(MedicationReminder.class)) {
                reminders.addAll((List) links.get(MedicationReminder.class));
            }

            if (!reminders.isEmpty()) {
                MedicationReminder reminder = reminders.get(0);
                medication.getLinks().addReminderId(reminder.getId());
            }
        }
    }

    /**
     * Delete a medication reminder from the backend and alarmManager
     *
     * @param context     the context
     * @param content     the content
     * @param session     the session
     * @param parameters  the current sync parameters
     * @param person      the person
     * @param medication  the medication
     * @param reminder    the reminder
     */
    public final void deleteReminder(final Context context,
                                     final Content content, final Session session, final SyncParameters parameters,
                                     final Person person, final Medication medication,
                                     final MedicationReminder reminder) throws Exception {
        // Deletes a reminder on the server. A failure is handed to handleDeleteException with the
        // medication instead of being thrown directly.
        try {
            mRemindersApi.delete(session, person, medication, reminder);
        } catch (Exception ex) {
            handleDeleteException(content, ex, medication);
        } finally {
            // The device alarm is unregistered in finally, so it is cleared even when the server
            // delete fails.
            AlarmManager.unregisterAlarm(context, MedicationReminder.class, reminder.getId());
        }
    }

    @Override
    public void postEntity(final Context context,
                           final Content content, final Session session, final SyncParameters parameters,
                           final Person person, final Medication medication) throws Exception {

        // Push the first initial reminder set
        final List<MedicationReminder> reminders = medication.getReminders();
        // Posts each reminder marked CREATED before the medication itself, so the ids the server
        // returns are already in the medication's links when super.postEntity sends the
        // medication.
        if (!reminders.isEmpty()) {
            for (MedicationReminder reminder : reminders) {
                if (reminder.getEdition().getOperation() == State.Operation.CREATED) {
                    updateMedicationReminderLink(medication, mRemindersApi.post(session, person, reminder));
                }
            }
        }
        super.postEntity(context, content, session, parameters, person, medication);
    }

    @Override
    public void deleteEntity(final Context context,
                             final Content content, final Session session, final SyncParameters parameters,
                             final Person person, final Medication medication) throws Exception {
        // Alarms and the reminder promotion entry are cleared before the base deletion runs, keyed
        // by the medication's id.
        MedicationApi.unregisterMedicationAlarms(context, medication);
        ReminderPromotionSharedPref.INSTANCE.removeNonEligibleMed(medication.getId());
        super.deleteEntity(context, content, session, parameters, person, medication);
    }

    @Override
    public void handlePutException(final Context context,
                                   final Content content, final Exception ex, final Medication medication) throws Exception {
        // A put rejected as unprocessable is not retried as a pending edit: the medication is
        // marked clean, its dirty fields and REST status are cleared, and it is saved locally.
        // Every other exception goes to the base handling.
        if (ex instanceof ServerException && ex instanceof UnprocessableEntityException) {
            medication.setIsDirty(false);
            medication.setDirtyFields(null);
            medication.setRestStatus(null);
            ((BaseDao) getDao()).update(medication);
        } else {
            super.handlePutException(context, content, ex, medication);
        }
    }

    /**
     * Failed posts raise no user-facing event.
     */
    @Override
    public void broadcastPostException(final Context context,
                                       final Content content, final Exception ex, final Medication model) throws Exception {
        // NOTHING
    }

    @Override
    public void broadcastPutException(final Context context,
                                      final Content content, final Exception ex, final Medication model) throws Exception {
        // Only a not-found put error is reported to the user, as an "entity gone" message posted
        // on the event bus.
        if (ex instanceof NotFoundException) {
            final String message = context.getString(R.string.module_medication_sync_modification_discards);
            SharedHelpers.postEntityGone(message, EventProvider.BUS);
        }
    }

    @Override
    public void onFinish(final Person person) {
        // Sync lifecycle events carry the person's local id so listeners can tell which person's
        // medications changed.
        EventProvider.BUS.post(MedicationsSyncEvent.finish(person.getLocalId()));
    }

    @Override
    public void onStart(final Person person) {
        EventProvider.BUS.post(MedicationsSyncEvent.start(person.getLocalId()));
    }

    @Override
    public void onFailed(final Person person, final Exception ex) {
        // The failure event wraps the cause in a CareAppException whose message ends with the
        // person's local id.
        EventProvider.BUS.post(MedicationsSyncEvent.failed(person.getLocalId(),
                new CareAppException(SharedHelpers.appendLocalId(person, SharedHelpers.newBuilderFrom("Error while loading the medication for the id=")), ex)));
    }
}
