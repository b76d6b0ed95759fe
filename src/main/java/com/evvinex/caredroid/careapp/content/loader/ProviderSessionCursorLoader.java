package com.evvinex.caredroid.careapp.content.loader;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.controller.SessionController;

/**
 * Cursor loader that queries only while holding the session lock, and cancels itself when a logout
 * starts or finishes.
 */
public class ProviderSessionCursorLoader extends ProviderCursorLoader implements SessionController.Callback {

    public ProviderSessionCursorLoader(Context context, Uri uri, String[] projection, String selection,
                                       String[] selectionArgs, String sortOrder) {
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    @Override
    public LoaderResult<Cursor> loadInBackground() {
        boolean locked = false;
        // Check the session is active for the current user before processing.
        if (SessionController.getInstance().isSessionActive()) {
            // Returning null delivers no cursor; the caller receives a null result.
            if (!SessionController.getInstance().lockSession("ProviderSessionCursorLoader")) {
                // No query if the active session can't be locked to prevent it being closed
                return null;
            }
            locked = true;
        }
        try {
            // Registered only while querying so logout callbacks can cancel this load.
            SessionController.getInstance().mSessionCallbacks.add(this);
            return super.loadInBackground();
        } finally {
            SessionController.getInstance().mSessionCallbacks.remove(this);
            // Unlock runs only if the lock was taken above, matching the lock taken only while
            // it was active.
            if (locked) {
                SessionController.getInstance().unlockSession();
            }
        }
    }

    @Override
    public void onSessionLoginStarted() {

    }

    @Override
    public void onSessionLoginFinished() {

    }

    @Override
    public void onSessionLoginFailed(CareDroidException e) {

    }

    @Override
    public void onSessionLogoutStarted() {
        onCancelLoad();
    }

    @Override
    public void onSessionLogoutFinished() {
        onCancelLoad();
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException e) {

    }

    @Override
    public void onSessionInvalidated(CareDroidException e) {

    }

    @Override
    public void onDatabaseUpgradeFailed(CareDroidException e) {

    }


}
