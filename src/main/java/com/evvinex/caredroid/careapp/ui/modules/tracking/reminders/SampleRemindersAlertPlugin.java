/*
 * Turns sample reminders into scheduled alarms and, once an alarm fires, into a phone
 * notification. scheduleAlarms walks the non-deleted reminders of live persons who have tracker
 * reminders switched on, and registers one alarm for each through setupAlarm. setUpcomingAlarm
 * hands the stored alarm-type local notifications for this entity type to AlarmManager. When an
 * alarm fires, builder looks up the reminder by the alarm's entity id, resolves its person and
 * title, and builds a notification. Its tap and its record action open LauncherActivity with a
 * module URI for that person, and its snooze action goes to AlertService. The unschedule methods
 * unregister alarms by reminder id.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.reminders;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import com.evvinex.caredroid.ktx.CollectionKt;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.AlertService;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.service.notification.alarms.Alarm;
import com.evvinex.caredroid.careapp.service.notification.alarms.AlarmManager;
import com.evvinex.caredroid.careapp.ui.activity.LauncherActivity;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

public class SampleRemindersAlertPlugin implements AlertManager.AlertPlugin,
                                                   AlertManager.AlertPlugin.AlarmPlugin,
                                                   AlertManager.AlertPlugin.AlarmNotificationDecoration {

	public static final String TAG = SampleRemindersAlertPlugin.class.getSimpleName();

	// ------------------------------------------------------------------------------------------
	// Inner classes
	// ------------------------------------------------------------------------------------------

	public static final class NotificationInfo extends PairCompat<Tracker, SampleReminder> {

		public NotificationInfo(final Tracker first, final SampleReminder second) {
			super(first, second);
		}
	}

	// ------------------------------------------------------------------------------------------
	// Private methods
	// ------------------------------------------------------------------------------------------

	private PendingIntent createTrackingIntent(final Context context, final Alarm alarm, final Person person) throws Exception {
		// Restart-app intent to LauncherActivity whose data URI carries the notification source,
		// the person's local id and the home target.
		final Intent intent = IntentUtils.createRestartAppIntent(context, LauncherActivity.class, true);
		intent.setData(ModuleUri.performActionView()
		                        .withParameter("source", "notification")
		                        .withParameter("Session module source", "Trackers")
		                        .forPerson(person.getLocalId())
		                        .on("home")
		                        .build());
		// The serialized alarm travels with the intent so the launched screen receives the alarm
		// that fired.
		intent.putExtra("com.evvinex.caredroid.careapp.medications.intent.alert.action.extra.alarm", alarm.serialize());
		// These extras mark the launch as a viewed tracking-reminder notification coming from the
		// phone, so it can be tracked as such.
		intent.putExtra(NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED, true);
		intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE, "Tracking reminder");
		intent.putExtra(NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE, "Phone notification");
		// The request code is alarm.mId narrowed to int, so different alarms get separate
		// PendingIntents. FLAG_ONE_SHOT lets it be sent once, and builder uses this one object for
		// both the tap and the record action, so whichever is used first consumes it.
		return PendingIntent.getActivity(context, (int)alarm.mId, intent, PendingIntent.FLAG_ONE_SHOT);
	}

	private NotificationInfo getNotificationsInfo(final String reminderId) throws Exception {

		final Content content = Content.get();
		final SampleReminderDao contentDao = (SampleReminderDao)content.getBaseDao(SampleReminder.class);
		// Matches the "id" column against the alarm's entity id string. A null result makes
		// builder return null.
		final SampleReminder reminder = OrmLiteUtils.query(contentDao, "id", reminderId);
		if (reminder != null) {
			final Tracker tracker = reminder.getTracker();
			return new NotificationInfo(tracker, reminder);
		}

		return null;
	}

	private List<SampleReminder> getReminders(final boolean withoutDeletedOne) throws Exception {
		// A person local id of 0 means no person filter, so this reads reminders of all persons.
		return getReminders(withoutDeletedOne, 0);
	}

	/**
	 * Builds the title in two format steps: first an optional person part, then the full title
	 * wrapping that part and the tracker name.
	 */
	public static String resolveNotificationTitle(final Context context, final SampleReminder reminder) throws Exception {

		final Tracker tracker = TrackingRegistry.getInstance().getTracker(reminder.getType());
		final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonLocalId());
		String title;
		if (person != null) {
			final String label;
			// When the reminder belongs to the session's own person, the label is the lowercased
			// "you" string; otherwise it is the contact's best name.
			if (TextUtils.equals(person.getId(), SessionController.getInstance().getPersonId())) {
				// "You"
				label = context.getString(R.string.you).toLowerCase();
			}
			else {
				// Contact name
				final Contact contact = OrmLiteUtils.query(Content.get(), Contact.class, "contact_for_person_id", person.getId());
				// When no Contact row exists for the person, no person label is shown.
				label = contact != null ? contact.getBestName() : null;
			}
			// Example: for the session's own person the inner part is title_person formatted with
			// "you"; with no person or no label it is "".
			title = label != null ? context.getString(R.string.module_tracking_sample_reminders_notification_title_person, label) : "";
		}
		else {
			title = "";
		}
		// The tracker part is the generic anonymous name for anonymous trackers and the tracker's
		// own name resource otherwise.
		title = context.getString(R.string.module_tracking_sample_reminders_notification_title, title, tracker.isAnonymous()
		                                                                                               ? context.getString(R.string.module_tracking_tracker_name_anonymous)
		                                                                                               : context.getString(tracker.getNameResId()));

		return title;
	}

	private void setupAlarm(final Person person, final SampleReminder reminder) throws Exception {

		// All three of id, recurrence rule and remind-at time must be non-empty, otherwise no
		// alarm is registered and no error is raised.
		if (!TextUtils.isEmpty(reminder.getId())
		    && !TextUtils.isEmpty(reminder.getRRule())
		    && !TextUtils.isEmpty(reminder.getRemindAt())) {

			// Retrieve local time zone settings
			final Settings settings = OrmLiteUtils.queryBy(Settings.class, "person_local_id", reminder.getPersonLocalId());
			// The alarm is created in the person's stored time zone, so a person without a
			// Settings row gets no alarm.
			if (settings != null) {
				final String timeZone = settings.getTimeZone();
				final Alarm alarm = Alarm.create(reminder, timeZone);
				// The hash key is person id plus reminder id; for person "p1" and reminder "r9",
				// getAlarmHash hashes CLAZZ + ":p1:r9".
				AlarmManager.registerAlarm(alarm, SampleReminder.class, reminder.getId(), getAlarmHash(person.getId() + ":" + String.valueOf(reminder.getId())));
			}
		}
	}

	// ------------------------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------------------------

	@Override
	public NotificationCompat.Builder builder(Context context, Alarm alarm) throws Exception {

		// Returns null when the reminder is gone, when its type is not supported, or when its
		// person is missing or deleted; otherwise returns a ready builder.
		final NotificationInfo info = getNotificationsInfo(alarm.mEntityId);
		if (info != null) {

			final NotificationCompat.Builder builder;
			final SampleReminder reminder = info.second;

			if (TrackingRegistry.getInstance().isSupported(reminder.getType())) {

				final Tracker tracker = info.first;
				final String reminderTime = reminder.getRemindAt();
				final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonLocalId());

				// Can't show a notification if the user doesn't exist anymore :-/
				if (person != null && !person.isDeleted()) {

					final String longLabel = resolveNotificationTitle(context, reminder);
					// The short label is the reminder's remind-at time, parsed and shown in 12- or
					// 24-hour form according to the device setting.
					final String smallLabel = DateUtils.get12or24Hr(context, DateUtils.parseTime(reminderTime));

					// Posts on this plugin's own channel; the false argument and null are passed
					// straight to NotificationManagerExt.
					builder = NotificationManagerExt.getInstance().createNotificationBuilder(getChannelId(), false, null);
					NotificationCompat.InboxStyle style = new NotificationCompat.InboxStyle();
					style.setBigContentTitle(longLabel);
					style.setSummaryText(smallLabel);
					// The expanded inbox view gets a bold tracker-name line only for non-anonymous
					// trackers, matching how the title hides the name.
					if (!tracker.isAnonymous()) {
						style.addLine(Html.fromHtml("<strong>" + context.getString(tracker.getNameResId()) + "</strong>"));
					}

					final Resources resources = context.getResources();
					final PendingIntent trackingPendingIntent = createTrackingIntent(context, alarm, person);

					builder.setSmallIcon(R.drawable.ic_notification_icon);
					builder.setLargeIcon(BitmapFactory.decodeResource(resources, R.drawable.ic_launcher));
					builder.setContentTitle(longLabel);
					builder.setContentText(smallLabel);
					// Maximum priority and all default signals make the reminder stand out, and
					// auto-cancel removes it once tapped.
					builder.setPriority(android.app.Notification.PRIORITY_MAX);
					builder.setContentIntent(trackingPendingIntent);
					builder.setStyle(style);
					builder.setAutoCancel(true);
					builder.setDefaults(android.app.Notification.DEFAULT_ALL);

					Intent snoozeIntent = AlertService.buildSnoozeIntent(context, alarm);
					// The snooze request code comes from the reminder's entity id and class.
					// FLAG_CANCEL_CURRENT replaces any earlier snooze PendingIntent for that
					// reminder so the fresh alarm extras are used.
					PendingIntent pendingSnoozeIntent =
							PendingIntent.getService(context, AlarmManager.calculateNotificationHashCode(alarm.mEntityId,
											SampleReminder.CLAZZ, false), snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT);

					builder.addAction(R.drawable.icon_reminder, resources.getString(R.string.module_tracking_sample_reminders_notification_snooze), pendingSnoozeIntent);
					builder.addAction(R.drawable.icon_success, resources.getString(R.string.module_tracking_sample_reminders_notification_record), trackingPendingIntent);
				}
				else {
					builder = null;
				}
			}
			else {
				builder = null;
			}

			return builder;
		}

		return null;
	}

	public int getAlarmHash(final Object entityId) {
		// Prefixes the entity id with the reminder class key before hashing, so the same id yields
		// different hashes for different entity types.
		return (SampleReminder.CLAZZ + ":" + entityId).hashCode();
	}

	@Override
	public List<LocalNotification> obtainAssociatedNotifications(Alarm alarm) {
		// A fresh empty list: this plugin ties no stored local notifications to an alarm.
		return new ArrayList<>();
	}

	@Override
	public String getChannelId() {
		return "channel_tracker_reminder";
	}

	@Override
	public boolean groupSameNotifications() {
		return false;
	}

	// ------------------------------------------------------------------------------------------
	// AlarmPlugin implementation
	// ------------------------------------------------------------------------------------------

	@Override
	public void scheduleAlarms(final Context context) throws Exception {

		final SettingsController settingsController = SettingsController.getInstance();
		// true excludes soft-deleted reminders from scheduling.
		final List<SampleReminder> reminders = getReminders(true);
		if (reminders != null) {
			for (final SampleReminder reminder : reminders) {

				final Person person = OrmLiteUtils.queryPersonById(reminder.getPersonLocalId());
				if (person != null && !person.isDeleted()) {
					// Reminders are checked per person, so one person switching tracker reminders
					// off leaves other persons' alarms scheduled.
					if (settingsController.isTrackersRemindersActivated(person.getId())) {
						setupAlarm(person, reminder);
					}
				}
			}
		}
	}

	@Override
	public void setUpcomingAlarm(final Context context) throws Exception {

		final LocalNotificationDao localNotificationDao = (LocalNotificationDao)Content.get().getBaseDao(LocalNotification.class);
		// Selects alarm-type local notifications for sample reminders that carry non-null infos.
		final List<LocalNotification> upcomingNotifications = localNotificationDao.queryBuilder()
		                                                                          .where()
		                                                                          .isNotNull("infos")
		                                                                          .and()
		                                                                          .eq("type", LocalNotification.TYPE_ALARM)
		                                                                          .and()
		                                                                          .eq("entity_type", SampleReminder.CLAZZ)
		                                                                          .query();
		// AlarmManager is only called when at least one such notification exists.
		if (upcomingNotifications != null && !upcomingNotifications.isEmpty()) {
			AlarmManager.scheduleUpcomingAlarms(context, upcomingNotifications);
		}
	}

	public void unscheduleAndUnregisterAlarms(final Context context) throws Exception {
		// false keeps deleted reminders in the list, so their alarms are unregistered too.
		unscheduleAndUnregisterAlarms(context, getReminders(false));
	}

	private List<SampleReminder> getReminders(final boolean withoutDeletedOne, final long personLocalId) throws Exception {

		final SampleReminderDao dao = (SampleReminderDao)Content.get().getBaseDao(SampleReminder.class);
		final QueryBuilder<SampleReminder, Long> builder = dao.queryBuilder();
		final Where<SampleReminder, Long> where = builder.where();
		where.isNotNull("id");
		// Deleted rows are filtered only on request, and a personLocalId of 0 skips the person
		// filter.
		if (withoutDeletedOne) {
			where.and().eq("is_deleted", false);
		}
		if (personLocalId != 0) {
			where.and().eq("person_local_id", personLocalId);
		}
		return dao.query(builder.prepare());
	}

	@Override
	public void unscheduleAndUnregisterAlarms(final Context context, final String entityId, final long personLocalId) throws Exception {
		// Unregisters the alarms of every stored reminder of the given person, deleted ones
		// included.
		unscheduleAndUnregisterAlarms(context, getReminders(false, personLocalId));
	}

	private void unscheduleAndUnregisterAlarms(final Context context, final List<SampleReminder> reminders) {
		if (CollectionKt.isPresent(reminders)) {
			for (final SampleReminder reminder : reminders) {
				// Unregisters by reminder class and reminder id, the same pair setupAlarm
				// registers with.
				AlarmManager.unregisterAlarm(context, SampleReminder.class, reminder.getId());
			}
		}
	}
}
