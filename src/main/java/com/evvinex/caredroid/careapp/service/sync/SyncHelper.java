package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;
import com.evvinex.caredroid.careapp.model.base.SyncMarkers;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.sync.connectors.base.BaseConnector;

import java.util.LinkedHashMap;

/**
 * Helper to run synchronisation process.
 */
public abstract class SyncHelper {

    /**
     * LinkedHashMap keeps connectors in insertion order, so they are iterated in the order they
     * were added.
     */
    public static final class SyncConnectors extends LinkedHashMap<Integer, BaseConnector> {}

    /** Synchronization lock. */
    public static final Object sLock = new Object();

    public SyncAdapter.EnforceState mEnforceState = SyncAdapter.EnforceState.ENFORCE_NO_STATE;

    public abstract void cancel() throws Exception;

    /**
     * Get the current synchronization marker associated to the account.
     * 
     * @param context The context used to retrieve the account.
     * @return The synchronization marker.
     */
    public static SyncMarkers getSyncMarkers(Context context) throws Exception {
        synchronized (sLock) {
            // Returns empty markers, never null, when there is no account or no stored value.
            SyncMarkers markers = new SyncMarkers();
            Account account = AccountServiceHelper.getAccount(context);
            if (account != null) {
                AccountManager manager = AccountManager.get(context);
                String markersString = manager.getUserData(account, CareDroidAuthorities.ACCOUNT_SYNC_MARKER_KEY);
                if (!TextUtils.isEmpty(markersString)) {
                    markers = SyncMarkers.deserialize(markersString);
                }
            }
            return markers;
        }
    }

    /**
     * Checks if needs to do an immediate full sync for a specific patient.
     * 
     * @param context The context used for retrieving account.
     * @param strategy The strategy of the synchronization.
     * @param uid The uid of the patient to check.
     * @return True if needs fullsync for the person, false otherwise.
     */
    public static boolean needFullSyncForPerson(Context context, SyncParameters.Strategy strategy, long uid) throws Exception {
        SyncMarkers markers = null;

        // Any strategy other than FULL_FOR_PERSON_IF_NEEDED always needs the full sync.
        boolean needSync = true;
        // Skip the full sync if one was done for the person within the last hour
        if (strategy == SyncParameters.Strategy.FULL_FOR_PERSON_IF_NEEDED) {
            markers = getSyncMarkers(context);
            if (markers != null) {
                long now = System.currentTimeMillis();
                long lastPersonSync = markers.getLastFullSyncForPerson(uid);

                // A marker of 0 or less means the person was never fully synced, so needSync stays
                // true.
                if (lastPersonSync > 0) {
                    long delta = (now - lastPersonSync) / 1000;
                    // Example: last person sync 30 minutes ago gives 1800 s, which is below 3600,
                    // so no sync.
                    needSync = delta >= 3600;
                }
            }
        }
        if (needSync) {
            Log.isLoggable("CZSync", Log.DEBUG);
        } else {
            Log.isLoggable("CZSync", Log.DEBUG);
        }

        if (Log.isLoggable("CZSync", Log.VERBOSE)) {
            Log.d("CZSync", "Synchronization markers: " + markers);
        }

        return needSync;
    }

    public abstract void start() throws Exception;

    /**
     * Manually change the synchronization marker associated to the account.
     * 
     * @param context The context used to retrieve the account.
     * @param markers The new value for the marker.
     */
    public static void updateSyncMarkers(Context context, SyncMarkers markers) throws Exception {
        Account account = AccountServiceHelper.getAccount(context);
        // With no account the markers are not saved.
        if (account != null) {
            AccountManager manager = AccountManager.get(context);
            manager.setUserData(account, CareDroidAuthorities.ACCOUNT_SYNC_MARKER_KEY, markers.serialize());
        }
    }
}
