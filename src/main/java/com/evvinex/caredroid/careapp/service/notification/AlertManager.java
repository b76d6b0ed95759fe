package com.evvinex.caredroid.careapp.service.notification;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.service.notification.alarms.LocalNotificationQuery;
import com.evvinex.caredroid.careapp.service.notification.alarms.Scheduler;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.OnboardingFlowTrackHealthLocalAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.OnboardingFlowTrackMedsLocalAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackHealthReminder;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.reminders.TrackMedsReminder;
import com.evvinex.caredroid.careapp.ui.modules.medications.common.MedicationRemindersAlertPlugin;
import com.evvinex.caredroid.careapp.ui.modules.tracking.reminders.SampleRemindersAlertPlugin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps one {@link AlertPlugin} per reminder type. It has each plugin register its alarms and set
 * the closest one with the system, and when an alarm fires it has the plugin of the alarm's
 * entity type build the notification, which is posted through {@link NotificationManagerExt}.
 */
public class AlertManager {

    public static final String TAG = AlertManager.class.getSimpleName();

    public static AlertManager sInstance;

    public final Context mContext;

    private final Map<String, AlertPlugin> mPlugins = new LinkedHashMap<>();

    public AlertManager(Context context) {
        mContext = context;
    }

    public static void createInstance(Context context) {
        final AlertManager alertManager = new AlertManager(context.getApplicationContext());
        // One plugin per reminder type; the type's canonical name is the entity type of its alarms.
        alertManager.register(MedicationReminder.class, new MedicationRemindersAlertPlugin());
        alertManager.register(SampleReminder.class, new SampleRemindersAlertPlugin());
        alertManager.register(TrackHealthReminder.class, new OnboardingFlowTrackHealthLocalAlertPlugin());
        alertManager.register(TrackMedsReminder.class, new OnboardingFlowTrackMedsLocalAlertPlugin());
        sInstance = alertManager;
    }

    public static AlertManager get() {
        if (sInstance == null) {
            throw new IllegalStateException("AlertManager.createInstance() was not called");
        }
        return sInstance;
    }

    public static AlertManager getInstance() {
        return get();
    }

    // Plugins

    public synchronized void register(Class<?> reminderClazz, AlertPlugin plugin) {
        register(reminderClazz.getCanonicalName(), plugin);
    }

    public synchronized void register(String entityType, AlertPlugin plugin) {
        mPlugins.put(entityType, plugin);
    }

    public synchronized AlertPlugin getPlugin(String entityType) {
        return entityType != null ? mPlugins.get(entityType) : null;
    }

    private synchronized List<AlertPlugin> getPlugins() {
        return new ArrayList<>(mPlugins.values());
    }

    // Scheduling

    /**
     * Has every plugin register the alarms of its reminders, then set its closest alarm.
     */
    public void schedule() {
        for (AlertPlugin plugin : getPlugins()) {
            schedule(plugin);
        }
    }

    /**
     * Same as {@link #schedule()} for the plugin of one reminder type.
     */
    public void schedule(Class<?> reminderClazz) {
        final AlertPlugin plugin = getPlugin(reminderClazz.getCanonicalName());
        if (plugin != null) {
            schedule(plugin);
        } else {
            Log.w(TAG, "No alert plugin registered for " + reminderClazz);
        }
    }

    private void schedule(AlertPlugin plugin) {
        if (plugin instanceof AlertPlugin.AlarmPlugin) {
            final AlertPlugin.AlarmPlugin alarmPlugin = (AlertPlugin.AlarmPlugin) plugin;
            try {
                alarmPlugin.scheduleAlarms(mContext);
                alarmPlugin.setUpcomingAlarm(mContext);
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to schedule alarms of " + plugin.getClass().getSimpleName(), e);
            }
        }
    }

    /**
     * Takes every pending alarm off the system, then schedules again from the stored reminders.
     */
    public void unscheduleAndSchedule() {
        AlarmManager.unscheduleAll(mContext);
        schedule();
    }

    /**
     * Same as {@link #unscheduleAndSchedule()}, off the calling thread.
     */
    public void refreshAlerts() {
        new AlarmManager.RescheduleAlarmTask().executeSerial();
    }

    /**
     * Cancels and forgets the alarms of every reminder.
     */
    public void unscheduleAndUnregisterAll() {
        unscheduleAndUnregisterAll(null, 0L);
    }

