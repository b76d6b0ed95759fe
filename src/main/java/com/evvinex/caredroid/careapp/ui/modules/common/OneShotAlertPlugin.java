/*
 * Schedules alarms for one reminder type T, resolved at construction from the subclass's generic
 * superclass. scheduleAlarms drains the pending reminders of that type from the shared
 * OneShotAlertManager and registers an alarm for each valid one. unscheduleAlarms and
 * setUpcomingAlarm instead query stored local notifications of alarm type whose entity_type is T's
 * canonical name and whose infos is not null. They then unregister those alarms or hand them to
 * AlarmManager as the upcoming schedule.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.OneShotReminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotAlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

import java.util.List;

public abstract class OneShotAlertPlugin<T extends OneShotReminder> implements AlertManager.AlertPlugin, AlertManager.AlertPlugin.AlarmNotificationDecoration, AlertManager.AlertPlugin.AlarmPlugin {

    // Private final constants
    //
    private static final String TAG = "OneShotAlertPlugin";

    // Generic class
    //
    private final Class<T> mOneShotReminderClazz;

    // Constructor
    //
    @SuppressWarnings("unchecked")
    protected OneShotAlertPlugin() {
        // The reminder class comes from the runtime subclass. It serves both as the queue key in
        // OneShotAlertManager and as the entity_type matched in
        // getOneShotReminderByClassSuperType.
        mOneShotReminderClazz = ReflectUtils.getSuperClazzGeneric(getClass());
    }

    // Contract : AlertManager.AlertPlugin.AlarmPlugin
    //
    @Override
    public void scheduleAlarms(Context context) throws Exception {
        OneShotAlertManager oneShotAlertManager = OneShotAlertManager.getInstance();
        List<T> reminders = oneShotAlertManager.get(mOneShotReminderClazz);
        for (T reminder : reminders) {
            setupAlarm(context, reminder);
            // Each reminder is removed after its setup call returns, including ones setupAlarm
            // skipped as invalid. If setupAlarm throws, the exception ends the loop, and this
            // reminder and the later ones stay queued.
            oneShotAlertManager.remove(mOneShotReminderClazz, reminder);
        }
    }

    @Override
    public void unscheduleAlarms(Context context) throws Exception {
        List<LocalNotification> localNotifications = getOneShotReminderByClassSuperType();
        for (LocalNotification localNotification : localNotifications) {
            // Alarms are unregistered by reminder class and each notification's entity id, the
            // same pair setupAlarm registers them under.
            AlarmManager.unregisterAlarm(context, mOneShotReminderClazz, localNotification.getEntityId());
        }
    }

    @Override
    public void setUpcomingAlarm(Context context) throws Exception {
        List<LocalNotification> localNotifications = getOneShotReminderByClassSuperType();
        // With no matching notifications, AlarmManager is not called at all.
        if (localNotifications == null || localNotifications.isEmpty()) {
            return;
        }
        AlarmManager.scheduleUpcomingAlarms(context, localNotifications);
    }

    // Contract : AlertManager.AlertPlugin.AlarmNotificationDecoration
    //
    @Override
    public int getAlarmHash(Object input) {
        // Applied to the reminder id string in setupAlarm, so the same id always yields the same
        // hash across scheduling runs.
        return input.hashCode();
    }

    // Private methods
    //
    private void setupAlarm(Context context, T reminder) throws Exception {
        // A null or empty id or remind-at time means no alarm is registered, though scheduleAlarms
        // still drops the reminder from the queue.
        if (TextUtils.isEmpty(reminder.getId()) || TextUtils.isEmpty(reminder.getRemindAt())) {
            // Sanity Check : if not valid entity, no possible notification
            return;
        }
        // Skip when the person's settings no longer exist.
        Settings settings = OrmLiteUtils.queryBy(Settings.class, "person_local_id", reminder.getPersonLocalId());
        if (settings == null) {
            Log.v(TAG, "The beloved may have been deleted. We should not schedule new alarms for this beloved.");
            return;
        }
        // The time of day and day of week come from the reminder, and the time zone comes from the
        // person's settings. The same remind-at therefore fires at different instants for persons
        // in different zones.
        Alarm alarm = Alarm.create(reminder.getRemindAt(), DaysOfWeek.create(reminder.getDayOfWeek()), settings.getTimeZone());
        // Registration is keyed by reminder class and id, which lets unscheduleAlarms find it
        // again from the stored notification's entity id.
        AlarmManager.registerAlarm(alarm, mOneShotReminderClazz, reminder.getId(), getAlarmHash(reminder.getId()));
    }

    private List<LocalNotification> getOneShotReminderByClassSuperType() throws Exception {
        // The cast assumes the DAO registered for LocalNotification is a LocalNotificationDao; a
        // different DAO type would throw ClassCastException here.
        LocalNotificationDao localNotificationDao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        // All three conditions must hold: infos present, type equal to TYPE_ALARM, and entity_type
        // equal to this plugin's reminder class name. Notifications of other reminder types are
        // therefore never touched.
        return localNotificationDao.queryBuilder()
                                   .where()
                                   .isNotNull("infos")
                                   .and()
                                   .eq("type", LocalNotification.TYPE_ALARM)
                                   .and()
                                   .eq("entity_type", mOneShotReminderClazz.getCanonicalName())
                                   .query();
    }
}
