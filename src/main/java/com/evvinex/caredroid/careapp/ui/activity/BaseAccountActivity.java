/*
 * Runs a login in two background stages for subclass activities. startAuthenticate checks
 * connectivity, picks a progress message from the credentials' type and starts AuthenticationTask,
 * which calls the subclass's customAuthenticationTask. When the session then reports active,
 * onAuthenticationSucceed records analytics, builds an account-manager result if an authenticator
 * launched the activity, and starts PostAuthenticationTask, which calls
 * customPostAuthenticationTask and ends in finishLogin or onLoadUserInfosFailed. mTask holds a
 * single task; it is detached and retained across configuration changes, then reattached in
 * onCreate, where a finished task's outcome is replayed. A lock shared by all instances guards the
 * progress dialog.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.model.base.BaseCredentials;
import com.evvinex.caredroid.careapp.model.base.GoogleSessionCredentials;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials;
import com.evvinex.caredroid.careapp.model.base.SessionCredentials;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.welcome.AccountManagerException;
import com.evvinex.caredroid.careapp.ui.welcome.GoogleAuth;
import com.evvinex.caredroid.careapp.utils.PlatformUtils;
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask;
import com.evvinex.caredroid.careapp.utils.task.DetachableTask;

import org.json.JSONObject;

/**
 * Base class for activities that handles auth logic
 *
 */
public abstract class BaseAccountActivity extends BaseActivity
{
    /**
     * Static, so a recreated instance can show the same message again for an AuthenticationTask
     * that is still running. It is set in startAuthenticate before the task is built, because the
     * task's constructor reads it to show the dialog.
     */
    public static int mAuthMessageResID;

    /**
     * Of these extras, only the username is read in this class, in onCreate, to seed the
     * credentials.
     */
    public static final String INTENT_ARG_USERNAME = Authorities.createExtraConst("username");

    public static final String INTENT_ARG_PASSWORD = Authorities.createExtraConst("password");

    public static final String INTENT_ARG_AUTHTOKEN_TYPE = Authorities.createExtraConst("authtokenType");

    public static final String INTENT_ARG_CONFIRM_CREDENTIALS = Authorities.createExtraConst("confirmCredentials");

    public static final String TAG = BaseAccountActivity.class.getSimpleName();

    /**
     * Key used to save/restore the current credential model in the SavedInstanceState
     */
    public static final String STATE_CREDITENTIALS = Authorities.createStateConst(TAG, "creditentials");

    /**
     * One lock shared by every instance of every subclass; showProgress and hideProgress hold it
     * while they create or dismiss mProgressDialog.
     */
    public static Object sDialogLock = new Object();

    // --------------------------------------------------
    // Attributes

    public BaseCredentials mCredentials;

    /**
     * Read from the same extra as mAuthenticatorResponse. finishLogin answers it exactly once,
     * with mResultBundle or a cancel error, and then sets it to null.
     */
    public AccountAuthenticatorResponse mAccountAuthenticatorResponse = null;

    /**
     * Used only by finishLogin, and only while mReportAccountError is still set.
     */
    public AccountAuthenticatorResponse mAuthenticatorResponse;

    /**
     * Filled only by onAuthenticationSucceed when mIsSetup is true; while it is null, finishLogin
     * reports a cancel error instead of a result.
     */
    public Bundle mResultBundle = null;

    /**
     * The running AuthenticationTask or PostAuthenticationTask, or null when idle.
     * onRetainCustomNonConfigurationInstance hands it to the next instance.
     */
    public DetachableTask<BaseAccountActivity, Object, Void, Boolean> mTask = null;

    public ProgressDialog mProgressDialog = null;

    /** Is it a new account? */
    public boolean mIsSetup = false;

    /**
     * Set in onCreate when an authenticator launched the activity and cleared by
     * onAuthenticationSucceed. While it stays set, finishLogin sends a cancel error to
     * mAuthenticatorResponse.
     */
    public boolean mReportAccountError;

