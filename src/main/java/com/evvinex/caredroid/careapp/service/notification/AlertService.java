package com.evvinex.caredroid.careapp.service.notification;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;

/**
 * Snoozes a reminder: its notification goes away and its alarm fires again ten minutes later.
 * Started from the notification's snooze action or from a reminder screen.
 */
public class AlertService extends IntentService {

    public static final String TAG = AlertService.class.getSimpleName();

    public static final String ACTION_SNOOZE = "com.evvinex.caredroid.careapp.medications.intent.alert.action.snooze";
    public static final String EXTRA_ALARM = "com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm";
    public static final String EXTRA_LOCAL_NOTIFICATION_ID = "com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.local_notification_id";

    public AlertService() {
        super(TAG);
    }

    public static Intent buildSnoozeIntent(Context context, Alarm alarm) {
        final Intent intent = new Intent(ACTION_SNOOZE, null, context, AlertService.class);
        intent.putExtra(EXTRA_ALARM, alarm.serialize());
        intent.putExtra(EXTRA_LOCAL_NOTIFICATION_ID, alarm.mId);
        return intent;
    }

    /**
     * @param localNotificationId local id of the reminder's stored alarm.
     */
    public static Intent buildSnoozeIntent(Context context, long localNotificationId) {
        final Intent intent = new Intent(ACTION_SNOOZE, null, context, AlertService.class);
        intent.putExtra(EXTRA_LOCAL_NOTIFICATION_ID, localNotificationId);
        return intent;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null || !ACTION_SNOOZE.equals(intent.getAction())) {
            return;
        }
        Alarm alarm = null;
        final String data = intent.getStringExtra(EXTRA_ALARM);
        if (!TextUtils.isEmpty(data)) {
            alarm = Alarm.deserialize(data);
        } else {
            alarm = new Alarm(intent.getLongExtra(EXTRA_LOCAL_NOTIFICATION_ID, Alarm.INVALID_ID), 0, 0, null, null, null, null, null);
        }
        snooze(this, alarm);
    }

    /**
     * Snoozes the stored state of the alarm, so the snooze keeps what happened since the
     * notification was built.
     */
    public static void snooze(Context context, Alarm alarm) {
        final LocalNotification localNotification = AlertManager.get().dismissNotification(alarm);
        if (localNotification == null || TextUtils.isEmpty(localNotification.getInfo())) {
            CareDroidBugReport.report(new IllegalStateException("Cannot snooze an alarm no longer registered: " + alarm));
            return;
        }
        AlarmManager.scheduleSnooze(Alarm.deserialize(localNotification.getInfo()), context);
    }
}
