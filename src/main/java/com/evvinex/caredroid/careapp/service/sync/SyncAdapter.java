package com.evvinex.caredroid.careapp.service.sync;

import android.accounts.Account;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.UserTransitionStatus;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.UserTransitionStatusApi;
import com.evvinex.caredroid.careapp.utils.RunnableExt;

import java.sql.SQLException;

/**
 * Sync adapter that runs a main sync pass, then drains any parameters queued while it ran, holding
 * the session lock for the whole run and posting start, finish or failed events.
 */
public class SyncAdapter extends AbstractThreadedSyncAdapter implements SessionController.Callback {

    public static final String TAG = SyncAdapter.class.getSimpleName();

    /**
     * Guards mIsSyncing and the swap of the running sync for enforceState; mSyncRunnable is read
     * without it in the cancel paths, which copy it to a local first.
     */
    public static final Object sLock = new Object();
    /**
     * Guards mSyncQueue for queue, poll and clear; the isEmpty check in the drain loop runs
     * outside it, so poll may still return null.
     */
    public static final Object sQueueLock = new Object();

    public enum EnforceState {
        ENFORCE_LOG_OUT, ENFORCE_NO_STATE
    }

    // Object attributes
    public boolean mIsSyncing = false;

    public Sync mSyncRunnable;
    public SyncQueue mSyncQueue = new SyncQueue();

    public SyncAdapter(Context context, boolean autoInitialize) {
        super(context, autoInitialize);
        // Registers for session events so a logout start cancels the running sync.
        SessionController.getInstance().mSessionCallbacks.add(this);
    }

    /**
     * Force the enforced state of a running sync.
     * 
     * @param type The state to enforce on the running sync.
     */
    public void enforceState(final EnforceState type) {
        // If no sync is running the request is dropped, not kept for the next sync.
        synchronized (sLock) {
            if (mSyncRunnable != null) {
                mSyncRunnable.mHelper.mEnforceState = type;
            }
        }
    }

    /**
     * @return the settings of the authenticated user or null.
     * @throws java.sql.SQLException
     */
    public final Settings getAccountSettings() throws SQLException {
        // Settings are stored as a single row with id "singleton"; returns null when that row does
        // not exist yet.
        return Content.get().getBaseDao(Settings.class).queryBuilder().where()
                .eq("id", "singleton").queryForFirst();
    }

    public boolean isSyncing() {
        synchronized (sLock) {
            return mIsSyncing;
        }
    }

    /**
     * An exception occurred during an upgrade, need to cancel the running sync.
     * 
     * @param exception The exception that occured.
     */
    @Override
    public void onDatabaseUpgradeFailed(CareDroidException exception) {
        // Cancels like a system cancel, which also clears the queued syncs.
        onSyncCanceled();
    }

