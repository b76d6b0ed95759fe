package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * This receiver is called by the OS when an {@link com.evvinex.caredroid.careapp.service.notification.alarms.Alarm} should trigger.
 */
public class AlarmReceiver extends BroadcastReceiver {

    // C L A S S  M E M B E R S

    /**
     * Log for the logger
     */
    public static final String TAG = AlarmReceiver.class.getSimpleName();

    /**
     * Alarm early expiration threshold. 1 minute expressed in milliseconds
     */
    public static final long EARLY_ALARM_THRESHOLD = TimeUnit.MINUTES.toMillis(1);

    // C L A S S   M E T H O D S

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without an action are ignored entirely, so a pending intent built without an
        // action never alerts.
        if (intent != null && intent.getAction() != null) {
            // We get the Alarm instance put in the intent.
            String data = intent.getStringExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.alarm.extra");
            // The serialized alarm in the extra wins over the database; the database row is only
            // consulted when the extra is missing, empty or fails to deserialize.
            Alarm alarm = !TextUtils.isEmpty(data) ? Alarm.deserialize(data) : null;
            if (alarm == null) {
                // Alarm is not in the intent, get the Alarm ID and deserialize the Alarm attribute from database directly
                long alarmId = intent.getLongExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.extra", -1L);
                // A missing id extra becomes -1, which is passed to the lookup as is; any failure
                // there is reported and leaves the alarm null.
                try {
                    LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
                    LocalNotification notification = dao.queryForId(alarmId);
                    alarm = notification != null ? Alarm.deserialize(notification.getInfo()) : null;
                } catch (Exception e) {
                    CareDroidBugReport.report("Failed to get the alarm information : id=" + alarmId, e);
                }
            }

            // Reached when neither the extra nor the stored notification produced an alarm; the
            // broadcast is reported and dropped without alerting or rescheduling.
            if (alarm == null) {
                // The same extra key is read again as a Parcelable only to include it in the
                // report.
                Parcelable alarmData = intent.getParcelableExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.alarm.extra");
                String inDBMsg = String.format(Locale.getDefault(), "Failed to find Alarm in intent or database. Alarm ID: %d | Alarm %s", intent.getLongExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.extra", -1L), alarmData);
                CareDroidBugReport.report(new Exception(inDBMsg));
            } else {
                Log.d(TAG, String.format("Alarm received (id=%d) : %s", alarm.mId, alarm.toString()));

                // A snoozed alarm always alerts, whatever its trigger time.
                boolean shouldAlert = alarm.mIsSnoozed;
                if (!alarm.mIsSnoozed) {
                    // current system time, compared to alarm trigger time
                    final long diff = System.currentTimeMillis() - alarm.mTriggerTime;
                    // alarms whose trigger time has passed
                    final boolean dueMedication = diff > 0L;
                    // alarms firing less than EARLY_ALARM_THRESHOLD away from their trigger time
                    final boolean lightlyDelayedMedication = Math.abs(diff) < EARLY_ALARM_THRESHOLD;
                    // Alerts when the trigger time has passed, or when it is less than one minute
                    // ahead. Example: fired 30 000 ms early gives diff -30 000, |diff| < 60 000,
                    // so it alerts; 90 000 ms early reschedules instead.
                    shouldAlert = dueMedication || lightlyDelayedMedication;
                }

                // Too early by a minute or more: the same alarm is put back rather than shown.
                if (!shouldAlert) {
                    // reschedule same alarm instead of keeping it for later
                    AlarmManager.rescheduleCurrentAlarm(alarm, context);
                } else {
                    // The wake lock is held across notifying and scheduling so the device stays
                    // awake for both, and is released only after the next alarm is scheduled.
                    AlarmWakeLock.aquireCpuLock(context);
                    AlertManager.get().notify(alarm);

                    // Schedule the next alarm
                    alarm.mLastTriggerTime = System.currentTimeMillis();
                    // The last trigger time is set just before scheduling, so the next alarm is
                    // computed from this firing.
                    AlarmManager.scheduleNextAlarm(alarm, context);

                    // Not in a finally block: if notify or scheduling throws, the lock stays held
                    // until the next release call.
                    AlarmWakeLock.releaseCpuLock();
                }
            }
        }
    }

    // I N N E R   C L A S S

    public static class AlarmWakeLock {

        /**
         * Internal CPU wake lock on the device
         */
        public static PowerManager.WakeLock sCpuWakeLock;

        /**
         * Triggers and hold a CPU wake lock on the device.
         *
         * @param context the context of the calling caller.
         */
        public static void aquireCpuLock(Context context) {
            // Only one lock is held at a time; a second acquire while one is held does nothing,
            // and a single release frees it.
            if (sCpuWakeLock == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                // FULL_WAKE_LOCK with ACQUIRE_CAUSES_WAKEUP turns the screen on as well as the
                // CPU; ON_AFTER_RELEASE keeps the screen on briefly after release.
                sCpuWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "AlarmWakeLock");
                sCpuWakeLock.acquire();
            }
        }

        /**
         * Releases the internal CPU lock on the device, previously acquired by {@link #aquireCpuLock(android.content.Context)}.
         */
        public static void releaseCpuLock() {
            // Safe to call without a prior acquire; the field is cleared so the next acquire
            // creates a fresh lock.
            if (sCpuWakeLock != null) {
                sCpuWakeLock.release();
                sCpuWakeLock = null;
            }
        }
    }

}
