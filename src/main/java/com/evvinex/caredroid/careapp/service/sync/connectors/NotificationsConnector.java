/*
 * Fetches notifications from the server in one pass, framing the fetch with start, finish or
 * failed events on the event bus. While the fetch runs, the rest_processing column is set to true
 * on the notification rows, and it is reset in a finally block so it returns to false on success
 * and on failure alike.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.NotificationsSyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.NotificationApi;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseModuleConnector;
import com.j256.ormlite.stmt.UpdateBuilder;

public class NotificationsConnector extends BaseConnector {

    /**
     * API used by sync to download notifications for the session.
     */
    public NotificationApi mApi = new NotificationApi();

    public NotificationsConnector() {
        super(true);
    }

    @Override
    public void sync(final Context context,
                     final Content content, final Session session, final SyncParameters parameters,
                     final Object extra, final SyncResult syncResult) throws Exception {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "NotificationsConnector:sync()");
        }
        // The update builder has no where clause, so each update below sets rest_processing on
        // every notification row. The same builder is reused for the reset in finally.
        final UpdateBuilder updater = content.getBaseDao(Notification.class).updateBuilder();
        try {
            // Notify notification sync has started
            updater.reset();
            // The processing flag is written before the start event is posted, so listeners
            // reacting to the event already see it set.
            updater.updateColumnValue("rest_processing", true);
            content.getBaseDao(Notification.class).update(updater.prepare());
            EventProvider.BUS.post(NotificationsSyncEvent.start());

            // The finish event is posted only if this call returns without throwing.
            mApi.get(session);

            // Notify notification sync has finished
            EventProvider.BUS.post(NotificationsSyncEvent.finish());
        } catch (Exception ex) {
            // Notify notification sync has failed
            EventProvider.BUS.post(NotificationsSyncEvent.failed(new CareAppException("Error while synchronizing notifications.", ex)));

            // Manage any exception
            BaseModuleConnector.Companion.debugSyncException(ex);
            // Errors are handed to manageException together with syncResult after the failed event
            // has been posted; the flag is still cleared in finally.
            CareAppException.manageException(context, "NotificationsConnector",
                    "Error while synchronizing notifications.", ex, syncResult);
        } finally {
            // Clear the processing flag
            updater.reset();
            // reset() discards the earlier column change so this update writes only the false
            // value.
            updater.updateColumnValue("rest_processing", false);
            content.getBaseDao(Notification.class).update(updater.prepare());
        }
    }
}
