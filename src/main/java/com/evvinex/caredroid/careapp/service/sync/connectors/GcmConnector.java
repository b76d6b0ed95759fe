/*
 * Registers the device with GCM for the current session as a sync step. It does so only on a
 * full-strategy sync and only when Google Play Services is enabled. Any other sync returns without
 * registering, and the holder and SyncResult arguments are not used.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors;

import android.content.Context;
import android.content.SyncResult;
import android.util.Log;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.GCMController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;

public class GcmConnector extends BaseConnector {

    private static final String TAG = GcmConnector.class.getSimpleName();

    // ------------------------------------------>

    public GcmConnector() {
        super(true);
    }

    @Override
    public void sync(Context context, Content content, Session session, SyncParameters syncParameters,
            Object holder, SyncResult syncResult) throws Exception {
        Log.v(TAG, "sync()");

        // Either check failing is enough to return early, so an incremental sync never triggers
        // registration.
        if (!syncParameters.getStrategy().isFull() || !PlatformUtils.isGooglePlayServicesEnabled()) {
            return;
        }

        GCMController.getInstance().register(session);
    }
}