    /**
     * Cancels and forgets the alarms of one person's reminders, of every type.
     */
    public void unscheduleAndUnregisterAll(String personId, long personLocalId) {
        for (AlertPlugin plugin : getPlugins()) {
            unscheduleAndUnregister(plugin, personId, personLocalId);
        }
    }

    /**
     * Cancels and forgets the alarms of one person's reminders of one type.
     */
    public void unscheduleAndUnregisterAll(Class<?> reminderClazz, String personId, long personLocalId) {
        final AlertPlugin plugin = getPlugin(reminderClazz.getCanonicalName());
        if (plugin != null) {
            unscheduleAndUnregister(plugin, personId, personLocalId);
        }
    }

    private void unscheduleAndUnregister(AlertPlugin plugin, String personId, long personLocalId) {
        if (plugin instanceof AlertPlugin.AlarmPlugin) {
            try {
                ((AlertPlugin.AlarmPlugin) plugin).unscheduleAndUnregisterAlarms(mContext, personId, personLocalId);
            } catch (Exception e) {
                CareDroidBugReport.report("Failed to unschedule alarms of " + plugin.getClass().getSimpleName(), e);
            }
        }
    }

    // Alerting

    /**
     * Called when an alarm fires: the plugin of its entity type builds the notification, which is
     * posted. An alarm whose stored notification is gone was cancelled and does not alert.
     * The first alarm to ring sets every alarm again for its next time, so the other alarms due
     * at the same time alert with it; each due alarm alerts once, whichever rings first.
     */
    public void notify(Alarm alarm) {
        final LocalNotification localNotification = findLocalNotification(alarm.mId);
        if (localNotification == null) {
            Log.d(TAG, "Alarm no longer registered, not alerting: " + alarm);
            return;
        }
        final Alarm stored = Alarm.deserialize(localNotification.getInfo());
        if (!alarm.mIsSnoozed && stored != null && stored.mLastTriggerTime >= alarm.mTriggerTime) {
            Log.d(TAG, "Alarm already alerted with one due at the same time: " + alarm);
            return;
        }
        final Set<Integer> posted = new HashSet<>();
        post(localNotification, alarm, posted);
        if (!alarm.mIsSnoozed) {
            final List<LocalNotification> notifications = LocalNotificationQuery.getNotifications(LocalNotification.TYPE_ALARM);
            for (LocalNotification other : notifications != null ? notifications : new ArrayList<LocalNotification>()) {
                final Alarm due = Alarm.deserialize(other.getInfo());
                if (due != null && due.mId != alarm.mId && !due.mIsSnoozed && due.mTriggerTime == alarm.mTriggerTime
                        && due.mLastTriggerTime < due.mTriggerTime) {
                    post(other, due, posted);
                    due.mLastTriggerTime = System.currentTimeMillis();
                    LocalNotificationQuery.updateNotification(due);
                }
            }
        }
    }

    /**
     * Posts the notification of one alarm unless one was posted under its id (a grouping plugin
     * lists the alarms due together in one notification).
     */
    private void post(LocalNotification localNotification, Alarm alarm, Set<Integer> posted) {
        final AlertPlugin plugin = getPlugin(localNotification.getEntityType());
        if (plugin == null) {
            Log.w(TAG, "No alert plugin for " + localNotification.getEntityType());
            return;
        }
        try {
            final int id = resolveNotificationId(plugin, alarm);
            final NotificationCompat.Builder builder = posted.add(id) ? plugin.builder(mContext, alarm) : null;
            if (builder != null) {
                final android.app.Notification notification = builder.build();
                if (plugin instanceof AlertPlugin.Notification) {
                    ((AlertPlugin.Notification) plugin).onPreNotify(notification);
                }
                NotificationManagerExt.getInstance().notify(id, notification);
            }
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to notify alarm " + alarm, e);
        }
    }

