/*
 * Runs one queued API action per intent on the IntentService worker thread and reports its
 * progress on the shared event bus. Callers build an action through the static builder factories
 * and send it with buildIntent or the action's enqueue. onHandleIntent rebuilds the action, checks
 * network and session, locks the session, runs the action, and then posts start followed by
 * finish, or a failed event. Every event carries the action's token, person id and sync parameters
 * so listeners can match it to their request.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.ApiServiceEvent;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt;
import com.squareup.otto.Bus;

/**
 * Service helper to perform async API calls (download and upload)
 *
 */
public class ApiService<R> extends IntentService {

    // ================================================================================================
    // CONSTANTS
    // ================================================================================================

    public static final String TAG = ApiService.class.getSimpleName();

    /**
     * Extra key under which buildIntent stores the parcelled action and onHandleIntent reads it
     * back; both sides must use this same key.
     */
    public static final String KEY_ACTION = Authorities.createKeyConst(TAG, "action");

    // ================================================================================================
    // CONSTRUCTOR
    // ================================================================================================

    public ApiService() {
        super(TAG);
    }

    // ================================================================================================
    // INTENT HELPER METHODS
    // ================================================================================================

    public static Intent buildIntent(Context context, ApiServiceAction action) {
        // An explicit intent, so only this service receives the action; the action travels as a
        // Parcelable and is rebuilt through its subclass CREATOR.
        Intent intent = new Intent(context, ApiService.class);
        intent.putExtra(KEY_ACTION, action);
        return intent;
    }

    /**
     * These factories only hand back each action type's builder, which already carries fresh
     * default SyncParameters.
     */
    public static <R> GeneralApiGetAction.Builder<R> generalApiGet() {
        return GeneralApiGetAction.<R>builder();
    }

    public static ModuleApiGetAction.Builder moduleApiGet() {
        return ModuleApiGetAction.builder();
    }

    public static <T extends BaseModel & Parcelable> ModuleApiPostAction.Builder<T> moduleApiPost() {
        return ModuleApiPostAction.<T>builder();
    }

    // ================================================================================================
    // INTENTSERVICE
    // ================================================================================================

    @Override
    public void onHandleIntent(final Intent intent) {

        final Bus bus = EventProvider.BUS;

        // Promote the service to the foreground when required.
        NotificationManagerExt.getInstance().startForegroundIfNeeded(this, intent);

        // A missing or unreadable action ends the intent silently: no event is posted, so no
        // listener is told.
        final ApiServiceAction action = intent.getParcelableExtra(KEY_ACTION);
        if (action == null) {
            return;
        }

        final long personLocalId = action.getPersonLocalId();
        final long token = action.getToken();
        final SyncParameters syncParameters = action.getSyncParameters();

        // Check network state
        final NetworkController networkController = NetworkController.getInstance();
        // The offline and inactive-session checks fail fast before any lock is tried, and each
        // posts a failed event with a fixed message.
        if (!networkController.isOnline()) {
            bus.post(ApiServiceEvent.failed(token, personLocalId, "No network connection", syncParameters));
            return;
        }

        // Check session state
        final SessionController sessionController = SessionController.getInstance();
        if (!sessionController.isSessionActive()) {
            bus.post(ApiServiceEvent.failed(token, personLocalId, "No active session", syncParameters));
            return;
        }

        // Tracks whether this call owns the session lock, so the finally block unlocks only a lock
        // taken here; a failed lockSession returns through finally with this still false.
        boolean locked = false;
        try {
            // Lock the session for our needs.
            if (!sessionController.lockSession("ApiService")) {
                bus.post(ApiServiceEvent.failed(token, personLocalId, "Failed to lock session", syncParameters));
                return;
            }

            locked = true;

            // Post starting event.
            final Session session = sessionController.get();
            // Start is posted only once the lock is held and always comes before finish; a failed
            // event may arrive with or without a start before it.
            bus.post(ApiServiceEvent.start(token, personLocalId, syncParameters));

            // Process execution of the api service
            // And always post the correct state...
            final Object result = action.execute(this, session);
            bus.post(ApiServiceEvent.finish(token, personLocalId, result, syncParameters));

        } catch (Exception e) {
            // Log, then send failed event.
            Log.e(TAG, "Fatal exception processing Api", e);
            // The exception is logged and then passed through CareDroidException.convert as the
            // failure reason.
            bus.post(ApiServiceEvent.failed(token, personLocalId, CareDroidException.convert(e), syncParameters));
        } finally {

            // Security unlock the session on exit.
            if (locked && sessionController.isSessionActive()) {
                sessionController.unlockSession();
            }

            // Leave the foreground state.
            stopForeground(true);
        }
    }

}