    /**
     * Carries no extras; callers add INTENT_ARG_USERNAME or the account-manager response
     * themselves.
     */
    public static Intent createIntent(Context context, Class<?> activityClass)
    {
        return new Intent(context, activityClass);
    }

    // --------------------------------------------------
    // Life cycle

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Get extra informations from the intent
        mAccountAuthenticatorResponse = getIntent().getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        if (mAccountAuthenticatorResponse != null)
        {
            // Tells the account manager that this UI is still handling the request, so the request
            // stays open while the user signs in.
            mAccountAuthenticatorResponse.onRequestContinued();
        }

        // Get retained non configuration instances
        mTask = (DetachableTask<BaseAccountActivity, Object, Void, Boolean>) getLastCustomNonConfigurationInstance();
        if (mTask != null)
        {
            // Attached first, so that getActivity() inside the task's callbacks refers to this new
            // instance.
            mTask.attach(this);
            if (mTask.isDone())
            {
                if (mTask instanceof AuthenticationTask)
                {
                    // A finished AuthenticationTask counts as successful only when the session is
                    // active and no exception was stored. Otherwise the stored exception, possibly
                    // null, goes to the failure path.
                    if (SessionController.getInstance().isSessionActive() && mTask.getException() == null)
                    {
                        onAuthenticationSucceed();
                    }
                    else
                    {
                        onAuthenticationFailedInternal(mTask.getException());
                    }
                }
                else if (mTask instanceof PostAuthenticationTask)
                {
                    onLoadUserInfosSuccess();
                }
            }
            else
            {
                if (mTask instanceof AuthenticationTask)
                {
                    // The previous instance dismissed its dialog in onDestroy, so a task that is
                    // still running needs it shown again.
                    showProgress(mAuthMessageResID);
                }
                else if (mTask instanceof PostAuthenticationTask)
                {
                    // A PostAuthenticationTask that is still running but already holds an
                    // exception is treated as failed right away.
                    Exception e = mTask.getException();
                    if (e == null)
                    {
                        showProgress(R.string.message_load_user_infos);
                    }
                    else
                    {
                        hideProgress();
                        onLoadUserInfosFailed(e);
                    }
                }
            }
        }

        // Already logged in? Start landing activity!
        if (mTask instanceof PostAuthenticationTask && SessionController.getInstance().isSessionActive() && mTask.isDone())
        {
            Log.e("CZDebug", TAG + ".onCreate() : Already logged in!");
            startActivity(LandingActivity.createRestartLandingIntent(this));
            return;
        }

        Intent i = getIntent();
        // On a fresh start the credentials are built from the username extra with a null second
        // argument. After recreation they come from the state written by onSaveInstanceState.
        if (savedInstanceState == null)
        {
            mCredentials = SessionCredentials.create(i.getStringExtra(INTENT_ARG_USERNAME), null);
        }
        else
        {
            mCredentials = savedInstanceState.getParcelable(STATE_CREDITENTIALS);
        }

