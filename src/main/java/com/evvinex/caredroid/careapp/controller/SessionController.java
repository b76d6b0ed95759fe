package com.evvinex.caredroid.careapp.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.evvinex.caredroid.ktx.WhenLoggableKt;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionState;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.utils.StringExt;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class SessionController {

    public static final String TAG = "SessionController";

    public static final String PREFS_KEY_STATE = Authorities.createKeyConst(
            SessionController.class.getSimpleName(), "sessionState");
    public static final String PREFS_KEY_EMAIL = Authorities.createKeyConst(
            SessionController.TAG, "email");

    /**
     * The MD5 of a fixed string gives a stable placeholder person id that getPersonId() returns
     * whenever no session exists.
     */
    public static final String TRY_PERSON_ID = StringExt.generateMD5("__TRY_USER__");

    public static final String PREF_LAST_EXTERNAL_AUTHENTICATION_SOURCE = Authorities.createKeyConst(
            SessionController.TAG, "prev.external.authentication.source");

    public static SessionController sInstance;

    /**
     * Empty implementations let a listener override only the events it needs.
     */
    public static class CallbackAdapter implements Callback {

        /** {@inheritDoc} */
        @Override
        public void onDatabaseUpgradeFailed(CareDroidException exception) {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionInvalidated(CareDroidException exception) {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLoginFailed(CareDroidException exception) {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLoginFinished() {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLoginStarted() {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLogoutFailed(CareDroidException exception) {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLogoutFinished() {
        }

        /** {@inheritDoc} */
        @Override
        public void onSessionLogoutStarted() {
        }
    }

    public interface Callback {

        /** Called when the Application needs to be notified of a database upgrade failure. */
        void onDatabaseUpgradeFailed(CareDroidException exception);

        /**
         * Called when the Session has been marked as "invalid" by the server, this
         * will signal to the application that it will be required to resync the
         * {@link Session}.
         */
        void onSessionInvalidated(CareDroidException exception);

        /** Callback called when the Session Login process has failed. */
        void onSessionLoginFailed(CareDroidException exception);

        /** Callback called when the Session Login process has successfully finished. */
        void onSessionLoginFinished();

        /** Callback called when the Session Login process has started. */
        void onSessionLoginStarted();

        /** Callback called when the Session Logout process has failed. */
        void onSessionLogoutFailed(CareDroidException exception);

        /** Callback called when the Session Logout process has successfully finished. */
        void onSessionLogoutFinished();

        /** Callback called when the Session Logout process has started. */
        void onSessionLogoutStarted();
    }

    public final Object mSessionLock = new Object();
    public final Object mLoginLock = new Object();
    public final Object mLogoutLock = new Object();

    /**
     * Each thread gets its own scoped session copy, so one thread locking or unlocking never
     * affects another.
     */
    public final ThreadLocal<Session> mCurrentSession = new ThreadLocal<Session>();
    /**
     * Records who opened the current scope so a nested lock attempt can report both sources.
     */
    public final ThreadLocal<String> mLockSource = new ThreadLocal<String>();

    public final Context mContext;
    public final SharedPreferences mPrefs;
    public final Set<Callback> mSessionCallbacks;

    /**
     * volatile lets reads outside mSessionLock, as in loginFinished(), see the latest session
     * reference.
     */
    public volatile Session mSession;

    public boolean mIsLoggingIn;
    public boolean mIsLoggingOut;

    /**
     * Thread-safe creation of a Session Controller instance.
     * 
     * @param context Context used to retrieve the current application Context.
     * 
     * @return SessionController instance
     */
    public static synchronized SessionController createInstance(Context context) {
        // The static synchronized method locks the class object, so two threads cannot both build
        // an instance.
        if (sInstance == null) {
            sInstance = new SessionController(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Retrieves the current instance of the SessionController.
     * 
     * @return The current SessionController instance.
     * 
     * @throws IllegalStateException if {@link #createInstance(Context)} has not already been called. 
     */
    public static SessionController getInstance() {
        // Unsynchronized read of sInstance; callers must have run createInstance() first or this
        // throws.
        if (sInstance == null) {
            throw new IllegalStateException("Session Controller instance invalid");
        }

        return sInstance;
    }

    /**
     * Log the Session Controller state with an attached exception.
     *
     * @param exception Exception to log.
     */
    public static void logSessionState(Exception exception) {
        // Any failure, including a missing instance, is swallowed so reporting never adds a second
        // crash to the one being logged.
        try {
            SessionState sessionState = getInstance().getSessionState();
            String state = sessionState == null ? "null" : sessionState.serialize();

            CareDroidBugReport.report("Resolving session for fatal failure: SessionState = " + state, exception);
        }
        catch (Exception alsoException) {
            //Don't bother logging an unknown at this point.  Just bail
        }
    }

    public SessionController(Context context) {
        mContext = context.getApplicationContext();
        mPrefs = mContext.getSharedPreferences("com.evvinex.caredroid.carecore.prefs.state", Context.MODE_PRIVATE);
        mSessionCallbacks = Collections.synchronizedSet(new HashSet<Callback>());
        mSession = AccountServiceHelper.getSession(mContext);
        // Passing null only seeds a default state when none is stored yet; an existing stored
        // state is kept.
        updateState(null);
    }

    /**
     * Enter a "locked" state for the current thread. You must call {@link #unlockSession()} after calling this to ensure
     * other threads retain access.
     * 
     * @param session The session instance to lock with.
     * @param source Where the session is coming from.
     */
    public final void enterWith(Session session, String source) {
        // Scopes do not nest: a second enter on the same thread without unlockSession() throws and
        // names both lock sources.
        if (mCurrentSession.get() != null) {
            throw new IllegalStateException(String.format(
                    "A scoping is already in progress. Previously locked by %s. Requested lock by %s ",
                    mLockSource.get(), source));
        }

        mLockSource.set(source);
        mCurrentSession.set(session);
    }

    /**
     * Retrieve a thread-local Session instance. Make sure you call {@link #lockSession(String)} before getting this session.
     * 
     * @return Session instance when successful. Never null.
     * 
     * @throws IllegalStateException if there is no current Session context.
     */
    public Session get() {
        // Valid only between lockSession()/enterWith() and unlockSession() on this same thread.
        Session session = mCurrentSession.get();
        if (session == null) {
            throw new IllegalStateException("Cannot use session outside of a scoping block");
        }
        return session;
    }

    /** Retrieves the authentication token for the current session. Will be null if no session is active. */
    public String getAuthToken() {
        synchronized (mSessionLock) {
            return isSessionActive() ? mSession.getAuthToken() : null;
        }
    }

    /** Retrieves the email address for the current session. Will be null if no session is active. */
    public String getEmail() {
        synchronized (mSessionLock) {
            return isSessionActive() ? mSession.getEmail() : null;
        }
    }

    /** Retrieves the external source for the current session. Will be null if no session is active. */
    public String getExternalSource() {
        synchronized (mSessionLock) {
            return isSessionActive() ? mSession.getExternalSource() : null;
        }
    }

    /** Retrieves the id for the current session. Returns {@link #TRY_PERSON_ID} if no session is active. */
    public String getPersonId() {
        synchronized (mSessionLock) {
            return isSessionActive() ? mSession.getPersonId() : TRY_PERSON_ID;
        }
    }

    public SessionState getSessionState() {
        synchronized (mSessionLock) {
            return getState();
        }
    }

    public final SessionState getState() {
        // A missing or empty stored value yields null rather than a default state.
        String state = mPrefs.getString(PREFS_KEY_STATE, null);
        return TextUtils.isEmpty(state) ? null : SessionState.deserialize(state);
    }

    public String getTrackingCode() {
        synchronized (mSessionLock) {
            return isSessionActive() ? mSession.getTrackingCode() : null;
        }
    }

    /** Query whether the accounts known to the device don't match the current session. */
    public boolean hasMismatchAccounts(Context context) {
        synchronized (mSessionLock) {
            return AccountServiceHelper.hasMismatchAccounts(context, mSession);
        }
    }

    public boolean isDatabaseUpgradeFailure() {
        synchronized (mSessionLock) {
            // Relies on updateState(null) in the constructor having stored a state; otherwise
            // getState() returns null and this throws NullPointerException.
            return getState().isDatabaseUpgradeFailure();
        }
    }

    /**
     * Check whether the account is authenticated using google.
     * @return <code>true</code> if the account has the google source id and is hence authenticated by google, otherwise <code>false</code>
     */
    public boolean isGoogleAuthenticatedUser() {
        synchronized (mSessionLock) {
            // getExternalSource() re-enters mSessionLock on the same thread, which Java monitors
            // allow.
            return isSessionActive() ? TextUtils.equals(getExternalSource(), "google") : false;
        }
    }

    /**
     * Determines if the current user ACTUALLY has a session of some kind (real or throw-away) associated with them. This should be used instead of
     * comparing to null.
     * 
     * @return true if a session exists, false otherwise.
     */
    public boolean isSessionActive() {
        synchronized (mSessionLock) {
            return mSession != null;
        }
    }

    /**
     * Checks to see if the server has marked this session as unauthorized.
     * 
     * @return <code>true</code> if this session has been marked as being invalid with a 401, otherwise <code>false</code>.
     */
    public boolean isSessionChanged() {
        synchronized (mSessionLock) {
            int lastError = getState().getLastHttpError();
            // 401 marks the session changed, while 403 and 406 mark it invalid; an invalid state
            // with any other code is neither.
            return getState().isInvalid() && (lastError == 401);
        }
    }

    /**
     * Checks to see if the server has marked this session as being no longer valid.
     * 
     * @return <code>true</code> if this session has been marked as being invalid, otherwise <code>false</code>.
     */
    public boolean isSessionInvalid() {
        synchronized (mSessionLock) {
            int lastError = getState().getLastHttpError();
            return getState().isInvalid() && ((lastError == 406) || (lastError == 403));
        }
    }

    /**
     * Enter a "locked" state for the current thread. You must call {@link #unlockSession()} afterwards to ensure other threads retain access.
     * 
     * @return true if lock was successfully granted.
     */
    public boolean lockSession(String source) {
        synchronized (mSessionLock) {
            if (mSession == null) {
                return false;
            }

            // The copy taken under the lock lets the thread keep using a stable session even if
            // setSession() replaces mSession afterwards.
            Session sessionCopy = Session.create(mSession);
            // Throws if this thread already holds a scope; the lock is not taken in that case.
            enterWith(sessionCopy, source);
            return true;
        }
    }

    /** Alert the controller that a login has failed with the specified exception. */
    public void loginFailed(CareDroidException exception) {
        synchronized (mLoginLock) {
            // The login flag is guarded by mLoginLock, separate from mSessionLock, so login
            // bookkeeping does not wait on session reads.
            mIsLoggingIn = false;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLoginFailed(exception);
            }
        }
    }

    /** Alert the controller that a login has completed. */
    public void loginFinished() {
        synchronized (mLoginLock) {
            mIsLoggingIn = false;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLoginFinished();
            }
        }

        // Read after the callbacks run, outside mSessionLock; mSession must be non-null here or
        // this throws NullPointerException.
        String email = mSession.getEmail();
        mPrefs.edit().putString(PREFS_KEY_EMAIL, email).apply();

        String source = mSession.getExternalSource();
        mPrefs.edit().putString(PREF_LAST_EXTERNAL_AUTHENTICATION_SOURCE, source).apply();
    }

    /** Alert the controller that a login has begun. */
    public void loginStarted() {
        synchronized (mLoginLock) {
            mIsLoggingIn = true;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLoginStarted();
            }
        }
    }

    /** Alert the controller that a logout has failed with the specified exception. */
    public void logoutFailed(CareDroidException exception) {
        synchronized (mLogoutLock) {
            mIsLoggingOut = false;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLogoutFailed(exception);
            }
        }
    }

    /** Alert the controller that a logout has finished. */
    public void logoutFinished() {
        synchronized (mLogoutLock) {
            mIsLoggingOut = false;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLogoutFinished();
            }
        }
    }

    /** Alert the controller that a logout has started. */
    public void logoutStarted() {
        synchronized (mLogoutLock) {
            mIsLoggingOut = true;
        }
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionLogoutStarted();
            }
        }
    }

    public final void notifyDatabaseUpgradeFailed(CareDroidException exception) {
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onDatabaseUpgradeFailed(exception);
            }
        }
    }

    /** Fired when there is a database upgrade problem, so that we can signal the application. */
    public void onDatabaseUpgradeFailed(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                // A fresh state replaces the stored one, so earlier fields such as the last HTTP
                // error are not carried over.
                SessionState state = SessionState.create();
                state.setIsInvalid(false);
                state.setDatabaseUpgradeFailed(true);
                updateState(state);

                // Listeners are notified only after the state has been queued for writing, so they
                // observe the failure flag.
                notifyDatabaseUpgradeFailed(exception);
            }
            catch (Exception otherException) { //Catch exception in writing the update
                // Both the original and the write failure are recorded, since the callers'
                // exception would otherwise be lost.
                Jalvibex.log("Original exception: " + exception.toString(), JalvibexLogLevel.Debug);
                CareDroidBugReport.report("onDatabaseUpgradeFailed(): Failed to update the state with session exception", otherException);
            }
        }
    }

    /** Fired when a database upgrade failure has been resolved. */
    public void onDatabaseUpgradeReconciled() {
        WhenLoggableKt.whenLoggable("CZDb", "CZDb", "onDatabaseUpgradeReconciled()");

        synchronized (mSessionLock) {
            try {
                SessionState state = SessionState.create();
                state.setIsInvalid(false);
                state.setDatabaseUpgradeFailed(false);
                updateState(state);
            }
            catch (Exception ex) {
                CareDroidBugReport.report("onDatabaseUpgradeReconciled(): Failed to mark the database upgrade as resolved", ex);
            }
        }
    }

    /** Fired when there is a 403 result for a remote call. */
    public void onForbiddenException(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                SessionState state = SessionState.create();
                // Invalid with 403 is what isSessionInvalid() reads back as an invalid session.
                state.setIsInvalid(true);
                state.setLastHttpError(403);

                updateState(state);
                // Callbacks are skipped if updating the state throws, since the exception jumps
                // straight to the catch.
                onSessionInvalidated(exception);
            }
            catch (Exception failed) {
                CareDroidBugReport.report("onForbiddenException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    /** Fired when there is a 406 result for a remote call. */
    public void onNotAcceptableException(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                SessionState state = SessionState.create();
                state.setIsInvalid(true);
                state.setLastHttpError(406);

                updateState(state);
                onSessionInvalidated(exception);
            }
            catch (Exception failed) {
                CareDroidBugReport.report("onNotAcceptableException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    public final void onSessionInvalidated(CareDroidException exception) {
        synchronized (mSessionCallbacks) {
            for (Callback callback : mSessionCallbacks) {
                callback.onSessionInvalidated(exception);
            }
        }
    }

    /** Fired when there is a 401 result for a remote call. */
    public void onUnauthorizedException(CareDroidException exception) {
        synchronized (mSessionLock) {
            try {
                SessionState state = SessionState.create();
                state.setIsInvalid(true);
                // Invalid with 401 is what isSessionChanged() reads back.
                state.setLastHttpError(401);

                updateState(state);
                onSessionInvalidated(exception);
            }
            catch (Exception failed) {
                CareDroidBugReport.report("onUnauthorizedException(): Failed to update the state with the last server error", exception);
            }
        }
    }

    /**
     * Reset the Session State to match the client version
     *
     * @param clientVersion Version code for the client.
     */
    public void resetClientVersionIfNeeded(int clientVersion) {
        synchronized (mSessionLock) {
            // Only an invalid state is reset, and only when the client is newer; e.g. stored
            // version 10 with client 11 resets, while client 10 does not.
            if (getState().isInvalid() && (clientVersion > getState().getLastVersionCode())) {
                // The new state keeps only the version code, so the invalid flag and last error
                // from the old state are dropped.
                SessionState state = SessionState.create();
                state.setLastVersionCode(clientVersion);
                updateState(state);
            }
        }
    }

    public void setSession(Session session) throws Exception {
        synchronized (mSessionLock) {
            mSession = session;
        }
    }

    /**
     * Delete the Session.
     *
     * @throws Exception if there is a problem deleting the Session.
     */
    public void delete()
            throws Exception {
        // The stored session and account are removed before the in-memory reference is cleared.
        AccountServiceHelper.deleteSession(mContext);
        AccountServiceHelper.delete(mContext);
        setSession(null);
    }

    /** Exiting a "locked" state for the current thread. */
    public void unlockSession() {
        // Unlocking without a matching lock throws rather than silently succeeding.
        if (mCurrentSession.get() == null) {
            throw new IllegalStateException("No scoping block in progress");
        }
        // remove() rather than set(null) drops the thread's entries entirely, which matters on
        // pooled threads.
        mCurrentSession.remove();
        mLockSource.remove();
    }

    public final void updateState(SessionState newState) {
        SharedPreferences.Editor prefs = mPrefs.edit();
        // The first call always writes a default state and ignores newState; only once a state is
        // stored does a non-null newState replace it.
        if (!mPrefs.contains(PREFS_KEY_STATE)) {
            prefs.putString(PREFS_KEY_STATE, SessionState.create().serialize());
        }
        else if (newState != null) {
            prefs.putString(PREFS_KEY_STATE, newState.serialize());
        }
        // apply() is asynchronous, so the write may still be pending when this returns, though
        // later reads on this instance already see it.
        prefs.apply();
    }
}
