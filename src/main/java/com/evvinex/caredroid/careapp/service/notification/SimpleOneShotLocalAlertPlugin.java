/*
 * Builds the Android notification for a one-shot custom reminder alarm. The reminder is read back
 * from the alarm's extra text, its person is looked up, and a max-priority notification showing a
 * title and the due time is assembled. Concrete subclasses fix the reminder type and supply the
 * title and action-label string resources. They also supply the PendingIntent fired both by
 * tapping and by the single action button. When the reminder cannot be restored, or its person is
 * missing or deleted, null is returned instead of a builder, so callers must handle a null result.
 */
package com.evvinex.caredroid.careapp.service.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.CustomReminder;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.ui.modules.common.OneShotLocalAlertPlugin;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;

public abstract class SimpleOneShotLocalAlertPlugin<T extends CustomReminder> extends OneShotLocalAlertPlugin<T> {

    public static final String TAG = SimpleOneShotLocalAlertPlugin.class.getCanonicalName();

    @Override
    public NotificationCompat.Builder builder(Context context, Alarm alarm) {
        // The reminder travels as serialized text in the alarm's extra; if it cannot be restored
        // there is nothing to show, so null is returned.
        CustomReminder customReminder = CustomReminder.deserialize(alarm.mExtra);
        if (customReminder == null) {
            return null;
        }

        // A person that no longer exists or is flagged deleted also yields null, so no alert is
        // raised for them.
        Person person = OrmLiteUtils.queryPersonById(customReminder.getPersonId());
        if (person == null || person.isDeleted()) {
            return null;
        }
        Resources resources = context.getResources();
        String title = resources.getString(getTitleResId());
        DateTime dueTime = DateUtils.parseTime(customReminder.getRemindAt());
        // The same formatted due time is used twice: as the collapsed content text and as the
        // summary line of the expanded inbox style.
        String dueTimeString = DateUtils.get12or24Hr(context, dueTime);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, getChannelId());
        NotificationCompat.InboxStyle bigStyle = new NotificationCompat.InboxStyle();
        bigStyle.setBigContentTitle(title);
        bigStyle.setSummaryText(dueTimeString);

        // One intent is shared by the content tap and the action button, so both lead to the same
        // place.
        PendingIntent createdBy = createPendingIntent(context, alarm, person);

        notificationBuilder.setSmallIcon(R.drawable.ic_notification_icon);
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(dueTimeString);
        notificationBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
        notificationBuilder.setContentIntent(createdBy);
        notificationBuilder.setStyle(bigStyle);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(NotificationCompat.DEFAULT_ALL);
        notificationBuilder.addAction(R.drawable.ic_navigation_arrow_forward, resources.getString(getCtaResId()), createdBy);
        return notificationBuilder;
    }

    /**
     * Called only after the person has been found and checked as not deleted, so implementations
     * receive a live person.
     */
    public abstract PendingIntent createPendingIntent(Context context, Alarm alarm, Person person);

    public abstract int getTitleResId();

    /**
     * String resource id used as the label of the single action button.
     */
    public abstract int getCtaResId();
}
