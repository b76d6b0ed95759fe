package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.OneShotLocalAlertManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.utils.ReflectUtils;

import java.util.List;

/**
 * Alarm plugin for one type of local one-shot reminder (a {@link CustomReminder} kept by
 * {@link OneShotLocalAlertManager} until scheduled), the type taken from the subclass's generic
 * argument.
 */
public abstract class OneShotLocalAlertPlugin<T extends CustomReminder> implements AlertManager.AlertPlugin,
        AlertManager.AlertPlugin.AlarmNotificationDecoration, AlertManager.AlertPlugin.AlarmPlugin {

    private static final String TAG = "OneShotLocalAlertPlugin";

    private final Class<T> mReminderClazz;

    @SuppressWarnings("unchecked")
    protected OneShotLocalAlertPlugin() {
        mReminderClazz = ReflectUtils.getSuperClazzGeneric(getClass());
    }

    // Contract : AlertManager.AlertPlugin.AlarmPlugin

    @Override
    public void scheduleAlarms(Context context) throws Exception {
        final OneShotLocalAlertManager manager = OneShotLocalAlertManager.getInstance();
        // A waiting reminder is registered once and then leaves the manager; the stored alarm
        // keeps it from there.
        for (T reminder : manager.get(mReminderClazz)) {
            setupAlarm(reminder);
            manager.remove(mReminderClazz, reminder);
        }
    }

    @Override
    public void unscheduleAlarms(Context context) throws Exception {
        for (LocalNotification localNotification : getLocalNotifications()) {
            AlarmManager.unregisterAlarm(context, mReminderClazz, localNotification.getEntityId());
        }
    }

    @Override
    public void setUpcomingAlarm(Context context) throws Exception {
        final List<LocalNotification> localNotifications = getLocalNotifications();
        if (localNotifications != null && !localNotifications.isEmpty()) {
            AlarmManager.scheduleUpcomingAlarms(context, localNotifications);
        }
    }

    // Contract : AlertManager.AlertPlugin.AlarmNotificationDecoration

    @Override
    public int getAlarmHash(Object input) {
        return input.hashCode();
    }

    // Private methods

    private void setupAlarm(T reminder) throws Exception {
        if (TextUtils.isEmpty(reminder.getId()) || TextUtils.isEmpty(reminder.getRemindAt())) {
            return;
        }
        final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonId());
        final Settings settings = person != null
                ? OrmLiteUtils.queryBy(Settings.class, "person_local_id", person.getLocalId()) : null;
        if (settings == null) {
            Log.v(TAG, "The beloved may have been deleted. We should not schedule new alarms for this beloved.");
            return;
        }
        // The reminder travels in the alarm's extra, where the notification is built from.
        final Alarm alarm = Alarm.create(reminder, settings.getTimeZone());
        AlarmManager.registerAlarm(alarm, mReminderClazz, reminder.getId(), getAlarmHash(reminder.getId()));
    }

    private List<LocalNotification> getLocalNotifications() throws Exception {
        final LocalNotificationDao localNotificationDao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        return localNotificationDao.queryBuilder()
                .where()
                .isNotNull("infos")
                .and()
                .eq("type", LocalNotification.TYPE_ALARM)
                .and()
                .eq("entity_type", mReminderClazz.getCanonicalName())
                .query();
    }
}
