/*
 * Turns stored medication reminders into scheduled alarms and builds the notification shown when
 * one of them fires. Scheduling takes reminders that have a server id and medications. It sets an
 * alarm for each one whose person has alarms enabled and which has a recurrence rule, using that
 * person's Settings time zone. Unscheduling cancels alarms using the same query and the same key,
 * MedicationReminders.class plus the reminder's server id. When a LocalNotification fires, builder
 * finds the reminder by entity id, keeps its linked medications that are really active, and builds
 * an inbox-style notification listing them, with snooze and take-all actions.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.text.Html;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.evvinex.caredroid.careapp.model.MedicationsLink;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.dao.MedicationRemindersDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertManager.AlertPlugin;
import com.evvinex.caredroid.careapp.service.notification.AlertManager.AlertPlugin.AlarmPlugin;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public class MedicationReminderAlertPlugin implements AlertPlugin, AlarmPlugin, AlertPlugin.Notification {
    private static final String TAG = MedicationReminderAlertPlugin.class.getSimpleName();

    /**
     * Finds the Contact whose contact_for_person_id equals the reminder's person id. If there is
     * none, an empty name is passed to resolveNameFromSession, which also receives the session
     * user id.
     */
    private static final String resolveBelovedName(Context context, MedicationReminders reminders) {
        final Content content = Content.get();
        final Contact contact = OrmLiteUtils.query(content, Contact.class,
                "contact_for_person_id", reminders.getPersonId());
        // A person with no stored Contact row gets an empty name.
        return Contact.resolveNameFromSession(context, reminders.getPersonId(),
                SessionController.getInstance().getUserId(), contact != null ? contact.getBestName() : "");
    }

    @Override
    public void scheduleAlarms(Context context) {
        final SettingsController settings = SettingsController.getInstance();
        final List<MedicationReminders> reminders = getRemindersToSet();
        if(reminders != null && reminders.size() > 0) {
            for(MedicationReminders reminder : reminders) {
                // Reminders whose person has alarms disabled are skipped. Any alarm they already
                // have is not cancelled here.
                if(settings.isAlarmEnabled(reminder.getPersonId())) {
                    setupAlarm(context, reminder);
                }
            }
        }
    }

    /**
     * Cancels for every reminder from the query, whatever its alarm setting, using the same class
     * and id key that setupAlarm schedules with.
     */
    public void unscheduleAlarms(Context context) {
        List<MedicationReminders> reminders = getRemindersToSet();
        if(reminders != null && reminders.size() > 0) {
            for(MedicationReminders reminder : reminders) {
                AlarmManager.cancelAlarm(context, MedicationReminders.class, reminder.getId());
            }
        }
    }

    @Override
    public androidx.core.app.NotificationCompat.Builder builder(final Context context, final LocalNotification notification) throws Exception {
        final NotificationInfos notificationInfos = getNotificationsInfos(notification);
        final MedicationReminders reminders = notificationInfos.first;
        final List<Medication> medications = notificationInfos.second;

        if(medications == null || medications.size() == 0) {
            return null;
        }

        final SettingsDao settingsDao = (SettingsDao) Content.get().getSyncableDao(Settings.class);
        final QueryBuilder<Settings, Long> settingsQueryBuilder = settingsDao.queryBuilder();
        // The time zone comes from the Settings row for the reminder's person. It is used to
        // format remindAt and is also passed into both pending intents.
        settingsQueryBuilder.where().eq("person_local_id", reminders.getPersonLocalId());
        final String timeZoneId =  settingsDao.queryForFirst(settingsQueryBuilder.prepare()).getTimeZone();
        final String remindAtInTimeZone = DateUtils.formatForTimeZone(reminders.getRemindAt(), TimeZone.getTimeZone(timeZoneId));

        final String contentTitle = context.getString(R.string.medication_reminders_notification_title,
                resolveBelovedName(context, reminders));
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        NotificationCompat.InboxStyle latestReminderStyle
                = new NotificationCompat.InboxStyle().setBigContentTitle(contentTitle).setSummaryText(reminders.getRemindAt());
        for(final Medication medication : medications) {
            // An empty frequency becomes "", so that line is just the medication name in bold.
            final String medicationFrequency = !TextUtils.isEmpty(medication.getFrequency()) ?
                    medication.getFrequency() : "";
            latestReminderStyle.addLine(Html.fromHtml("<strong>" + medication.getName() + "</strong> " + medicationFrequency));
        }

        final Resources res = context.getResources();
        builder.setSmallIcon(R.drawable.ic_notification_icon);
        builder.setLargeIcon(BitmapFactory.decodeResource(res, R.drawable.ic_launcher))
                .setContentTitle(contentTitle)
                .setContentText(reminders.getRemindAt())
                .setPriority(android.app.Notification.PRIORITY_MAX)
                .setContentIntent(AlertManager.buildPendingIntent(context, notification,
                        reminders.getPersonLocalId(), remindAtInTimeZone, timeZoneId, false, true))
                .setStyle(latestReminderStyle);
        // The snooze and take-all actions are added only on Jelly Bean (API 16) and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final Intent snoozeIntent = MedicationUtils.buildSnoozeIntent(context, notification.getInfo());
            final PendingIntent snoozePendingIntent
                    = PendingIntent.getService(context, notification.hashCode(), snoozeIntent, 0);

            final PendingIntent openInAppPendingIntent = AlertManager.buildPendingIntent(context, notification,
                    reminders.getPersonLocalId(), remindAtInTimeZone, timeZoneId, true, false);

            builder.addAction(R.drawable.ic_action_alarms,
                    res.getString(R.string.module_medication_reminder_notification_snooze), snoozePendingIntent);
            builder.addAction(R.drawable.ic_action_accept,
                    res.getString(R.string.module_medication_reminder_notification_takeall), openInAppPendingIntent);
        }
        // Auto-cancel dismisses the notification when it is tapped.
        builder.setAutoCancel(true);
        // Uses the default sound and lights only.
        builder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_LIGHTS);
        return builder;
    }

    @Override
    public void onPreNotify(android.app.Notification notification) {
    }

    private List<MedicationReminders> getRemindersToSet() {
        final Content content = Content.get();
        final MedicationRemindersDao remindersDao = (MedicationRemindersDao) content.getSyncableDao(MedicationReminders.class);
        final QueryBuilder<MedicationReminders, Long>  reminderQueryBuilder = remindersDao.queryBuilder();
        try {
            // Selects reminders whose medications column and server id column are both non-null.
            reminderQueryBuilder.where().isNotNull("medications").and().isNotNull("id");
            return remindersDao.query(reminderQueryBuilder.prepare());
        } catch (SQLException e) {
            CareDroidBugReport.report(e);
            return null;
        }
    }

    private NotificationInfos getNotificationsInfos(final LocalNotification notification) throws Exception {
        final Content content = Content.get();
        final List<Medication> medications = new ArrayList<>();
        final MedicationDao medicationDao = (MedicationDao) content.getSyncableDao(Medication.class);
        // The reminder is looked up by its server "id" column, matched against the notification's
        // entity id.
        final MedicationReminders reminders = OrmLiteUtils.query(content, MedicationReminders.class,
                "id", notification.getEntityId());
        final MedicationsLink medicationLinks = reminders.getMedicationsLink();

        if(medicationLinks != null) {
            List<String> ids = medicationLinks.getIds();
            if (ids != null && ids.size() > 0) {
                for (final String id : ids) {
                    final Medication medication = OrmLiteUtils.query(medicationDao, "id", id);
                    // A medication that cannot be found aborts the whole notification. A
                    // medication that is found but not really active is only left out.
                    if (medication == null) {
                        throw new Exception("Can't get the medication id " + id);
                    }
                    if (medication.isReallyActive()) {
                        medications.add(medication);
                    }
                }
            }
        }
        return new NotificationInfos(reminders, medications);
    }

    private void setupAlarm(Context context, MedicationReminders reminders) {
        // A reminder with an empty recurrence rule gets no alarm.
        if(!TextUtils.isEmpty(reminders.getRRule())) {
            Settings settings = OrmLiteUtils.queryBy(Settings.class, "person_local_id",
                    reminders.getPersonLocalId());
            // A missing Settings row is reported and rethrown. The exception leaves the loop in
            // scheduleAlarms, so the remaining reminders are not scheduled.
            if (settings == null) {
                final IllegalArgumentException e = new IllegalArgumentException(
                        "Failed to get settings for person id" + reminders.getPersonLocalId());
                CareDroidBugReport.report(e);
                throw e;
            }
            // The alarm combines the remindAt time, the weekdays parsed from the recurrence rule,
            // and the person's time zone. It is keyed like the cancel call in unscheduleAlarms.
            AlarmManager.scheduleAlarm(context, Alarm.create(reminders.getRemindAt(),
                    DaysOfWeek.fromRRule(reminders.getRRule()), settings.getTimeZone()),
                    MedicationReminders.class, reminders.getId());
        }
    }

    /**
     * Pairs the notified reminder (first) with its active medications (second) for builder.
     */
    static final class NotificationInfos extends PairCompat<MedicationReminders, List<Medication>> {

        public NotificationInfos(MedicationReminders first, List<Medication> second) {
            super(first, second);
        }
    }
}
