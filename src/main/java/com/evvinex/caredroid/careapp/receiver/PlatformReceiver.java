package com.evvinex.caredroid.careapp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evvinex.caredroid.careapp.service.PlatformReceiverProcessorService;

/**
 * Broadcast receiver for the platform.
 * <p/>
 * The processing of each received intent is delegated to {@link PlatformReceiverProcessorService}.
 */
public class PlatformReceiver extends BroadcastReceiver {

    // C L A S S    M E M B E R S

    /**
     * Class logger
     */
    public static final String TAG = PlatformReceiver.class.getSimpleName();

    // C L A S S   M E T H O D S

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ignore "sticky" broadcasts replayed at registration
        if (!isInitialStickyBroadcast()) {
            // Every non-sticky intent is handed over unchanged, whatever its action.
            PlatformReceiverProcessorService.processBroadcastIntent(context, intent);
        }
    }

}
