/*
 * Marks notifications as read in the database on a background thread, then informs a listener and
 * observers of the notifications URI. Given an id, it sets notified and confirmed on that row;
 * with no arguments, it sets them on every row. It then compares the largest seq among confirmed
 * rows with the value stored in the Settings row whose id is singleton. When MathUtils.max of the
 * two differs from the stored value, it saves the new value and starts a partial sync. The
 * listener is held through a WeakReference, so the task does not keep it alive.
 */
package com.evvinex.caredroid.careapp.ui.notifications;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsFragment;
import com.evvinex.caredroid.careapp.utils.MathUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncContextTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class MarkNotificationReadTask extends AsyncContextTask<String, Void, Void> {

    public interface Listener {

        public void onNotificationsMarkedAsRead();
    }

    private final WeakReference<Listener> mListenerRef;

    public MarkNotificationReadTask(final Context context, final Listener listener) {
        super(context);
        this.mListenerRef = new WeakReference<Listener>(listener);
    }

    @Override
    protected Void doInBackground(final String... notificationIds) {
        String notificationId = null;
        // Only the first id is used; any further ids are ignored.
        if (notificationIds.length > 0) {
            notificationId = notificationIds[0];
        }
        try {
            final Content content = Content.get();
            // notifications
            final NotificationDao dao = (NotificationDao) content.getSyncableDao(Notification.class);
            final UpdateBuilder<Notification, Long> updateBuilder = dao.updateBuilder();
            updateBuilder.updateColumnValue("notified", true);
            updateBuilder.updateColumnValue("confirmed", true);
            // Without a where clause, the update applies to every notification row.
            if (notificationId != null) {
                updateBuilder.where().eq("id", notificationId);
            }
            updateBuilder.update();
            // settings
            final SettingsDao settingsDao = (SettingsDao) content.getSyncableDao(Settings.class, true);
            final Settings settings = settingsDao.queryBuilder().where().eq("id", "singleton").queryForFirst();
            if (settings != null) {
                final QueryBuilder<Notification, Long> queryBuilder = dao.queryBuilder();
                // Reads the largest seq among confirmed rows as a raw string, taking the first
                // column of the first result row.
                queryBuilder.selectRaw("MAX(seq)");
                queryBuilder.where().eq("confirmed", true);
                final String[] values = queryBuilder.queryRawFirst();
                final String highestNotificationSeq = values[0];
                final String currentHighestNotificationSead = settings.getHighestNotificationSeqRead();
                final String newHighestNotificationRead = MathUtils.max(highestNotificationSeq, currentHighestNotificationSead);
                // Settings are written and a sync started only when the value changes, so running
                // the task again over already-read notifications starts no sync.
                if (!TextUtils.equals(currentHighestNotificationSead, newHighestNotificationRead)) {
                    settings.setHighestNotificationSeqRead(newHighestNotificationRead);
                    settingsDao.update(settings);
                    final Context context = getContext();
                    // The context may no longer be available; then the new value is still saved,
                    // but no sync starts.
                    if (context != null) {
                        SyncService.syncPartialForPerson(context, -1L, new Integer[] { Integer.valueOf(11) });
                    }
                }
            }
            // Content observers are told of changes even when the settings value did not change.
            content.getSyncableDao(Notification.class, true).notifyContentChanges();
        } catch (final SQLException exception) {
            String message = "Error while trying to perform action for all notifications";
            if (notificationId != null) {
                message = "Error while trying to mark notification read: " + notificationId;
            }
            // The SQLException is logged and not rethrown, so onPostExecute still runs and the
            // listener is told even after a failed update.
            CareDroidBugReport.logException(NotificationsFragment.TAG, message, exception);
        }
        return null;
    }

    @Override
    protected void onPostExecute(final Void result) {
        final Listener listener = this.mListenerRef.get();
        if (listener != null) {
            listener.onNotificationsMarkedAsRead();
        }
        final Context context = getContext();
        if (context != null) {
            NotificationsAdapter.notifyNotificationsChanges(context);
        }
    }
}
