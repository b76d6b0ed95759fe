/*
 * Turns Alarm objects into broadcast PendingIntents aimed at AlarmReceiver and registers or
 * cancels them with the system alarm service. One shared instance is built on the application
 * context. setAlarm and cancelAlarm build intents with the same action and component and key them
 * by request code, so a cancel with a given code matches the alarm set under that code. Every
 * method runs under the static lock that get also uses.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.careapp.receiver.AlarmReceiver;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class Scheduler {

    public static final Object sLock = new Object();

    public final Context mContext;

    public static Scheduler sInstance;

    public Scheduler(final Context applicationContext) {
        mContext = applicationContext;
    }

    /**
     * Only the first caller's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static Scheduler get(final Context context) {
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new Scheduler(context.getApplicationContext());
            }
            return sInstance;
        }
    }

    public void cancelAlarm(final int id) {
        synchronized (sLock) {
            final Context context = mContext;
            final Intent i = new Intent("com.evvinex.caredroid.careapp.medications.intent.alarm.action.trigger");
            // Must match the intent used in setAlarm, including its component, for the cancel to apply.
            i.setClass(context, AlarmReceiver.class);
            final android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Extras are left out because PendingIntent matching ignores them; action, component
            // and request code are enough to find the registered alarm.
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id,
                    i, PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_CANCEL_CURRENT);
            am.cancel(pendingIntent);
        }
    }

    public final void setAlarm(final Alarm alarm) {
        synchronized (sLock) {
            alarm.mEnableLog = true;

            // A snoozed alarm fires at its stored snooze time. Otherwise the trigger time is
            // recalculated at this moment instead of reading mTriggerTime.
            final long time = alarm.mIsSnoozed ? alarm.mSnoozedTriggerTime : alarm.calculateTriggerTime().getMillis();

            final Context context = mContext;
            final android.app.AlarmManager am = (android.app.AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Intent i = new Intent("com.evvinex.caredroid.careapp.medications.intent.alarm.action.trigger");
            i.putExtra("com.evvinex.caredroid.careapp.medications.intent.alarm.action.alarm.extra", alarm.serialize());

            // A request code of zero is only logged; the alarm is still registered under code 0.
            if (alarm.mRequestCode == 0) {
                Jalvibex.log("setAlarm() - attempted to set an alarm with requestCode: "
                        + alarm.mRequestCode, JalvibexLogLevel.Debug);
            }

            i.setClass(context, AlarmReceiver.class);
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, alarm.mRequestCode, i,
                    PlatformUtils.isDeviceSamsung() ? PendingIntent.FLAG_UPDATE_CURRENT
                            : PendingIntent.FLAG_CANCEL_CURRENT);

            // RTC_WAKEUP takes wall-clock milliseconds and wakes the device when the alarm fires.
            PlatformUtils.setAlarm(am, android.app.AlarmManager.RTC_WAKEUP, time, pendingIntent);
        }
    }
}
