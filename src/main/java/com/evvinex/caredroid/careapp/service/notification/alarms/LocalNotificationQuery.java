/*
 * Wraps ORMLite queries on LocalNotification rows and fetches the DAO from Content on each call.
 * Single rows are found by entity type (the reminder class's canonical name) plus entity id. Lists
 * are found by notification type, skipping rows whose "infos" column is null. updateNotification
 * finds the row by local id, recomputes the alarm's request code from that row and stores the
 * serialized alarm in it. Every SQLException is reported through CareDroidBugReport and swallowed,
 * so callers see null or false rather than an exception.
 */
package com.evvinex.caredroid.careapp.service.notification.alarms;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.LocalNotificationDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

/**
 * Class providing a set of operations and queries for the {@link LocalNotification} objects.
 */
public class LocalNotificationQuery {

    /**
     * Set of queries that return a single {@link LocalNotification}
     */

    public static LocalNotification getNotification(final Class<? extends Reminder> clazz, final String id) {
        LocalNotification notification = null;

        try {
            // queryForFirst keeps only the first match, so any duplicate rows for the same entity
            // are ignored. A null result can mean either no match or a failed query.
            notification = queryBuilder().where()
                    .eq("entity_type", clazz.getCanonicalName())
                    .and()
                    .eq("entity_id", id)
                    .queryForFirst();
        } catch (final SQLException ex) {
            CareDroidBugReport.report("Failed to query DB", ex);
        }

        return notification;
    }

    /**
     * Set of queries that return a list of {@link LocalNotification} objects
     */

    public static List<LocalNotification> getNotifications(final int notificationType) {
        // Stays null if the query throws, so callers must handle null as well as an empty list.
        List<LocalNotification> notifications = null;
        try {
            // Rows with null infos are excluded, so a row that was created but never updated with
            // a serialized alarm is not returned.
            notifications = queryBuilder().where()
                    .isNotNull("infos")
                    .and()
                    .eq("type", notificationType)
                    .query();
        } catch (final SQLException ex) {
            CareDroidBugReport.report("Failed to query DB", ex);
        }
        return notifications;
    }

    public static QueryBuilder<LocalNotification, Long> queryBuilder() {
        return ((LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class)).queryBuilder();
    }

    /**
     * Set of queries for modifying existing static data or removing them
     */

    public static boolean deleteNotification(final LocalNotification notification) {
        boolean isSuccess = false;
        final LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        try {
            // delete returns the number of rows removed, so zero, for a row already gone, yields
            // false.
            isSuccess = dao.delete(notification) > 0;
        } catch (final SQLException ex) {
            CareDroidBugReport.report("Failed to query DB", ex);
        }
        return isSuccess;
    }

    public static void deleteAllNotifications() {
        final LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
        try {
            final DeleteBuilder<LocalNotification, Long> deleteBuilder =
                    dao.deleteBuilder();
            // Only alarm-type rows are deleted; notifications of other types are kept.
            deleteBuilder.where().eq("type", LocalNotification.TYPE_ALARM);
            dao.delete(deleteBuilder.prepare());
        } catch (final SQLException ex) {
            CareDroidBugReport.report("Failed to delete all notifications from db.", ex);
        }
    }

    /**
     * Update alarm in {@link LocalNotification} object and trigger request code as well (ensuring uniqueness).
     *
     * @param alarm the modified alarm passed in by consumer.
     */
    public static boolean updateNotification(final Alarm alarm) {
        boolean isSuccess = false;
        LocalNotification existingNotification = null;

        try {
            existingNotification = queryBuilder().where()
                    .eq("_id", alarm.mId)
                    .and()
                    .eq("type", LocalNotification.TYPE_ALARM)
                    .queryForFirst();
        } catch (final SQLException ex) {
            CareDroidBugReport.report("Failed to query DB", ex);
        }

        if (existingNotification != null) {
            // The code is recomputed from the stored entity fields and the current snooze flag, so
            // snoozed and unsnoozed alarms of one entity get different request codes. This must
            // happen before serialize so the stored info carries the new code.
            alarm.mRequestCode = AlarmManager.calculateNotificationHashCode(existingNotification,
                    alarm.mIsSnoozed);
            existingNotification.setInfo(alarm.serialize());
            final LocalNotificationDao dao = (LocalNotificationDao) Content.get().getBaseDao(LocalNotification.class);
            try {
                isSuccess = dao.update(existingNotification) > 0;
            } catch (final SQLException ex) {
                CareDroidBugReport.report("Failed to query DB", ex);
            }
        } else {
            // When no row matches, nothing is written and the method returns false.
            Jalvibex.log("updateNotification failed to find an existing local notification for the specified alarm.",
                    JalvibexLogLevel.Debug);
        }

        return isSuccess;
    }
}
