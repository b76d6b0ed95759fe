/*
 * Runs system broadcasts off the main thread. processBroadcastIntent wraps a received broadcast
 * inside an intent for this IntentService, and onHandleIntent unwraps it on the worker thread and
 * dispatches on the inner action to storage, alert, time zone and network updates. Each handled
 * broadcast sits between startForegroundIfNeeded and stopForeground on NotificationManagerExt. The
 * offset between wall-clock time and elapsed realtime is saved in DebugPrefs under
 * TIME_CURRENT_VS_ELAPSED after boot, after time zone changes and after accepted time changes. The
 * time-change branch reads that offset back to decide whether a change is large enough to act on.
 */
package com.evvinex.caredroid.careapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.DebugPrefs;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.StorageController;
import com.evvinex.caredroid.careapp.service.notification.AlertManager;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.evvinex.caredroid.careapp.ui.modules.calendar.CalendarUtils;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingUtils;
import com.evvinex.caredroid.careapp.utils.ContextUtils;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.SettingsUtils;

import java.util.concurrent.TimeUnit;

public class PlatformReceiverProcessorService extends IntentService
{

    //==============================================================================================
    // Static
    //==============================================================================================

    /** Tag. */
    public static final String TAG = PlatformReceiverProcessorService.class.getSimpleName();

    /** Threshold for a difference between elapsed and real time on devices running anything below than Marshmallow. */
    public static final long TIME_SET_THRESHOLD = TimeUnit.SECONDS.toMillis(90);

    /** Action for broadcast processing. */
    public static final String ACTION_BROADCAST = Authorities.createAction("broadcast");

    //==============================================================================================
    // Constructor
    //==============================================================================================

    public PlatformReceiverProcessorService()
    {
        super(PlatformReceiverProcessorService.class.getName());
        // With redelivery on, the system restarts the service and redelivers the last intent if
        // the process dies before onHandleIntent returns.
        setIntentRedelivery(true);
    }

    //==============================================================================================
    // Service
    //==============================================================================================

    /**
     * Process positively a given intent as broadcast.
     *
     * @param context
     */
    public static void processBroadcastIntent(final Context context, final Intent intent)
    {
        final Intent serviceIntent = new Intent(context, PlatformReceiverProcessorService.class);
        serviceIntent.setAction(ACTION_BROADCAST);
        // The original broadcast travels as a parcelable extra under this key, and onHandleIntent
        // reads it back by the same key.
        serviceIntent.putExtra("android.intent.extra.INTENT", intent);
        ContextUtils.startService(context, serviceIntent);
    }

    @Override
    public void onHandleIntent(final Intent intent)
    {
        String action = null;
        if (intent != null)
        {
            action = intent.getAction();
        }
        // A null intent or an empty action does nothing, and the service does not enter the
        // foreground.
        if (!TextUtils.isEmpty(action))
        {
            if (ACTION_BROADCAST.equals(action))
            {
                final Intent broadcast = intent.getParcelableExtra("android.intent.extra.INTENT");
                final String expandedAction = broadcast.getAction();
                // Foreground is entered before the dispatch and left after whichever branch ran.
                // If a branch throws, the stopForeground call below is not reached.
                NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);
                if (Intent.ACTION_DEVICE_STORAGE_LOW.equals(expandedAction))
                {
                    // This reads the static controller instance; a null instance makes the branch
                    // throw instead of skipping the update. true marks storage as low, and the OK
                    // branch below passes false.
                    final StorageController storageController = StorageController.sInstance;
                    if (storageController != null)
                    {
                        storageController.update(true);
                    }
                    else throw new IllegalStateException("Network controller instance invalid");
                }
                else if (Intent.ACTION_DEVICE_STORAGE_OK.equals(expandedAction))
                {
                    final StorageController storageController = StorageController.sInstance;
                    if (storageController != null)
                    {
                        storageController.update(false);
                    }
                    else throw new IllegalStateException("Network controller instance invalid");
                }
                else if (Intent.ACTION_BOOT_COMPLETED.equals(expandedAction))
                {
                    // Elapsed realtime restarts from zero at boot, so the offset is saved again
                    // before the alerts are scheduled.
                    saveElapsedTimeDifference();
                    AlertManager.get().schedule();
                }
                else if (Intent.ACTION_TIMEZONE_CHANGED.equals(expandedAction))
                {
                    saveElapsedTimeDifference();
                    SettingsUtils.updateTimeZone();
                    CalendarUtils.updateTimeZone();
                    TrackingUtils.updateTimeZone();
                    AlertManager.get().unscheduleAndSchedule();
                    // Increments a running count of time zone changes, starting from whatever
                    // count DebugPrefs already holds.
                    DebugPrefs prefs = DebugPrefs.get();
                    prefs.getEditor().putInt("TIMEZONE_CHANGED", prefs.getInt("TIMEZONE_CHANGED") + 1).apply();
                }
                else if (Intent.ACTION_TIME_CHANGED.equals(expandedAction))
                {
                    boolean save = true;
                    // Example: saved offset 1,000,000 ms, current offset 1,050,000 ms, so the
                    // difference is 50,000 ms. That is below 90,000, so save becomes false and
                    // neither the baseline nor the alerts change. On Marshmallow or later, or with
                    // network time off, save stays true.
                    if (!PlatformUtils.hasMarshmallow() && PlatformUtils.isNetworkTimeEnabled(getApplicationContext()))
                    {
                        // Skip time changes below the threshold when network time is enabled on pre-Marshmallow devices.
                        final DebugPrefs debugPrefs = DebugPrefs.get();
                        final long initialCurrentTimeMinusElapsed = debugPrefs.getLong("TIME_CURRENT_VS_ELAPSED");
                        final long currentTimeMinusElapsed = System.currentTimeMillis() - SystemClock.elapsedRealtime();
                        // The absolute value makes a clock moved backward count the same as one
                        // moved forward.
                        final long difference = Math.abs(initialCurrentTimeMinusElapsed - currentTimeMinusElapsed);
                        String.format("The difference after the time change is: %d millis - %d min, %d sec", difference,
                                TimeUnit.MILLISECONDS.toMinutes(difference),
                                TimeUnit.MILLISECONDS.toSeconds(difference) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(difference)));
                        save = difference >= TIME_SET_THRESHOLD;
                    }
                    // An accepted change also replaces the saved baseline, so the next comparison
                    // measures from the new offset.
                    if (save)
                    {
                        saveElapsedTimeDifference();
                        AlertManager.get().unscheduleAndSchedule();
                        DebugPrefs prefs = DebugPrefs.get();
                        prefs.getEditor().putInt("TIME_CHANGED", prefs.getInt("TIME_CHANGED") + 1).apply();
                    }
                }
                else if (Intent.ACTION_LOCALE_CHANGED.equals(expandedAction))
                {
                    // A locale change only reschedules alerts and touches no saved time values.
                    AlertManager.get().unscheduleAndSchedule();
                }
                else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(expandedAction))
                {
                    NetworkController.getInstance().update();
                }
                NotificationManagerExt.getInstance().stopForeground(this);
            }
        }
    }

    /**
     * Save the time difference between {@link System#currentTimeMillis()} and {@link SystemClock#elapsedRealtime()}
     */
    public final void saveElapsedTimeDifference()
    {
        // Wall time minus milliseconds since boot stays constant while nobody adjusts the clock. A
        // change in this value therefore measures how far the wall clock was moved.
        final long difference = System.currentTimeMillis() - SystemClock.elapsedRealtime();
        DebugPrefs.get().getEditor().putLong("TIME_CURRENT_VS_ELAPSED", difference).apply();
    }

}
