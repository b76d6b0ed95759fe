/*
 * Turns stored medication reminders into scheduled alarms and, when an alarm fires, into one
 * notification listing a person's medications due at that moment. scheduleAlarms reads active
 * medications, checks each reminder's person and settings, and registers one alarm per reminder;
 * setUpcomingAlarm hands the stored alarm rows to AlarmManager, and the unschedule methods
 * unregister them again. When an alarm fires, builder finds the medications that share the
 * reminder and adds those of the same person's other reminders that fire at the same instant. It
 * then loads that day's adherence so it lists only doses not yet taken or skipped, and picks a
 * title from the person's streak state. Each reminder lookup reloads every medication from the
 * database and scans their reminder lists.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.common;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import com.evvinex.caredroid.ktx.CollectionKt;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.Streak;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceLoader;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceResolver;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.streaks.AdherenceStreakExtKt;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;

/**
 * Serves AlertManager in three ways through the methods below: registering and removing alarms,
 * finding alarms that fire together, and building the notification shown when an alarm fires.
 */
public class MedicationRemindersAlertPlugin implements AlertManager.AlertPlugin,
        AlertManager.AlertPlugin.AlarmPlugin, AlertManager.AlertPlugin.AlarmNotificationDecoration {

    public static final String TAG = "MedicationRemindersAlertPlugin";

    /**
     * Represents different states responsible for showing different notification texts.
     */
    public enum StreakState {
        /**
         * shown when the person has no current streak.
         */
        INITIAL,

        /**
         * shown when the person currently has a streak.
         */
        KEEP,

        /**
         * shown when the person currently has a streak and still has remaining actions for the last timestamp of today.
         */
        DON_T_LOOSE
    }

    /**
     * Builds the intent used both for tapping the notification and for its Take action. It
     * restarts the app at LauncherActivity with a URI naming the person and the reminder id,
     * carries the serialized alarm, and marks the notification view for tracking. The request code
     * is the alarm id cast to int, so ids that differ only above the low 32 bits share a code.
     * FLAG_ONE_SHOT lets the intent be sent once.
     */
    private PendingIntent createAdherencePendingIntent(final Context context,
            final Alarm alarm, final long personLocalId, final MedicationReminder reminder) {
        final Intent all = IntentUtils.createRestartAppIntent(context,
                LauncherActivity.class, true);
        final String source = "Adherence";
        final String from = "home";
        all.setData(ModuleUri.performActionView()
                .withParameter("Session module source", source)
                .forPerson(personLocalId).on(from).withId(reminder.getId()).build());
        all.putExtra("com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm", alarm.serialize());
        all.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
        all.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE, "Medication reminder");
        all.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE, "Phone notification");
        return PendingIntent.getActivity(context, (int) alarm.mId, all, PendingIntent.FLAG_ONE_SHOT);
    }

    /**
     * Returns every stored alarm row for a medication reminder that still carries serialized alarm
     * info. obtainAssociatedNotifications deserializes that info, which is why rows without it are
     * excluded here.
     */
    private List<LocalNotification> getMedicationReminderLocalNotification() throws Exception {
        final Content content = Content.get();
        final LocalNotificationDao aDao = content.getBaseDao(LocalNotification.class);
        final Where<LocalNotification, Long> where = aDao.queryBuilder().where();
        return where.isNotNull("infos").and().eq("type", LocalNotification.TYPE_ALARM).and()
                .eq("entity_type", MedicationReminder.CLAZZ).query();
    }

    private NotificationInfo getNotificationsInfo(final LocalNotification localNotification) throws Exception {
        return getNotificationsInfo(localNotification.getEntityId());

    }

    /**
     * Scans every medication's reminders for the given id and collects each medication that owns a
     * match. The inner break stops at the first match per medication, so a medication is added at
     * most once; if several medications hold the id, the reminder kept is the last one found.
     * Returns null when no reminder matches, including when there are no medications at all.
     */
    private NotificationInfo getNotificationsInfo(final String entityId) throws Exception {
        final Content content = Content.get();
        NotificationInfo info = null;

        final List<Medication> medications = new ArrayList<>();
        final MedicationDao medicationDao = content.getBaseDao(Medication.class);
        final List<Medication> all = medicationDao.queryBuilder().query();
        MedicationReminder theMedicationReminder = null;
        if (null != all && all.size() > 0) {
            for (Medication aMedications : all) {
                for (MedicationReminder reminder : aMedications.getReminders()) {
                    if (TextUtils.equals(reminder.getId(), entityId)) {
                        medications.add(aMedications);
                        theMedicationReminder = reminder;
                        break;
                    }
                }
            }
        }

        if (theMedicationReminder != null && all.size() > 0) {
            info = new NotificationInfo(medications, theMedicationReminder);

        }
        return info;
    }

    /**
     * Passing no person id leaves the person filter off, so the result covers the medications of
     * all people.
     */
    private List<Medication> getReminders(boolean activeOnly) throws Exception {
        return getReminders(activeOnly, null);
    }

    @Override
    public List<LocalNotification> obtainAssociatedNotifications(final Alarm alarm) {
        final List<LocalNotification> associatedNotifications = new ArrayList<>();

        try {
            final List<LocalNotification> notifications = getMedicationReminderLocalNotification();
            final NotificationInfo infoForThisNotification = getNotificationsInfo(alarm.mEntityId);
            final MedicationReminder reminderForThisNotification =
                    infoForThisNotification != null ? infoForThisNotification.second : null;

            // If this alarm's reminder no longer exists in any medication, nothing is associated.
            if (reminderForThisNotification != null) {
                for (LocalNotification notification : notifications) {
                    final NotificationInfo infoForOtherNotification = getNotificationsInfo(notification);
                    final MedicationReminder reminderForOtherNotification =
                            infoForOtherNotification != null ? infoForOtherNotification.second : null;
                    if (reminderForOtherNotification != null &&
                            TextUtils.equals(reminderForOtherNotification.getPersonId(), reminderForThisNotification.getPersonId())) {
                        final Alarm otherAlarm = Alarm.deserialize(notification.getInfo());
                        if (!TextUtils.equals(otherAlarm.mEntityId, alarm.mEntityId)) {
                            final DateTime triggerTime = new DateTime(alarm.mTriggerTime);
                            // Ensure we are not at the exact same time
                            DateTime now = triggerTime.minusSeconds(1);
                            // Example: this alarm triggers at 08:00:00.000, so the other alarm is
                            // asked for its trigger time from 07:59:59.000. It is grouped only if
                            // that result equals 08:00:00.000 to the millisecond; an alarm at
                            // 08:00:00.500 would not match.
                            if (alarm.mTriggerTime == otherAlarm.calculateTriggerTime(now).getMillis()) {
                                associatedNotifications.add(notification);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to get a list of associated notifications", e);
        }
        return associatedNotifications;
    }

    @Override
    public void scheduleAlarms(final Context context) throws Exception {
        final SettingsController settingsController = SettingsController.getInstance();

        final List<Medication> allMedications = getReminders(true);
        if (null != allMedications && allMedications.size() > 0) {
            for (Medication aMedications : allMedications) {
                for (MedicationReminder reminder : aMedications.getReminders()) {
                    if (null != reminder) {
                        BaseCachedModel person = OrmLiteUtils.queryPersonById(reminder.getPersonId());

                        if (null != person && !person.isDeleted() &&
                                settingsController.isMedicationsRemindersActivated(person.getId())) {
                            setupAlarm(aMedications, reminder);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUpcomingAlarm(Context context) throws Exception {
        final List<LocalNotification> alarms = getMedicationReminderLocalNotification();
        if (null != alarms && !alarms.isEmpty()) {
            AlarmManager.scheduleUpcomingAlarms(context, alarms);
        }
    }

    /**
     * Uses all medications, inactive and deleted ones included, so alarms left over from
     * medications that were later turned off are removed too.
     */
    public void unscheduleAndUnregisterAlarms(final Context context) throws Exception {
        unscheduleAndUnregisterAlarms(context, getReminders(false));
    }

    /**
     * Builds the medication query: medications that have a reminders list, optionally narrowed to
     * active, non-deleted ones and to one person when an id is given. A null or empty id applies
     * no person filter. The id is matched against the person_id column.
     */
    private List<Medication> getReminders(boolean activeOnly, String personLocalId) throws Exception {
        final Content content = Content.get();
        final MedicationDao medicationDao = content.getBaseDao(Medication.class);
        final QueryBuilder<Medication, Long> builder = medicationDao.queryBuilder();
        final Where<Medication, Long> where = builder.where();
        where.isNotNull("medication_reminders_list");

        if (activeOnly) {
            where.and().eq("active", true).and().eq("is_deleted", false);
        }

        if (!TextUtils.isEmpty(personLocalId)) {
            where.and().eq("person_id", personLocalId);
        }

        final List<Medication> allMedications = medicationDao.query(builder.prepare());
        return allMedications;
    }

    /**
     * Unregisters each reminder's alarm by its class and id; nothing is unregistered when
     * CollectionKt.isPresent rejects the list.
     */
    private void unscheduleAndUnregisterAlarms(Context context, List<Medication> medications) {
        if (CollectionKt.isPresent(medications)) {
            for (Medication aMedications : medications) {
                for (MedicationReminder reminder : aMedications.getReminders()) {
                    AlarmManager.unregisterAlarm(context, MedicationReminder.class,
                            reminder.getId());
                }
            }
        }
    }

    /**
     * Limits the removal to one person's medications, whether active or not.
     */
    @Override
    public void unscheduleAndUnregisterAlarms(
            final Context context, final String personId, final long accountLocalId) throws Exception {
        unscheduleAndUnregisterAlarms(context, getReminders(false, personId));
    }

    @Override
    public NotificationCompat.Builder builder(Context context, Alarm alarm) throws Exception {
        final NotificationInfo notificationInfo = getNotificationsInfo(alarm.mEntityId);
        if (notificationInfo == null) return null;

        List<Medication> medications = notificationInfo.first;
        MedicationReminder reminder = notificationInfo.second;

        if (medications != null && reminder != null) {
            if (!medications.isEmpty()) {
                // medications is the list held by notificationInfo, so adding to it here also
                // changes the count used for the title and for choosing the Take or Take all
                // label.
                final List<LocalNotification> associatedNotifications = obtainAssociatedNotifications(alarm);
                for (LocalNotification notification : associatedNotifications) {
                    NotificationInfo info = getNotificationsInfo(notification);
                    if (info!=null) {
                        medications.addAll(info.first);
                    }
                }
                // The sort ignores case and spaces: "Vitamin D" and "vitamind" compare equal, and
                // "aspirin" sorts before "Ibuprofen".
                Collections.sort(medications, (lhs, rhs) ->
                        lhs.getName().toLowerCase().replace(" ", "").compareTo(rhs.getName().toLowerCase().replace(" ", "")));

                BaseCachedModel person = OrmLiteUtils.queryPersonById(reminder.getPersonId());
                if (null != person && !person.isDeleted()) {
                    // The reminder's 24-hour remind-at time is converted using the alarm's time
                    // zone. That one timestamp selects both the day AdherenceLoader loads and the
                    // bucket read from the resolver.
                    final TimeZone timeZone = TimeZone.getTimeZone(alarm.mTimeZone);
                    final String actualTimestamp = DateUtils.getTimestampFrom24h(reminder.getRemindAt(), timeZone);
                    AdherenceLoader adherenceLoader = new AdherenceLoader(Content.get(), person.getLocalId(),
                            DateUtils.getDateTimeFromTimestamp(actualTimestamp)).perform();
                    final AdherenceResolver adherenceResolver = new AdherenceResolver().resolve(adherenceLoader);
                    // This can be null when no bucket exists for the timestamp. The line loop then
                    // treats every medication as pending, and getStreakState cannot return
                    // DON_T_LOOSE.
                    final AdherenceBucket adherenceItem = adherenceResolver.getScheduledAdherenceAdapterItem(actualTimestamp);

                    //set PendingIntent of tapping notification to open scheduled actions

                    PendingIntent pIntent = createAdherencePendingIntent(context, alarm, person.getLocalId(), reminder);
                    // Built from the same arguments as pIntent, so the Take action opens the same
                    // adherence screen as tapping the notification.
                    PendingIntent actionTake = createAdherencePendingIntent(context, alarm, person.getLocalId(), reminder);
                    final String title = resolveNotificationTitle(context, adherenceItem,
                            reminder, medications);

                    // The displayed time comes from the raw remind-at value, formatted to the
                    // device's 12- or 24-hour setting. It is shown both as the expanded summary
                    // and as the collapsed content text.
                    final String timestamp = DateUtils.get12or24Hr(context, DateUtils.parseTime(reminder.getRemindAt()));
                    NotificationManagerExt notificationManager = NotificationManagerExt.getInstance();
                    // Uses the channel from getChannelId, together with the medications
                    // custom-sound string resource.
                    final NotificationCompat.Builder notificationBuilder = notificationManager
                            .createNotificationBuilder(getChannelId(), true,
                                    context.getString(R.string.notification_channel_medications_custom_sound));
                    NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                    //set title when user expands notification
                    inboxStyle.setBigContentTitle(title);
                    inboxStyle.setSummaryText(timestamp);
                    //add line to notification for each medication not yet taken or skipped
                    for (Medication medication : medications) {
                        final boolean taken = adherenceItem != null ? adherenceItem.isTakenOrSkipped(medication) : false;
                        if (!taken) {
                            String frequency = !TextUtils.isEmpty(medication.getFrequency()) ? medication.getFrequency() : "";
                            // Names and frequencies are HTML-encoded before being wrapped in
                            // markup, so characters such as < or & in a medication name show as
                            // text rather than being parsed. A missing frequency becomes an empty
                            // string, leaving only the bold name.
                            inboxStyle.addLine(Html.fromHtml(new StringBuilder("<strong>").append(TextUtils.htmlEncode(medication.getName())).append("</strong> ").append(TextUtils.htmlEncode(frequency)).toString()));
                        }
                    }

                    // Resources.
                    final Resources r = context.getResources();

                    // Small icon.
                    notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
                    Bitmap bm = BitmapFactory.decodeResource(r,
                            R.drawable.ic_launcher);

                    //set large round icon
                    notificationBuilder.setLargeIcon(bm);
                    //set content title and text
                    notificationBuilder.setContentTitle(title);
                    notificationBuilder.setContentText(timestamp);

                    // Priority.
                    notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);

                    // Set PendingIntent to open adherence
                    notificationBuilder.setContentIntent(pIntent);

                    notificationBuilder.setStyle(inboxStyle);
                    notificationBuilder.setAutoCancel(true);

                    final Intent snoozeIntent = AlertService.buildSnoozeIntent(context, alarm);
                    // The snooze request code is derived from the reminder id and class.
                    // FLAG_CANCEL_CURRENT replaces any earlier snooze PendingIntent with that
                    // code, so the snooze always carries the alarm of the latest notification.
                    PendingIntent pendingIntent = PendingIntent.getService(context,
                            AlarmManager.calculateNotificationHashCode(alarm.mEntityId, MedicationReminder.CLAZZ, false),
                            snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                    notificationBuilder.addAction(R.drawable.icon_reminder, r.getString(R.string.module_medication_reminder_notification_snooze), pendingIntent);


                    // The count includes medications already taken or skipped, so Take all can
                    // appear even when only one line is listed.
                    if (medications.size() == 1) {
                        notificationBuilder.addAction(R.drawable.icon_success, r.getString(R.string.module_medication_reminder_notification_take), actionTake);
                    } else {
                        notificationBuilder.addAction(R.drawable.icon_success, r.getString(R.string.module_medication_reminder_notification_take_all), actionTake);
                    }
                    return notificationBuilder;
                }
            }
        }

        return null;
    }

    /**
     * Needs the reminder's id, recurrence rule and remind-at time, plus the person's Settings row
     * for the time zone; if any of these is missing, the reminder is skipped without an error. The
     * registration hash is built from "<person id>:<reminder id>", so the same reminder id under
     * two people gets different hashes.
     */
    private void setupAlarm(Medication medications, MedicationReminder reminder) throws Exception {
        if (TextUtils.isEmpty(reminder.getId()) || TextUtils.isEmpty(reminder.getRRule())
                || TextUtils.isEmpty(reminder.getRemindAt())) return;

        final Settings settings = OrmLiteUtils.queryBy(Settings.class, "person_local_id", medications.getPersonLocalId());

        if (settings == null) return;

        final Alarm alarm = Alarm.create(reminder, settings.getTimeZone());
        AlarmManager.registerAlarm(alarm, MedicationReminder.class, reminder.getId(),
                getAlarmHash(medications.getPersonId() + ":" + reminder.getId()));
    }

    @Override
    public boolean groupSameNotifications() {
        return true;
    }

    @Override
    public String getChannelId() {
        return "channel_medication_reminder";
    }

    /**
     * Hashes the string MedicationReminder.CLAZZ + ":" + object. Because String.hashCode is
     * defined by its characters, the same input gives the same hash on every run, so an alarm can
     * be found again by its key.
     */
    public int getAlarmHash(Object object) {
        return (MedicationReminder.CLAZZ + ":" + object).hashCode();
    }

    /**
     * first holds every medication that owns the reminder id, plus, inside builder, the
     * medications of associated alarms; second holds the matched reminder.
     */
    public static final class NotificationInfo extends PairCompat<List<Medication>, MedicationReminder> {
        public NotificationInfo(List<Medication> medications, MedicationReminder reminder) {
            super(medications, reminder);
        }
    }

    /**
     * Determines which streak state current user is now in - depending on that state
     * we're choosing which message to show to user
     *
     * @param person           for which we'd like to determine streak state
     * @param adherenceAdapter required to check if user has completed all actions
     * @return StreakState state responsible for showing different notification messages
     */
    public static MedicationRemindersAlertPlugin.StreakState getStreakState(Person person, AdherenceBucket adherenceAdapter) {
        // Example: a streak with current 3, in a bucket that is today's last timestamp with
        // actions left, gives DON_T_LOOSE. The same streak with no actions left gives KEEP. A
        // current of 0, or no streak row, gives INITIAL whatever the bucket holds.
        Streak adherenceStreak = AdherenceStreakExtKt.queryAdherenceStreak(person);

        MedicationRemindersAlertPlugin.StreakState state = MedicationRemindersAlertPlugin.StreakState.INITIAL;
        if (adherenceStreak != null && adherenceStreak.getCurrent() > 0) {
            state = MedicationRemindersAlertPlugin.StreakState.KEEP;
            if (adherenceAdapter != null && adherenceAdapter.mIsLastTimestampToday && adherenceAdapter.hasRemainingActions()) {
                state = MedicationRemindersAlertPlugin.StreakState.DON_T_LOOSE;
            }
        }
        return state;
    }

    /**
     * Resolves title of medication reminder notifications in correspondence with hints.
     *
     * @param context - needed to access string resources.
     * @return title of medication reminder notifications.
     */
    public static String resolveNotificationTitle(Context context, AdherenceBucket adherenceAdapter, MedicationReminder reminder, List<Medication> medications) throws Exception {
        String title = "";
        int resId = 0;
        Object condition = null;

        final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonId());
        // Compares the reminder's person with the session's person. This decides between the _self
        // and _beloved strings and whether a name argument is passed.
        final boolean isCurrentUser = TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId());
        if (!isCurrentUser) {
            // For someone other than the current user, the best contact name is the first format
            // argument; a person with no stored Contact row gets an empty name.
            final Contact contact = OrmLiteUtils.query(Content.get(), Contact.class,
                    "contact_for_person_id", person.getId());
            String name = contact != null ? contact.getBestName() : "";
            condition = name;
        }

        // Computed for every state but passed only for INITIAL; medications.size() both selects
        // the plural form and serves as its format argument.
        String medicationNumber = context.getResources().getQuantityString(R.plurals.medications,
                medications.size(), medications.size());

        switch (getStreakState(person, adherenceAdapter)) {
            case INITIAL:
                resId = isCurrentUser ? R.string.medication_reminders_notification_title_initial_self
                        : R.string.medication_reminders_notification_title_initial_beloved;
                // For another person, INITIAL passes two arguments, the contact name and then the
                // count string. For example, two medications give getString(initial_beloved, name,
                // quantity string for 2).
                condition = isCurrentUser ? medicationNumber
                        : new Object[]{condition, medicationNumber};
                break;
            case KEEP:
                resId = isCurrentUser ? R.string.medication_reminders_notification_title_keep_self
                        : R.string.medication_reminders_notification_title_keep_beloved;
                break;
            case DON_T_LOOSE:
                resId = isCurrentUser ? R.string.medication_reminders_notification_title_dont_loose_self
                        : R.string.medication_reminders_notification_title_dont_loose_beloved;
                break;
        }

        // An Object[] is unpacked into separate format arguments; otherwise a single argument is
        // passed. For the current user in KEEP or DON_T_LOOSE the condition stays null, so those
        // strings are fetched with no arguments. Another person always gets the name, even when it
        // is empty.
        if (condition instanceof Object[]) {
            title = context.getString(resId, (Object[]) condition);
        } else {
            title = (!isCurrentUser || condition != null) ? context.getString(resId, condition) : context.getString(resId);
        }

        return title;
    }
}