    /**
     * Called when the reminder of an alarm was dealt with (its notification opened, skipped or
     * snoozed from a screen): the notification goes away and a pending snooze of it is dropped.
     * A one-time alarm is forgotten; a recurring one keeps its next occurrence.
     */
    public void cancel(Alarm alarm) {
        if (alarm == null) {
            return;
        }
        final LocalNotification localNotification = dismissNotification(alarm);
        if (localNotification == null || TextUtils.isEmpty(localNotification.getInfo())) {
            return;
        }

        final Scheduler scheduler = Scheduler.get(mContext);
        scheduler.cancelAlarm(AlarmManager.calculateNotificationHashCode(localNotification, true));
        final Alarm stored = Alarm.deserialize(localNotification.getInfo());
        if (!stored.isRecurrent()) {
            scheduler.cancelAlarm(AlarmManager.calculateNotificationHashCode(localNotification, false));
            LocalNotificationQuery.deleteNotification(localNotification);
        } else if (stored.mIsSnoozed) {
            stored.setSnoozed(false);
            LocalNotificationQuery.updateNotification(stored);
            // The snooze held the alarm's place with the system: set the next occurrence again.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                refreshAlerts();
            } else {
                unscheduleAndSchedule();
            }
        }
    }

    /**
     * Takes the alarm's notification off the screen.
     *
     * @return the alarm's stored notification, null when it is no longer registered.
     */
    public LocalNotification dismissNotification(Alarm alarm) {
        final LocalNotification localNotification = findLocalNotification(alarm.mId);
        final AlertPlugin plugin = localNotification != null ? getPlugin(localNotification.getEntityType()) : null;
        final NotificationManagerExt notificationManager = NotificationManagerExt.getInstance();
        notificationManager.cancel(alarm.getNotificationId());
        if (plugin != null) {
            notificationManager.cancel(resolveNotificationId(plugin, alarm));
        }
        return localNotification;
    }

    /**
     * Plugins grouping their notifications post the alarms firing together under one id, the
     * smallest of their notification ids, so each replaces the previous one.
     */
    private int resolveNotificationId(AlertPlugin plugin, Alarm alarm) {
        int id = alarm.getNotificationId();
        if (plugin instanceof AlertPlugin.AlarmNotificationDecoration
                && ((AlertPlugin.AlarmNotificationDecoration) plugin).groupSameNotifications()) {
            final List<LocalNotification> associated =
                    ((AlertPlugin.AlarmNotificationDecoration) plugin).obtainAssociatedNotifications(alarm);
            if (associated != null) {
                for (LocalNotification notification : associated) {
                    id = Math.min(id, Long.valueOf(notification.getLocalId()).hashCode());
                }
            }
        }
        return id;
    }

    private LocalNotification findLocalNotification(long localId) {
        try {
            final LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
            return dao.queryForId(localId);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to get local notification " + localId, e);
            return null;
        }
    }

    /**
     * A reminder type's part in alerting: builds the notification shown when one of its alarms
     * fires.
     */
    public interface AlertPlugin {

        /**
         * @return the notification to post for this alarm, or null for none.
         */
        NotificationCompat.Builder builder(Context context, Alarm alarm) throws Exception;

        /**
         * Plugins whose reminders are alarms with the system.
         */
        interface AlarmPlugin {

            /**
             * Registers (stores) an alarm for each reminder that should alert.
             */
            void scheduleAlarms(Context context) throws Exception;

            /**
             * Sets the closest registered alarm(s) with the system.
             */
            default void setUpcomingAlarm(Context context) throws Exception {
            }

            /**
             * Cancels and forgets every alarm of the plugin. Plugins override this one or
             * {@link #unscheduleAndUnregisterAlarms(Context, String, long)}.
             */
            default void unscheduleAlarms(Context context) throws Exception {
                unscheduleAndUnregisterAlarms(context, null, 0L);
            }

            /**
             * Cancels and forgets the alarms of one person (every person for a null id and a 0
             * local id).
             */
            default void unscheduleAndUnregisterAlarms(Context context, String personId, long personLocalId)
                    throws Exception {
                unscheduleAlarms(context);
            }
        }

        /**
         * How a plugin's notifications are posted.
         */
        interface AlarmNotificationDecoration {

            String getChannelId();

            /**
             * True when alarms firing together share one notification.
             */
            boolean groupSameNotifications();

            /**
             * Stored alarms that fire together with this one.
             */
            List<LocalNotification> obtainAssociatedNotifications(Alarm alarm);

            int getAlarmHash(Object input);
        }

        /**
         * Plugins that adjust the built notification before it is posted.
         */
        interface Notification {

            void onPreNotify(android.app.Notification notification);
        }
    }
}
