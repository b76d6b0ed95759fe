package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * This class relies on @{@link Scheduler} for scheduling exact alarms and @{@link LocalNotificationQuery} (DB access)
 * for fetching Alarm-related objects.
 */
public class AlarmManager {

    /** Static global lock to prevent double-registration. **/
    public static final Object sLock = new Object();

    /**
     * Generates a hashcode in an attempt to reduce collisions. There could be collisions though.
     */
    public static int calculateNotificationHashCode(final String entityId, final String entityType,
                                                    final boolean isSnoozed) {
        // The snoozed variant hashes a different string, so a snoozed alarm gets its own request
        // code and can coexist with the regular one.
        if (isSnoozed) {
            return (entityType + entityId + "snoozed").hashCode();
        }

        // Example: type "A" and id "1" hash the same as type "A1" and empty id, so distinct
        // entities can share a request code.
        return (entityType + entityId).hashCode();
    }

    public static int calculateNotificationHashCode(final LocalNotification notification, final boolean isSnoozed) {
        return calculateNotificationHashCode(notification.getEntityId(), notification.getEntityType(), isSnoozed);
    }

    /**
     * Guaranteeing validity of parameters for searching for a specific LocalNotification.
     */
    public static void ensureValidEntity(final String id, final Class<? extends Reminder> entityClazz) {
        // entityClazz itself must be non-null; a null class throws NullPointerException here
        // rather than IllegalArgumentException.
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(entityClazz.getCanonicalName())) {
            throw new IllegalArgumentException("Failed to retrieve alarm parameters. ID: "
                    + id + " | EntityClazz: " + entityClazz);
        }
    }

    /**
     * @return true if unregister operation was successful. False otherwise.
     */
    public static boolean unregisterAlarm(final Context context, final Class<? extends Reminder> clazz,
                                          final String id) {
        // Held across lookup, cancel and delete so a concurrent register cannot recreate the row
        // between them.
        synchronized (sLock) {
            ensureValidEntity(id, clazz);

            final LocalNotification notification = LocalNotificationQuery.getNotification(clazz, id);

            if (notification != null) {
                // Cancel the alarm tied to this local notification.
                final int hash = calculateNotificationHashCode(notification.getEntityId(),
                        notification.getEntityType(), false);
                // A pending snooze alarm keeps its own request code, so it is cancelled as well.
                Scheduler.get(context).cancelAlarm(hash);
                Scheduler.get(context).cancelAlarm(calculateNotificationHashCode(notification, true));
                return LocalNotificationQuery.deleteNotification(notification);
            }

            return false;
        }
    }

    /**
     * Register alarm.
     */
    public static void registerAlarm(final Alarm alarm, final Class<? extends Reminder> clazz, final String id,
                                     final int alarmHash) {
        // Serialises lookup-or-create so two callers for the same entity cannot both insert a
        // LocalNotification.
        synchronized (sLock) {
            ensureValidEntity(id, clazz);

            LocalNotification notification = LocalNotificationQuery.getNotification(clazz, id);

            // Check if such entry already exists.
            if (notification != null && !TextUtils.isEmpty(notification.getInfo())) {
                notification.getLocalId();

                // Copies state from the stored alarm so re-registering keeps the last trigger and
                // any snooze still in the future.
                final Alarm previousAlarm = Alarm.deserialize(notification.getInfo());

                alarm.mLastTriggerTime = previousAlarm.mLastTriggerTime;

                // If time change happened to earlier time.
                if (alarm.mLastTriggerTime > System.currentTimeMillis()) {
                    // A stored last trigger later than now means the clock moved back; zero
                    // discards it.
                    alarm.mLastTriggerTime = 0;
                }

                // Only a snooze whose time is still ahead is carried over; an expired one is
                // dropped.
                final boolean isAlreadySnoozed = previousAlarm.mSnoozedTriggerTime > System.currentTimeMillis();

                if (isAlreadySnoozed) {
                    alarm.setSnoozed(true);
                    alarm.mSnoozedTriggerTime = previousAlarm.mSnoozedTriggerTime;
                }
            } else {
                // Create new entry.
                notification = new LocalNotification();
                notification.setType(LocalNotification.TYPE_ALARM);
                notification.setEntityId(id);
                notification.setEntityType(clazz.getCanonicalName());
                final LocalNotificationDao dao =
                        (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
                try {
                    // If create fails the row has no local id, so the later update finds nothing
                    // and the alarm is not stored.
                    dao.create(notification);
                } catch (final SQLException ex) {
                    CareDroidBugReport.report("Failed to query DB", ex);
                }
            }

            notification.getLocalId();
            final String lastTriggerTimeMessage = "Get last trigger time=" + alarm.mLastTriggerTime
                    + " (" + new DateTime(alarm.mLastTriggerTime) + ")";
            // Update trigger times and LocalNotification.
            alarm.mTriggerTime = alarm.calculateTriggerTime().getMillis();
            // The row's local id links the alarm to its LocalNotification so updateNotification
            // can find it.
            alarm.mId = notification.getLocalId();
            alarm.mAlarmHash = alarmHash;
            // Also sets mRequestCode from the entity hash, snoozed or not.
            LocalNotificationQuery.updateNotification(alarm);
        }
    }

    /**
     * Registers the alarm of an entity and sets it with the system right away.
     */
    public static void scheduleAlarm(final Context context, final Alarm alarm, final Class<? extends Reminder> clazz,
                                     final String id) {
        alarm.mEntityId = id;
        registerAlarm(alarm, clazz, id, (clazz.getCanonicalName() + ":" + id).hashCode());
        Scheduler.get(context).setAlarm(alarm);
    }

    /**
     * Cancels the alarm of an entity and forgets it.
     */
    public static boolean cancelAlarm(final Context context, final Class<? extends Reminder> clazz, final String id) {
        return unregisterAlarm(context, clazz, id);
    }

    /**
     * Cleans up any pending alarms scheduled to trigger for reminders that were just snoozed.
     */
    public static void rescheduleCurrentAlarm(final Alarm alarm, final Context context) {
        // First unset any prior trigger.
        final Scheduler scheduler = Scheduler.get(context);
        // mRequestCode must still hold the code the alarm was last scheduled with, or the old
        // trigger stays pending.
        scheduler.cancelAlarm(alarm.mRequestCode);

        // Reschedule original snooze trigger.
        scheduler.setAlarm(alarm);
    }

    /**
     * Schedule next alarm for recurrent alarms.
     */
    public static void scheduleNextAlarm(final Alarm alarm, final Context context) {
        if (alarm.isRecurrent()) {
            // Cancels the snooze trigger, whose request code differs from the regular one.
            if (alarm.mIsSnoozed) {
                Scheduler.get(context).cancelAlarm(alarm.mRequestCode);
            }

            // Recording now as the last trigger lets the next trigger time be computed after it.
            alarm.mLastTriggerTime = System.currentTimeMillis();
            alarm.setSnoozed(false);

            LocalNotificationQuery.updateNotification(alarm);
        }

        // Runs for every alarm, recurrent or not, so all alerts are rebuilt.
        new RescheduleAlarmTask().executeSerial();
    }

    /**
     * Snooze the alarm and do <b>NOT</b> update {@link Alarm#mLastTriggerTime} to allow snoozing to happen
     * whenever this {@link Alarm} for the current Reminder does fire. Given that it does actually fire, if
     * {@link Alarm#mLastTriggerTime} is updated point to any calculated trigger time then we are effectively
     * disabling snoozing for other instances of the same reminder.
     */
    public static void scheduleSnooze(final Alarm alarm, final Context context) {
        alarm.setSnoozed(true);
        // Snooze for ten minutes.
        alarm.mSnoozedTriggerTime = System.currentTimeMillis() + 600000L;

        // Updating first makes mRequestCode the snoozed hash before setAlarm uses it.
        LocalNotificationQuery.updateNotification(alarm);
        Scheduler.get(context).setAlarm(alarm);
    }

    /**
     * Schedules the closest alarms to trigger.
     */
    public static void scheduleUpcomingAlarms(final Context context, final List<LocalNotification> notifications) {
        synchronized (sLock) {
            final ArrayList<Alarm> alarms = new ArrayList<Alarm>();

            final Long currentTimeMillis = System.currentTimeMillis();
            Long closestTriggerTime = Long.MAX_VALUE;
            int previousHash = Integer.MIN_VALUE;
            for (final LocalNotification notification : notifications) {
                final Alarm alarm = Alarm.deserialize(notification.getInfo());

                // A zero trigger time marks an alarm that was never calculated, and it is skipped.
                if (alarm != null && alarm.mTriggerTime != 0) {
                    final boolean isPastTime = currentTimeMillis - alarm.mTriggerTime > 0;
                    // Only the earliest future trigger time is kept; all alarms sharing it are
                    // scheduled together.
                    final boolean isClosestTriggerTime = closestTriggerTime > alarm.mTriggerTime;
                    final boolean isSameTriggerTime = closestTriggerTime == alarm.mTriggerTime;
                    // Compares only with the first alarm at that time, so non-adjacent duplicates
                    // can still be added.
                    final boolean isNotDuplicateAlarm = previousHash != alarm.mAlarmHash;

                    if (!isPastTime && isClosestTriggerTime) {
                        closestTriggerTime = alarm.mTriggerTime;
                        previousHash = alarm.mAlarmHash;

                        // A closer trigger time replaces all alarms collected so far.
                        alarms.clear();
                        alarms.add(alarm);
                    } else if (!isPastTime && isSameTriggerTime && isNotDuplicateAlarm) {
                        alarms.add(alarm);
                    }
                }
            }

            for (final Alarm alarm : alarms) {
                Scheduler.get(context).setAlarm(alarm);
            }
        }
    }


    /**
     * Quickly removes all PendingIntents tied to existing alarms for LocalNotifications.
     */
    public static void unscheduleAll(final Context context) {
        synchronized (sLock) {
            final List<LocalNotification> notifications
                    = LocalNotificationQuery.getNotifications(LocalNotification.TYPE_ALARM);

            // getNotifications returns null when the query fails.
            if (notifications != null && notifications.size() != 0) {
                for (final LocalNotification notification : notifications) {
                    // Cancels only regular request codes; snoozed ones stay pending.
                    final int hash = calculateNotificationHashCode(notification, false);
                    Scheduler.get(context).cancelAlarm(hash);
                }
            }
        }
    }

    /**
     * Cancels pending intents and removes LocalNotifications in DB, then has the AlertManager unschedule and
     * schedule alerts again.
     */
    public static void cleanupAlarms(final Context context) {
        final List<LocalNotification> notifications
                = LocalNotificationQuery.getNotifications(LocalNotification.TYPE_ALARM);

        if (notifications != null && notifications.size() != 0) {
            for (final LocalNotification notification : notifications) {
                final int hash = calculateNotificationHashCode(notification, false);
                final int snoozedHash = calculateNotificationHashCode(notification, true);
                // Older builds scheduled with the object's hashCode as request code, so that code
                // is cancelled too.
                final int legacyHash = notification.hashCode(); // Use `hashCode` for legacy notifications.
                Scheduler.get(context).cancelAlarm(hash);
                Scheduler.get(context).cancelAlarm(snoozedHash);
                Scheduler.get(context).cancelAlarm(legacyHash);
            }

            // Also cancel any alarm registered with request code 0.
            Scheduler.get(context).cancelAlarm(0);

            LocalNotificationQuery.deleteAllNotifications();

            // On the main thread rescheduling goes to a background task; elsewhere it runs inline.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new RescheduleAlarmTask().executeSerial();
            } else {
                AlertManager.get().unscheduleAndSchedule();
            }

            // Reset shared preferences storing one shot triggers.
            final OneShotLocalAlertManager alertManager = OneShotLocalAlertManager.getInstance();
            // commit writes synchronously, so the cleared triggers are persisted before returning.
            alertManager.mPrefs.edit().clear().commit();
        }
    }

    public static class RescheduleAlarmTask extends EnhancedAsyncTask<Void, Void, Void> {

        public RescheduleAlarmTask() {
            super(null);
        }

        @Override
        public Void doInBackground(final Void... params) {
            AlertManager.get().unscheduleAndSchedule();

            return null;
        }
    }
}