        mAuthenticatorResponse = i.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE);
        // True exactly when the account-manager response extra is present, meaning an
        // authenticator launched this activity.
        mIsSetup = mAuthenticatorResponse != null;

        if (mIsSetup)
        {
            // Error must be reported to the account manager
            mReportAccountError = true;
        }
    }

    @Override
    public void onDestroy()
    {
        // Dismisses the dialog so it does not outlive the window; a running task gets a new dialog
        // in the next onCreate.
        hideProgress();
        super.onDestroy();
    }

    /**
     * @inheritDoc Saves current credentials model.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // The cast throws ClassCastException if the credentials object does not implement
        // Parcelable.
        outState.putParcelable(STATE_CREDITENTIALS, (android.os.Parcelable) mCredentials);
        super.onSaveInstanceState(outState);
    }

    /**
     * @inheritDoc
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance()
    {
        super.onRetainCustomNonConfigurationInstance();
        if (mTask != null)
        {
            // Detached so the retained task no longer refers to the instance being destroyed;
            // onCreate attaches it to the next one.
            mTask.detach();
        }
        return mTask;
    }

    // --------------------------------------------------
    // Core authentication logic

    private void showProgress(int messageId)
    {
        String message = getString(messageId);
        // The same lock as in hideProgress, so a dialog is never created and dismissed at the same
        // time.
        synchronized (sDialogLock)
        {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getString(messageId));
            mProgressDialog.setCancelable(false);
            mProgressDialog.show();
        }
    }

    private void hideProgress()
    {
        synchronized (sDialogLock)
        {
            if (mProgressDialog != null)
            {
                mProgressDialog.dismiss();
                // Nulled so later calls, for example from onDestroy after a task has already
                // hidden the dialog, do nothing.
                mProgressDialog = null;
            }
        }
    }

    /**
     * This method should be called after your specific code is executed for authentication.<br> <br> If everything
     * succeeded the session should be active and available via {@code SessionController.getInstance().get()}
     *
     * @param credentials Credentials to use
     *
     * @return TRUE if process started (use user interactions and network to check if the process can start), FALSE
     * otherwise.
     */
    public boolean startAuthenticate(BaseCredentials credentials)
    {
        // When offline, this shows a toast and returns false, leaving mCredentials and mTask
        // untouched.
        if (!NetworkController.getInstance().isOnline())
        {
            onNoInternetConnection();
            return false;
        }

        mCredentials = credentials;

        if (mCredentials instanceof GoogleSessionCredentials)
        {
            mAuthMessageResID = R.string.message_authenticating_with_google;
        }
        else if (mCredentials instanceof SessionCreationCredentials)
        {
            mAuthMessageResID = R.string.message_creating_account;
        }
        else
        {
            mAuthMessageResID = R.string.message_authenticating;
        }

        // First ensure that no task is running
        if (mTask == null || mTask.isCancelled())
        {
            mTask = new AuthenticationTask(this);
            // The constructor has already shown the progress dialog with mAuthMessageResID.
            mTask.executeSerial();
        }
        return true;
    }

    /**
     * Callback before authentication
     */
    public abstract void onAuthenticationStart();

    /**
     * Called when the authentication succeeded (server and local)
     */
    private void onAuthenticationSucceed()
    {
        // Cleared because authentication is over; the field is reassigned to the
        // post-authentication task at the end of this method.
        mTask = null;
        // A successful login leaves nothing to report as an error to the account manager.
        mReportAccountError = false;

        if (mCredentials instanceof GoogleSessionCredentials)
        {
            // Track sign up & in for external account
            boolean locked = false;
            try
            {
                // The session is read only while locked. The finally block unlocks only when the
                // lock was taken, even when analytics threw.
                if (locked = SessionController.getInstance().lockSession("AuthenticationSuccess"))
                {
                    Session session = SessionController.getInstance().get();
                    JSONObject parameters = new JSONObject();
                    // isNewUser decides whether a Google login is tracked as a sign-up or a
                    // sign-in; a null session is counted as a sign-in.
                    if (session != null && session.isNewUser())
                    {
                        Analytics.put(parameters, "Sign up method", "Google");
                        Analytics.getInstance().trackEvent("Sign up", parameters);
                        Analytics.getInstance().setPeopleProperty("Sign up method", "Google");
                        Analytics.getInstance().trackSignUpExternal();
                    }
                    else
                    {
                        Analytics.put(parameters, "Sign in method", "Google");
                        Analytics.getInstance().trackEvent("Sign in", parameters);
                    }
                }
            }
            catch (Exception e)
            {
                // An analytics failure is only reported; the flow still goes on to the result
                // bundle and the post-authentication task.
                CareDroidBugReport.report("Fatal exception when trying to use session for analytics", e);
            }
            finally
            {
                if (locked)
                {
                    SessionController.getInstance().unlockSession();
                }
            }
        }
        else if (mCredentials instanceof SessionCreationCredentials)
        {
            Analytics.getInstance().trackEvent("Sign up", Analytics.put("Sign up method", "Native"));
            Analytics.getInstance().trackSignUpExternal();
        }
        else if (mCredentials instanceof SessionCredentials)
        {
            Analytics.getInstance().trackEvent("Sign in", Analytics.put("Sign in method", "Native"));
        }

        // Let's put the auth result in report bundle
        if (mIsSetup)
        {
            final Intent intent = new Intent();
            // The account name is the session's email, and the type comes from
            // AccountServiceHelper. Its extras become mResultBundle, which finishLogin passes to
            // the authenticator.
            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, SessionController.getInstance().getEmail());
            intent.putExtra(AccountManager.KEY_ACCOUNT_TYPE, AccountServiceHelper.getAccountAuthority(this));
            mResultBundle = intent.getExtras();
            setResult(RESULT_OK, intent);
        }
        {
            // Post authentication task
            mTask = new PostAuthenticationTask(this);
            // Starts whether or not mIsSetup is true; the constructor switches the dialog to the
            // user-info message.
            mTask.executeSerial();
        }
    }

    /**
     * @param e Exception
     */
    private void onAuthenticationFailedInternal(final Exception e)
    {
        // Cleared so that a later startAuthenticate can build a new task.
        mTask = null;
        onAuthenticationFailed(e);
    }

    /**
     * The exception can be null, for example when the task ended without storing one while the
     * session was still not active.
     */
    public abstract void onAuthenticationFailed(Exception e);

    /**
     * Callback at the end of the authentication
     */
    public abstract void onAuthenticationFinished();

    // -------------------------------------------------
    // Optional code

    /**
     * Optional code to execute before post auth code
     *
     * @throws Exception Forward exception
     */
    public abstract void customAuthenticationTask(BaseCredentials credentials) throws Exception;

    /**
     * Override to perform actions after login success. <b>Synchronous method</b>
     *
     * @param credentials Used credentials for authentication
     *
     * @return TRUE if the post authentication actions succeeded
     *
     * @throws Exception Forword exception
     */
    public abstract boolean customPostAuthenticationTask(BaseCredentials credentials) throws Exception;

    /**
     * Called if user information could not be load properly
     *
     * @param exception Exception that occurred
     */
    private void onLoadUserInfosFailed(Exception exception)
    {
        // The exception may be null, as when PostAuthenticationTask is cancelled. Both null and
        // any non-AccountManagerException get the generic load-failure toast.
        mTask = null;

        if (exception instanceof AccountManagerException)
        {
            CareDroidToast.showText(this, R.string.message_failed_to_add_to_account_manager, CareDroidToast.Style.ALERT);
        }
        else
        {
            CareDroidToast.showText(this, R.string.message_failed_to_load_user_infos, CareDroidToast.Style.ALERT);
        }

        // The login flow has not ended successfully so restart landing
        startActivity(LandingActivity.createOpenLandingIntent(this));
    }

    /**
     * Called if user information could be load
     */
    private void onLoadUserInfosSuccess()
    {
        mTask = null;
        finishLogin();
    }

    @Override
    public boolean isSessionStateValid()
    {
        // Always true, whatever the state of the session.
        return true;
    }

    // --------------------------------------------------
    // Activity behavior

    /** Call back when no internet connection */
    public void onNoInternetConnection()
    {
        // The last argument, 0, is passed to CareDroidToast as it stands.
        new CareDroidToast(this, getString(R.string.error_no_internet), CareDroidToast.Style.ALERT, 0).show();
    }

    private void finishLogin()
    {
        hideProgress();

        // Sends a cancel error only while the flag set in onCreate has not been cleared by a
        // successful authentication.
        if (mReportAccountError && mAuthenticatorResponse != null)
        {
            // Account error had to be reported but not done yet
            mAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
        }

        // Either a result or an error is sent, then the reference is dropped so a later call
        // cannot answer the same request twice.
        if (mAccountAuthenticatorResponse != null)
        {
            if (mResultBundle != null)
            {
                mAccountAuthenticatorResponse.onResult(mResultBundle);
            }
            else
            {
                mAccountAuthenticatorResponse.onError(AccountManager.ERROR_CODE_CANCELED, "canceled");
            }
            mAccountAuthenticatorResponse = null;
        }

        // Runs last, after the dialog is hidden and the account manager has been answered.
        onAuthenticationFinished();
    }

    // -------------------------------------------------
    // Tasks

    /**
     * Authentication task that wraps {@code #customAuthenticationTask(BaseCredentials)}
     */
    public class AuthenticationTask extends DetachableTask<BaseAccountActivity, Object, Void, Boolean>
    {
        /**
         * Hides the outer TAG; this task logs under its own class name.
         */
        public final String TAG = AuthenticationTask.class.getSimpleName();

        /**
         * Default constructor
         *
         * @param a              Attached activity
         */
        public AuthenticationTask(BaseAccountActivity a)
        {
            super(a);
            if (getActivity() != null)
            {
                // If activity is null, post call back will be called later hence we don't do anything now
                getActivity().showProgress(mAuthMessageResID);
            }
        }

        /**
         * Runs the custom authentication in background.
         *
         * @inheritDoc
         */
        @Override
        public Boolean doInBackground(Object[] params)
        {
            if (getActivity() != null)
            {
                try
                {
                    // Returns null rather than false when another login is already running, and
                    // does not touch the login state.
                    if (SessionController.getInstance().mIsLoggingIn)
                    {
                        // Another login is already in progress
                        return null;
                    }

                    // loginFinished is reached only when customAuthenticationTask does not throw;
                    // on a throw, loginFailed is called instead.
                    SessionController.getInstance().loginStarted();
                    customAuthenticationTask(getActivity().mCredentials);
                    SessionController.getInstance().loginFinished();

                    return true;
                }
                catch (Exception e)
                {
                    // The stored exception is what onSuccess and the onCreate replay pass to
                    // onAuthenticationFailedInternal.
                    setException(e);
                    String errorMessage = "Error while authenticating the user";

                    if (e instanceof ServerException)
                    {
                        // With a RestStatus, the message becomes "Error while authenticating the
                        // user", then a line "Server error: " with the joined errors, then a line
                        // "Client error code: " with the code.
                        final RestStatus status = ((ServerException) e).mRestStatus;
                        if (status != null)
                        {
                            StringBuilder builder = new StringBuilder();
                            builder.append(errorMessage);
                            builder.append("\nServer error: ");
                            builder.append(status.getErrorsAsString());
                            builder.append("\nClient error code: ");
                            builder.append(status.getErrorCode());
                            errorMessage = builder.toString();
                        }
                    }

                    // mCredentials here is the field of the instance that created the task, which
                    // after recreation differs from getActivity().
                    if (getActivity() instanceof GoogleAuth && mCredentials instanceof GoogleSessionCredentials)
                    {
                        ((GoogleAuth) getActivity()).onGoogleSignOutAsked();
                    }

                    SessionController.getInstance().loginFailed(new CareAppException(errorMessage, e));
                    CareAppException.manageException(getActivity(), TAG, errorMessage, e, null);
                }
            }
            // Reached after any exception, or when no activity is attached.
            return false;
        }

        /**
         * Override to perform actions after task success. If everything succeeded the session should be active and
         * available
         *
         * @inheritDoc
         */
        @Override
        public void onSuccess(Boolean success)
        {
            super.onSuccess(success);

            if (getActivity() != null)
            {
                try
                {
                    BaseAccountActivity activity = getActivity();
                    activity.hideProgress();

                    // Success is judged by whether the session is active, not by the Boolean
                    // result, so a null result (a login already running) with an active session
                    // also succeeds.
                    if (SessionController.getInstance().isSessionActive())
                    {
                        activity.onAuthenticationSucceed();
                        BaseAccountActivity.this.setResult(RESULT_OK);
                    }
                    else
                    {
                        activity.onAuthenticationFailedInternal(getException());
                    }
                }
                catch (Exception e)
                {
                    try
                    {
                        // If a success or failure callback throws, the session is deleted so that
                        // a partly completed login does not remain active.
                        SessionController.getInstance().delete();
                    }
                    catch (Exception deleteException)
                    {
                        Log.wtf(TAG, "Critical failure during authentication");
                        CareDroidBugReport.report("Critical failure during authentication", deleteException);
                    }
                }
            }
        }

        @Override
        public void onCancelled(Boolean success)
        {
            super.onCancelled(success);

            try
            {
                // A cancelled authentication always deletes the session, even when no activity is
                // attached.
                SessionController.getInstance().delete();
            }
            catch (Exception e)
            {
                Log.wtf(TAG, "Critical failure during cancel authentication");
                CareDroidBugReport.report("Critical failure during cancel authentication", e);
            }

            if (getActivity() != null)
            {
                getActivity().hideProgress();
            }
            BaseAccountActivity.this.setResult(RESULT_CANCELED);
        }
    }

    /**
     * Post authentication task that wraps fetch of beloved
     */
    public class PostAuthenticationTask extends AuthenticatedAsyncTask
    {
        public final String TAG = PostAuthenticationTask.class.getSimpleName();

        /**
         * Default constructor
         *
         * @param activity Attached activity
         */
        public PostAuthenticationTask(BaseAccountActivity activity)
        {
            // Passes null as the second constructor argument of AuthenticatedAsyncTask.
            super(activity, null);
            if (getActivity() != null)
            {
                ((BaseAccountActivity) getActivity()).showProgress(R.string.message_load_user_infos);
            }
        }

        /**
         * @inheritDoc
         */
        @Override
        public void onCancelled(Object result)
        {
            // The result is cast to Boolean for the parent's onCancelled.
            super.onCancelled((Boolean) result);

            if (getActivity() != null)
            {
                ((BaseAccountActivity) getActivity()).hideProgress();
                // A null exception leads onLoadUserInfosFailed to show the generic toast and
                // reopen the landing screen.
                onLoadUserInfosFailed(null);
            }
        }

        @Override
        public void onSuccess(Object result)
        {
            // run always returns a non-null Boolean (the subclass result or false), so the
            // unboxing below gets a value.
            Boolean success = (Boolean) result;
            super.onSuccess(success);

            if (getActivity() != null)
            {
                try
                {
                    if (success)
                    {
                        // Clears any exception stored earlier before reporting success.
                        setException(null);
                        ((BaseAccountActivity) getActivity()).onLoadUserInfosSuccess();
                    }
                    else
                    {
                        ((BaseAccountActivity) getActivity()).hideProgress();
                        ((BaseAccountActivity) getActivity()).onLoadUserInfosFailed(getException());
                    }
                }
                catch (Exception e)
                {
                    ((BaseAccountActivity) getActivity()).onAuthenticationFailed(e);
                    ((BaseAccountActivity) getActivity()).hideProgress();
                    // If the success or failure handling throws, the subclass is told
                    // authentication failed, the dialog is hidden, and a server-unavailable toast
                    // is shown.
                    CareDroidToast.makeText((Context) getActivity(), R.string.server_unavailable_error, CareDroidToast.Style.INFO).show();
                    CareAppException.manageException((Context) getActivity(), TAG, "Fetch beloved task can't complete", e, null);
                }
            }
        }

        @Override
        public Object run(Object[] params)
        {
            if (getActivity() != null)
            {
                try
                {
                    // The boolean from the subclass reaches onSuccess; false leads to
                    // onLoadUserInfosFailed with the stored exception.
                    return customPostAuthenticationTask(((BaseAccountActivity) getActivity()).mCredentials);
                }
                catch (Exception e)
                {
                    // On failure the session is unauthenticated, the thread sleeps 2000 ms, and
                    // the exception is stored. The failure is then reported, posted on the bus as
                    // a failed beloveds sync, and handed to manageException before false is
                    // returned.
                    SessionApi.unauthenticate(getApplicationContext(), "PostAuthenticationTask");
                    PlatformUtils.sleepQuietly(2000L);
                    setException(e);
                    CareDroidBugReport.report("PostAuthenticationTask: failed to load user infos.", e);
                    EventProvider.BUS.post(BelovedsSyncEvent.failed(new CareAppException("PostAuthenticationTask: failed to load user infos.", e)));
                    CareAppException.manageException((Context) getActivity(), TAG, "PostAuthenticationTask: failed to load user infos.", e, null);
                }
            }
            return false;
        }
    }
}
