/*
 * Flags notifications as read in the background and then tells a listener. Given one notification
 * id it confirms that row, given none it confirms every row, and in both cases every row is marked
 * notified. It then raises the stored highest-read sequence in the singleton Settings row when the
 * confirmed rows reach past it, requests a partial sync only if that value changed, and signals
 * content observers so the new flags can be reloaded. onPostExecute calls the listener afterwards,
 * even when a database error was reported.
 */
package com.evvinex.caredroid.careapp.ui.modules.notifications;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.utils.task.AsyncContextTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.lang.ref.WeakReference;
import java.sql.SQLException;

public class MarkNotificationReadTask extends AsyncContextTask<String, Void, Void> {

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Nested
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public interface Listener {

        ////////////////////////////////////////////////////////////////////////////////////////////
        //region Methods
        ////////////////////////////////////////////////////////////////////////////////////////////

        void onNotificationsMarkedAsRead();

        //endregion
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Variables
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @NonNull
    public final WeakReference<Listener> mListenerRef;

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region Constructors
    ////////////////////////////////////////////////////////////////////////////////////////////////

    public MarkNotificationReadTask(@NonNull Context context, @Nullable Listener listener) {
        super(context);
        // Held weakly so a pending task does not keep a finished fragment alive; a null listener
        // simply means no callback.
        mListenerRef = new WeakReference<>(listener);
    }

    //endregion

    ////////////////////////////////////////////////////////////////////////////////////////////////
    //region AsyncTask
    ////////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public Void doInBackground(String... params) {
        // Calling execute() with no arguments yields an empty array, so the uid is null and the
        // task acts on all notifications.
        final String notificationUid = params.length > 0 ? params[0] : null;
        try {
            final Content content = Content.get();
            final NotificationDao notificationDao = content.getBaseDao(Notification.class);
            final UpdateBuilder<Notification, Long> updateBuilder = notificationDao.updateBuilder();

            // Mark every notification as notified.
            updateBuilder.updateColumnValue("notified", true);
            // No where clause is set yet, so this update touches every row.
            updateBuilder.update();

            // Then mark the given notification, or all of them when none is given, as confirmed.
            updateBuilder.updateColumnValue("confirmed", true);

            if (notificationUid != null) {
                updateBuilder.where().eq("id", notificationUid);
            }

            // The builder still carries notified=true, so this second update sets both columns on
            // the chosen rows.
            updateBuilder.update();

            //Update the highest notification seq seen if needed
            final SettingsDao settingsDao = content.getSyncableDao(Settings.class, true);

            Settings settings = settingsDao.queryBuilder().where()
                .eq("id", "singleton")
                .queryForFirst();

            if (settings != null) {

                // Get highest notification seq seen from local table
                QueryBuilder<Notification, Long> seqQueryBuilder = notificationDao.queryBuilder();
                seqQueryBuilder.selectRaw("MAX(seq)");
                seqQueryBuilder.where().eq("confirmed", true);
                // The maximum comes back as text, and as null when no row is confirmed.
                String testSeq = seqQueryBuilder.queryRawFirst()[0];

                // Ensure that the new value will be HIGHER than the current value.
                String currentHighSeq = settings.getHighestNotificationSeqRead();
                // The stored value only moves up, compared as strings: with "5" stored, a maximum
                // of "7" is kept, while "3" or no maximum falls back to "5" and leaves nothing to
                // write. With nothing stored, any maximum is taken.
                if (testSeq == null || ((currentHighSeq != null) && testSeq.compareTo(currentHighSeq) <= 0)) {
                    testSeq = currentHighSeq;
                }

                // Only a changed value is saved and synced; if the context is gone by now the save
                // still happens but the sync request is skipped.
                if (!TextUtils.equals(currentHighSeq, testSeq)) {
                    settings.setHighestNotificationSeqRead(testSeq);
                    settingsDao.update(settings);

                    final Context context = getContext();
                    if (context != null) {
                        SyncService.syncPartialForPerson(context, -1L, 11);
                    }
                }
            }

            // Signalled on every pass that reaches here, whether or not the settings changed, so
            // observers of notification data can reload the new read flags.
            content.getSyncableDao(Notification.class, true).notifyContentChanges();

        } catch (SQLException e) {
            String msg = notificationUid != null
                ? "Error while trying to mark notification read: " + notificationUid
                : "Error while trying to perform action for all notifications";
            CareDroidBugReport.report(msg, e);
        }
        return null;
    }

    @Override
    public void onPostExecute(Void result) {
        // Runs after doInBackground returns, including after a caught SQLException, so the
        // listener cannot tell success from failure.
        final Listener listener = mListenerRef.get();
        if (listener != null) {
            listener.onNotificationsMarkedAsRead();
        }
    }

    //endregion
}