    @Override
    public void onPerformSync(Account account, Bundle extras, String authority, ContentProviderClient provider, SyncResult result) {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "onPerformSync()");
        }

        final SessionController session = SessionController.getInstance();

        // trigger db upgrade if needed so we can learn if it will fail
        EvviNexDatabaseHelper.getInstance(getContext()).startDatabaseUpgradeIfNeeded();
        // Read before locking the session so a failed upgrade forces a full sync below even when
        // background sync is disabled.
        final boolean isFailedDbUpgrade = session.isDatabaseUpgradeFailure();

        // Returning here leaves mIsSyncing untouched and posts no sync event, since the finally
        // block is never reached.
        if (!session.lockSession("SyncAdapter")) {
            if (Log.isLoggable("CZSync", Log.DEBUG)) {
                Log.d("CZSync", "No valid session");
            }
            return;
        }

        try {
            // Returns inside the try, so the finally still unlocks the session.
            if (session.mIsLoggingOut) {
                Log.w(TAG, "Log out in pending... just go out");
                return;
            }

            boolean isSessionActive = session.isSessionActive();
            boolean isSessionInvalid = session.isSessionInvalid();
            boolean isSessionChanged = session.isSessionChanged();

            if (!isSessionActive || isSessionInvalid || isSessionChanged) {
                return;
            }

            // We try to get the sync parameters
            SyncParameters parameters;

            // A failed upgrade overrides any parameters passed in the extras.
            if (isFailedDbUpgrade) {
                parameters = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
            } else if (extras != null && extras.containsKey(SyncService.KEY_SYNC_PARAMETERS)) {
                String params = extras.getString(SyncService.KEY_SYNC_PARAMETERS);
                if (params != null) {
                    parameters = SyncParameters.deserialize(params);
                } else {
                    // A present key with a null value falls back to the same full system sync as a
                    // missing key.
                    parameters = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
                }
            } else {
                parameters = new SyncParameters(SyncParameters.Strategy.FULL_BY_SYSTEM);
            }


            // Is this a full sync triggered by the system and we don't allow
            if (parameters.getStrategy() == SyncParameters.Strategy.FULL_BY_SYSTEM && !allowBackgroundSync(getContext())) {
                // A failed database upgrade still needs the sync
                if (!isFailedDbUpgrade) {
                    return;
                }
            }

            // Here we can do the sync

            synchronized (sLock) {
                mIsSyncing = true;
            }

            // Notify the system that we start
            EventProvider.BUS.post(SyncEvent.start());

            // Kept in a field so onSyncCanceled and onSessionLogoutStarted can cancel it from
            // another thread.
            mSyncRunnable = new Sync(getContext(), session, parameters, result);
            mSyncRunnable.mHelper.start();

            // The upgrade has been reconciled with the server
            // Mark the upgrade as done to avoid using intermediate data during next upgrade
            if (!((SyncHelperMain) mSyncRunnable.mHelper).mCancelled && isFailedDbUpgrade) {
                session.onDatabaseUpgradeReconciled();
            }

            // Parameters queued while a pass runs are picked up here, so a sync requested mid-run
            // needs no second onPerformSync call.
            while (!mSyncQueue.isEmpty()) {
                SyncParameters queuedParameters = null;
                synchronized (sQueueLock) {
                    queuedParameters = mSyncQueue.poll();
                }
                if (queuedParameters != null) {
                    mSyncRunnable = new Sync(getContext(), session, queuedParameters, result);
                    mSyncRunnable.mHelper.start();
                }
            }

            EventProvider.BUS.post(SyncEvent.finish());

        } catch (Exception exception) {
            // Any failure, including one from a queued pass, ends the whole run; later queued
            // entries stay in the queue.
            CareAppException.manageException(getContext(), TAG, "Failed to sync", exception, result);
            EventProvider.BUS.post(SyncEvent.failed(new CareDroidException(exception)));

        } finally {
            synchronized (sLock) {
                // Always cleared and the session unlocked, even on early return or exception.
                mIsSyncing = false;
            }
            session.unlockSession();
        }
    }

    @Override
    public void onSessionInvalidated(CareDroidException exception) {
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
    }

    @Override
    public void onSessionLoginFinished() {
    }

    @Override
    public void onSessionLoginStarted() {
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
    }

    @Override
    public void onSessionLogoutFinished() {
    }

    @Override
    public void onSessionLogoutStarted() {
        // Local copy so a concurrent replacement of the field cannot cause a null dereference
        // between the check and the cancel.
        final Sync syncRunnable = mSyncRunnable;
        if (syncRunnable != null) {
            try {
                // We cancel the runnable
                syncRunnable.mHelper.cancel();
                // As in onSyncCanceled, the queue is cleared, so no queued pass starts once the
                // current one stops.
                EventProvider.BUS.post(SyncEvent.cancelled(EnforceState.ENFORCE_NO_STATE));
                synchronized (sQueueLock) {
                    mSyncQueue.clear();
                }
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void onSyncCanceled() {
        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", "onSyncCanceled()");
        }

        final Sync syncRunnable = mSyncRunnable;
        if (syncRunnable != null) {
            try {
                // We cancel the runnable
                syncRunnable.mHelper.cancel();
                EventProvider.BUS.post(SyncEvent.cancelled(EnforceState.ENFORCE_NO_STATE));

                // The sync is canceled, we remove all runnables from the queue
                synchronized (sQueueLock) {
                    // Cleared only when a sync was running; with no current sync the queue stays.
                    mSyncQueue.clear();
                }

            } catch (Exception exception) {
                // Report the error
                CareDroidBugReport.report("Didn't update the markers while cancelling", exception);
            }
        }

        super.onSyncCanceled();
    }

    /**
     * Decides whether a full system sync may run. A period below zero means manual only. Zero
     * defaults to 3600 seconds. Example: last full sync 50 minutes ago with the default gives 3000
     * s, which is below 3600, so no sync.
     */
    public final boolean allowBackgroundSync(Context context) {

        boolean allow = false;

        try {
            // We check if we are allowed to do background sync with the setting of the user
            Settings settings = getAccountSettings();
            long securedPeriod = 0;
            if (settings != null) {
                // With no settings row the period stays 0 and the one-hour default applies.
                securedPeriod = settings.getPeriodicBackgroundSync();
            }

            // Manual sync
            if (securedPeriod < 0) {
                allow = false;
            } else {

                securedPeriod = securedPeriod == 0 ? 3600 : securedPeriod;

                // We check the configured period has elapsed since the last full sync
                long lastFullSyncTime = SyncHelper.getSyncMarkers(context).getLastFullSync();

                // If first full sync, do it
                if (lastFullSyncTime <= 0) {
                    // A marker of 0 or less means no full sync has been recorded yet, so the first
                    // one always runs.
                    allow = true;
                } else {
                    long now = System.currentTimeMillis();
                    long betweenSeconds = (now - lastFullSyncTime) / 1000;
                    allow = betweenSeconds >= securedPeriod;
                }

                // If CareFul is no longer active, switch to manual sync
                UserTransitionStatus transitionStatus = UserTransitionStatusApi.Companion.obtain();

                // Switching to -1 only affects later calls; this call keeps the allow value
                // already worked out.
                if (transitionStatus != null && !transitionStatus.isCarefulActive()) {
                    settings = getAccountSettings();
                    if (settings != null) {
                        settings.setPeriodicBackgroundSync(-1);
                        Content.get().getBaseDao(Settings.class).update(settings);
                    }
                }
            }

        } catch (Exception exception) {
            // On error we let the sync be done
            CareDroidBugReport.report("Failed to evalutate if we need to sync in background", exception);
            // Any error allows the sync, so a broken settings read cannot stop background syncing.
            allow = true;
        }

        return allow;
    }

    /**
     * Queued parameters only run if a sync is in progress and drains the queue; nothing here
     * starts one.
     */
    public void queueForSync(SyncParameters parameters) {
        synchronized (sQueueLock) {
            mSyncQueue.queue(parameters);
        }
    }

    /**
     * Concrete synchronization.
     */
    public static class Sync implements RunnableExt {

        public final SyncHelper mHelper;

        public Sync(Context context, SessionController session, SyncParameters parameters, SyncResult result) throws Exception {
            mHelper = new SyncHelperMain(context, session.get(), parameters, result);
        }

        @Override
        public void run() throws Exception {
            mHelper.start();
        }
    }
}
