/*
 * Logs the user out on a background thread. actionLogout puts the logout command into an intent
 * for this IntentService and starts it through ContextUtils. onHandleIntent then enters the
 * foreground via NotificationManagerExt, calls SessionApi.unauthenticate when the command matches,
 * and leaves the foreground again. Any other command value only enters and leaves the foreground.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.utils.ContextUtils;

public class UnauthenticationService extends IntentService
{

    //==============================================================================================
    // Static
    //==============================================================================================

    /** Tag. */
    public static final String TAG = UnauthenticationService.class.getSimpleName();

    /** Command extra key. */
    public static final String EXTRA_COMMAND = Authorities.createExtraConst("command");

    /** Logout command. */
    private static final int COMMAND_LOGOUT = 1;

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public UnauthenticationService()
    {
        super(TAG);
    }

    //==============================================================================================
    // Action
    //==============================================================================================

    /**
     * Action for logging out.
     *
     * @param context
     */
    public static void actionLogout(final Context context)
    {
        final Intent intent = new Intent(context, UnauthenticationService.class);
        intent.putExtra(EXTRA_COMMAND, COMMAND_LOGOUT);
        ContextUtils.startService(context, intent);

    }

    //==============================================================================================
    // IntentService
    //==============================================================================================

    @Override
    public void onHandleIntent(final Intent intent)
    {
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
        // A missing extra yields -1, which matches no command, so nothing beyond the foreground
        // start and stop happens.
        final int command = intent.getIntExtra(EXTRA_COMMAND, -1);
        if (command == COMMAND_LOGOUT)
        {
            // Runs on the service's worker thread, between the foreground start and stop.
            SessionApi.unauthenticate(this, "UnauthenticationService");
        }
        NotificationManagerExt.getInstance().stopForeground(this);
    }

}
