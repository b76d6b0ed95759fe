package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.OneShotReminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.modules.common.OneShotAlertPlugin;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds a one-shot reminder notification for an alarm registered from a {@link OneShotReminder},
 * whose id (personLocalId-remindAt-dayOfWeek) is the alarm's entity id; subclasses supply the tap
 * intent, title and call-to-action strings.
 */
public abstract class SimpleOneShotAlertPlugin<T extends OneShotReminder> extends OneShotAlertPlugin<T> {

    @Override
    public NotificationCompat.Builder builder(Context context, Alarm alarm) throws Exception {
        final LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        final LocalNotification notification = dao.queryForId(alarm.mId);
        if (notification == null) {
            return null;
        }
        final OneShotReminder reminder = OneShotReminder.create(notification.getEntityId());
        final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonLocalId());
        if (person == null || person.isDeleted()) {
            return null;
        }
        final Resources resources = context.getResources();
        final String title = resources.getString(getTitleResId());
        final String dueTimeString = DateUtils.get12or24Hr(context, DateUtils.parseTime(reminder.getRemindAt()));

        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId());
        final NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.setSummaryText(dueTimeString);

        final PendingIntent contentIntent = createPendingIntent(context, notification, person);
        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(dueTimeString);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(contentIntent);
        notificationBuilder.setStyle(bigStyle);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationBuilder.addAction(R.drawable.ic_navigation_arrow_forward, resources.getString(getCtaResId()), contentIntent);
        return notificationBuilder;
    }

    @Override
    public boolean groupSameNotifications() {
        return false;
    }

    @Override
    public List<LocalNotification> obtainAssociatedNotifications(Alarm alarm) {
        return new ArrayList<>();
    }

    protected abstract PendingIntent createPendingIntent(Context context, LocalNotification notification, Person person);

    protected abstract int getTitleResId();

    protected abstract int getCtaResId();
}
