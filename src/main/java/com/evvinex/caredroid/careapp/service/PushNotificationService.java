/*
 * Marks stored Notification rows as notified when started with ACTION_NOTIFY. Null intents and
 * other actions do nothing. The ORMLite UpdateBuilder issues a single UPDATE that sets notified to
 * true where it is false. SQL failures are reported through CareDroidBugReport and not rethrown,
 * so the service finishes normally either way.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class PushNotificationService extends IntentService
{

    //==============================================================================================
    // Static
    //==============================================================================================

    /** Tag. */
    public static final String TAG = PushNotificationService.class.getSimpleName();

    /** Request id. */
    public static final int REQUEST_CODE = Authorities.createRequestId(TAG, "request");

    /** Action notify. */
    public static final String ACTION_NOTIFY = Authorities.createAction("mark_notify");

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public PushNotificationService()
    {
        super(TAG);
    }

    //==============================================================================================
    // Service
    //==============================================================================================

    @Override
    public void onHandleIntent(final Intent intent)
    {
        // A null intent maps to an empty action, which never equals ACTION_NOTIFY.
        final String action = intent != null ? intent.getAction() : "";
        if (ACTION_NOTIFY.equals(action))
        {
            try
            {
                final NotificationDao notificationDao = (NotificationDao) Content.get().getBaseDao(Notification.class);
                final UpdateBuilder<Notification, Long> updater = notificationDao.updateBuilder();
                updater.updateColumnValue("notified", true);
                // Restricting to rows still false leaves rows that were already notified
                // untouched. When no row matches, the update changes nothing.
                final Where<Notification, Long> where = updater.where();
                where.eq("notified", false);
                updater.update();
            }
            catch (final SQLException e)
            {
                // Reporting instead of rethrowing means a failed update leaves the rows unmarked
                // until the next ACTION_NOTIFY.
                CareDroidBugReport.report("Failed to mark all notifications as notified", e);
            }
        }
    }

}
