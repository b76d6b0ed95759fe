/*
 * Loads the selected person for the app shell, turns incoming intent URIs into module actions, and
 * runs the sign-out flow. On a fresh create it reads the person id from settings; after recreation
 * it restores the id, the consumed intent timestamp and two flags from the saved bundle. It then
 * starts the person loader. onLoadFinished picks the matching person, or the first one, saves it
 * and triggers a sync; an empty result starts onboarding instead. Sign-out work runs through
 * Content edit operations keyed by two ids, and the results come back as a ContentOperationEvent
 * to the @Subscribe handler, which shows the confirmation or the password error.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import androidx.lifecycle.PersistentViewModelProviderKt;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.controller.MetricsController;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.sync.BelovedsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.service.api.SessionApi;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException;
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.BelovedsAdapter;
import com.evvinex.caredroid.careapp.ui.common.postprocessors.BelovedsPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingFlowResolver;
import com.evvinex.caredroid.careapp.ui.view.PasswordView;
import com.evvinex.caredroid.careapp.utils.IntentUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Serves as the loader callback for the current-person loader, as the module callback that watches
 * for the sign_out action, and as a session callback whose registration is dropped in onDestroy.
 */
public abstract class BaseShellActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<LoaderResult<List<Notification>>>, ModuleCallback, SessionController.Callback {

    public static final String TAG = BaseShellActivity.class.getSimpleName();

    /**
     * These ids come from TAG plus a key. Only the first is used with LoaderManager. The two
     * sign-out ids serve as keys for Content edit operations and are matched against
     * ContentOperationEvent.mLoaderId.
     */
    public static final int CURRENT_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "loader.current_person");
    public static final int SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID = Authorities.createLoaderId(TAG, "loader.checksyncpending");
    public static final int SIGNOUT_SET_PASSWORD_LOADER_ID = Authorities.createLoaderId(TAG, "loader.setPassword");

    /**
     * KEY_INTENT_TIMESTAMP is used both as an intent extra and as a saved-state key, so the
     * consumed timestamp outlives recreation.
     */
    public static final String KEY_INTENT_TIMESTAMP = Authorities.createKeyConst(TAG, "intentTimestamp");
    public static final String KEY_CURRENT_PERSON_ID = Authorities.createStateConst(TAG, "currentPersonId");
    public static final String KEY_FIRST_LAUNCH = Authorities.createKeyConst(TAG, "firstLaunch");
    public static final String KEY_ONBOARDING_LAUNCHED = Authorities.createKeyConst(TAG, "onboardingLaunched");

    /**
     * Holds the last URI handled from an intent. onPause clears it, so it only lasts while the
     * activity is in the foreground.
     */
    public Uri mPendingUri;

    /**
     * Local id of the selected person, where 0 means none is chosen. updateSelectedPerson prefers
     * the loaded person with this id, and navigateToUri falls back to the settings value when it
     * is 0.
     */
    public long mCurrentPersonId;
    /**
     * Timestamp extra of the last intent whose data was handled. onPostCreate ignores intent data
     * carrying this same timestamp, so a recreated activity does not open the same URI twice.
     */
    public long mConsumedIntentTimestamp;

    public boolean mFirstLaunch;
    /**
     * Guards startOnboarding so onboarding is posted only while this is false. It is saved with
     * the instance state, so recreation does not relaunch it.
     */
    public boolean mOnboardingLaunched;

    /**
     * Built once in onCreate before initLoader, because onCreateLoader passes it straight to the
     * ORMLite loader.
     */
    public PreparedQuery<Person> mBelovedsQuery;

    /**
     * Null until the first successful person load. It is set only in
     * onCurrentSelectedPersonLoaded.
     */
    public Person mCurrentPerson;

    /**
     * Task checking whether any scan session is still pending.
     */
    public CheckSyncPending mSignoutCheckSyncPending = new CheckSyncPending();
    /**
     * Task submitting the password set on sign out.
     */
    public SetPasswordTask mSetPasswordTask;
    /**
     * Non-null only while the set-password dialog exists. getSignOutPasswordView dereferences it
     * without checking.
     */
    public AlertDialog mSignOutPasswordDialog;
    /**
     * The on-show listener reads the other two listener fields when the dialog is shown, so all
     * three must be assigned in onCreate before any dialog can appear.
     */
    public DialogInterface.OnShowListener mPasswordDialogOnShowListener;
    public TextView.OnEditorActionListener mPasswordViewOnEditorActionListener;
    public View.OnClickListener mPasswordDialogPositiveButtonListener;

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);
        // A non-null bundle means recreation, so the state is restored. Otherwise defaults are
        // taken from settings and the launching intent.
        if (inState != null) {
            mConsumedIntentTimestamp = inState.getLong(KEY_INTENT_TIMESTAMP, 0);
            // With no default given, a missing key reads as 0, which means no person selected.
            mCurrentPersonId = inState.getLong(KEY_CURRENT_PERSON_ID);
            mFirstLaunch = inState.getBoolean(KEY_FIRST_LAUNCH, false);
            mOnboardingLaunched = inState.getBoolean(KEY_ONBOARDING_LAUNCHED, false);
        } else {
            final SettingsController settings = SettingsController.getInstance();
            mCurrentPersonId = settings.getCurrentPersonLocalId();
            mConsumedIntentTimestamp = 0;
            mFirstLaunch =
                getIntent() != null && getIntent().getBooleanExtra(IntentUtils.KEY_FIRST_LAUNCH, false);
            mOnboardingLaunched = false;
            // Counted only on a fresh create, so rotations and other recreations do not inflate
            // the app-opened count.
            settings.incrementAppOpenedCount();
        }

        // A failure to attach host fragments is reported but does not stop the rest of onCreate.
        try {
            attachHostFragments();
        } catch (Exception exception) {
            CareDroidBugReport.report(exception.getMessage(), exception);
        }

        // Prepare belovedQuery
        mBelovedsQuery = BelovedsAdapter.prepareBelovedQuery();

        // start Selected person loading
        final LoaderManager loaderManager = LoaderManager.getInstance(this);
        // initLoader reattaches to an existing loader after a configuration change instead of
        // querying again. Results arrive in onLoadFinished.
        loaderManager.initLoader(CURRENT_PERSON_LOADER_ID, null, this);

        // App Launch Metrics
        if (MetricsController.getInstance().isStarted(MetricsController.KEY_APP_LAUNCH)) {
            final long elapsedTime = MetricsController.getInstance().stop(MetricsController.KEY_APP_LAUNCH);
            Analytics.getInstance().trackAppLaunchTime(elapsedTime);
        }

        // Init some listeners
        mPasswordDialogOnShowListener = new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final AlertDialog d = (AlertDialog) dialogInterface;
                final PasswordView passwordView = getSignOutPasswordView();
                passwordView.setOnEditorActionListener(mPasswordViewOnEditorActionListener);
                // A click listener set on the button after show() replaces AlertDialog's default
                // behaviour of dismissing, so the dialog stays open when validation or submission
                // fails.
                Button button = d.getButton(DialogInterface.BUTTON_POSITIVE);
                button.setOnClickListener(mPasswordDialogPositiveButtonListener);
                ViewUtils.showKeyboardAndFocus(BaseShellActivity.this, passwordView);
            }
        };
        mPasswordViewOnEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(final TextView view, int actionId, KeyEvent event) {
                // Every editor action, such as the keyboard's done key, is consumed and treated
                // like the positive button.
                handleSavePasswordClick();
                return true;
            }
        };
        mPasswordDialogPositiveButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                handleSavePasswordClick();
            }
        };
    }

    @Override
    public void onPostCreate(@Nullable Bundle inState) {
        super.onPostCreate(inState);
        final Intent intent = getIntent();
        if (intent != null && intent.getData() != null) {
            final boolean hasTimestamp = intent.hasExtra(KEY_INTENT_TIMESTAMP);
            // Data on an intent without the timestamp extra always counts as new. Data with a
            // timestamp of 0, or with the already consumed one, is ignored. For example, after
            // timestamp 42 is handled and saved, a recreated activity sees 42 again and skips the
            // URI.
            boolean isValidNewIntent = true;
            if (hasTimestamp) {
                long timestamp = intent.getLongExtra(KEY_INTENT_TIMESTAMP, 0);
                isValidNewIntent = (timestamp != 0) && (timestamp != mConsumedIntentTimestamp);
            }

            final Uri uriPending = intent.getData();
            if (uriPending != null && isValidNewIntent) {
                handlePendingUriFromIntent(uriPending);
            }
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        final Uri uri = intent == null ? null : intent.getData();
        if (uri != null) {
            // The URI is handled later through the handler's queue rather than inside the
            // callback. The consumed-timestamp check does not apply on this path.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handlePendingUriFromIntent(uri);
                }
            });
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both invite flows may return the local id of the person they created or chose. That
        // person becomes the selected one and the loader is restarted so updateSelectedPerson can
        // find it. An id of 0 is ignored.
        if ((requestCode == InviteBelovedActivity.BELOVED_REQUEST_ID ||
             requestCode == InviteCareSomeoneActivity.REQUEST_CARE_SOMEONE) &&
            data != null) {
            final long personId = data.getLongExtra(InviteBaseActivity.EXTRA_PERSON_LOCAL_ID, 0);
            if (personId != 0) {
                mCurrentPersonId = personId;
                restartPersonLoader();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mPendingUri = null;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Writes the same four values that onCreate restores, under the same keys.
        outState.putLong(KEY_CURRENT_PERSON_ID, mCurrentPersonId);
        outState.putLong(KEY_INTENT_TIMESTAMP, mConsumedIntentTimestamp);
        outState.putBoolean(KEY_FIRST_LAUNCH, mFirstLaunch);
        outState.putBoolean(KEY_ONBOARDING_LAUNCHED, mOnboardingLaunched);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // Only the current-person id gets a loader; any other id gets null.
        if (id == CURRENT_PERSON_LOADER_ID) {
            return OrmliteLoader.createLoader(this, Person.class, mBelovedsQuery, BelovedsPostProcessor.create());
        }
        return null;
    }


    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        if (loader.getId() == CURRENT_PERSON_LOADER_ID) {
            // The post-processed result is cast to a list of persons. An empty list means no
            // person exists locally, which starts onboarding.
            List<Person> persons = (List<Person>) result.mPostProcessResult;
            if (!persons.isEmpty()) {
                // Select the person
                updateSelectedPerson(persons);
            } else {
                // No person found
                onNoPersonFound();
            }
        }
    }

    /**
     * Searches the list in order for the stored id and falls back to the first entry. For example,
     * with loaded ids [5, 9] and a stored id of 7, person 5 is chosen, and mCurrentPersonId
     * becomes 5.
     */
    private void updateSelectedPerson(@NonNull List<Person> persons) {
        Person selectedPerson = null;
        final int count = persons.size();
        for (int index = 0; index < count; index++) {
            Person person = persons.get(index);
            if (person.getLocalId() == mCurrentPersonId) {
                selectedPerson = person;
                break;
            }
        }
        if (selectedPerson == null) {
            // fall back on the first person
            selectedPerson = persons.get(0);
        }
        onCurrentSelectedPersonLoaded(selectedPerson);
    }

    public void onCurrentSelectedPersonLoaded(@NonNull Person selectedPerson) {
        // mCurrentPerson must be set before the analytics call below reads its id, and
        // mCurrentPersonId must be set before syncBelovedIfNeeded uses it.
        mCurrentPerson = selectedPerson;
        // Notify the selectedPerson
        mCurrentPersonId = selectedPerson.getLocalId();
        // Saved in settings so a later fresh create starts with this person.
        SettingsController.getInstance().setCurrentPersonLocalId(selectedPerson.getLocalId());
        // End of onboarding flow
        OnboardingExperimentController.getInstance().mIsOnboardingInProgress = false;
        // Having a person means onboarding is over. The person view model is then asked to load
        // this person in full.
        PersistentViewModelProviderKt.obtainCurrentPersonViewModel()
            .loadFullPersonAndDispatchChanges(selectedPerson.getLocalId(), 0, null);
        // check in the background for full sync and sync if necessary
        Analytics.getInstance().enterScopeForBeloved(mCurrentPerson.getId());
        syncBelovedIfNeeded();
    }

    private void syncBelovedIfNeeded() {
        try {
            // A true result means a sync was needed for lack of a full-sync marker. If the device
            // is also offline, that sync cannot proceed, so an alert toast is shown.
            boolean offlineSync = SyncService.syncFullForPersonOrEveryoneIfNeeded(this, mCurrentPersonId);
            if (offlineSync) {
                // For error case: no full sync marker, display a toast if not full sync marker and not network.
                if (!NetworkController.getInstance().isOnline()) {
                    new CareDroidToast(this, getString(R.string.error_no_internet), CareDroidToast.Style.ALERT, 0).show();
                }
            }
        } catch (Exception ex) {
            // Something really bad must have happened!
            // In such a case we sync without using the generated marker
            SyncService.syncFullForPerson(this, mCurrentPersonId);
            CareDroidBugReport.report("Failed to get sync marker. Perform a full sync on this person", ex);
        }
    }

    public void restartPersonLoader() {
        // Skipped after destroy. With no loader or a reset one, initLoader creates it; otherwise
        // restartLoader discards the old data and queries again, and updateSelectedPerson applies
        // the current mCurrentPersonId.
        if (!isDestroyed()) {
            final LoaderManager loaderManager = LoaderManager.getInstance(this);
            // only restart if it's running
            final Loader loader = loaderManager.getLoader(CURRENT_PERSON_LOADER_ID);
            if (loader == null || loader.isReset()) {
                loaderManager.initLoader(CURRENT_PERSON_LOADER_ID, null, this);
            } else {
                loaderManager.restartLoader(CURRENT_PERSON_LOADER_ID, null, this);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // Nothing to do.
    }

    public void onNoPersonFound() {
        // If no person found: start onboarding
        startOnboarding();
    }

    public void startOnboarding() {
        final OnboardingExperimentController controller = OnboardingExperimentController.getInstance();
        // Runs only when onboarding is activated and has not yet been launched in this activity's
        // saved state.
        if (controller.isOnboardingActivated() && !mOnboardingLaunched) {

            // The runnable is posted 600 ms later on a new Handler bound to the calling thread's
            // looper. mOnboardingLaunched is set only when it runs.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // we have to do this check due to the delay, because the activity can be destroyed by the time this runs
                    if (!isDestroyed()) {
                        mOnboardingLaunched = true;
                        OnboardingExperimentController.getInstance().mIsOnboardingInProgress = true;
                        final String onboardingCiUri = OnboardingFlowResolver.generateOnboardingCiUri().toString();
                        // The onboarding CI URI is wrapped as a perform-action module URI
                        // targeting everyone rather than one person, and then routed like any
                        // other module action.
                        final Uri moduleUri = ModuleUri.performActionCiUri(onboardingCiUri).forEveryone().build();
                        onModuleActionAsked(moduleUri);
                    }
                }
            }, 600);
        }
    }

    /**
     * Chooses among three routes. A module URI is passed straight through. A valid CI URI is
     * wrapped for the current person, or for the settings person, and dropped when both ids are 0.
     * Any other URI is first tried as a community link and otherwise opened in a browser.
     */
    public void navigateToUri(final Uri contentUri) {
        if (ModuleUri.isModuleUri(contentUri)) {
            onModuleActionAsked(contentUri);
        } else if (ModuleCiUri.isValid(contentUri)) {
            long personId = mCurrentPersonId != 0 ? mCurrentPersonId : SettingsController.getInstance().getCurrentPersonLocalId();
            if (personId != 0) {
                final Uri moduleUri = ModuleUri.performActionCiUri(contentUri.toString())
                    .forPerson(personId).build();

                onModuleActionAsked(moduleUri);
            }
        } else{
            final Uri ciUri = getCommunityCiuri(contentUri);
            // Community links are wrapped for mCurrentPersonId with no fallback to the settings
            // value.
            if(!ciUri.equals(Uri.EMPTY)){
                final Uri moduleUri = ModuleUri.performActionCiUri(ciUri.toString())
                    .forPerson(mCurrentPersonId).build();
                onModuleActionAsked(moduleUri);
            }
            // Fallback
            else if (!contentUri.equals(Uri.EMPTY)) {
                // Anything that is not a module, CI or supported community URI, and is not empty,
                // is handed to the browser.
                IntentUtils.launchBrowserIntent(this, contentUri.toString());
            }
        }
    }

    @Override
    @CallSuper
    public void onModuleActionAsked(Uri moduleUri) {
        // The parent handles the module action first; the sign_out action then also starts this
        // class's sign-out flow.
        super.onModuleActionAsked(moduleUri);
        if (ModuleUri.containsAction(moduleUri, "sign_out")) {
            initiateSignOut();
        }
    }

    @CallSuper
    @Override
    public void onModuleResultAsked(final Uri moduleUri) {
        final List<String> actionList = ModuleUri.getActionParameters(moduleUri);
        // Unlike onModuleActionAsked, the sign_out check here reads the action parameters and runs
        // before the parent's handling.
        if (actionList != null && actionList.size() > 0 && actionList.contains("sign_out")) {
            initiateSignOut();
        }
        super.onModuleResultAsked(moduleUri);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the session callback and dismisses any open password dialog so it does not
        // outlive the activity's window.
        SessionController.getInstance().mSessionCallbacks.remove(this);
        if (mSignOutPasswordDialog != null) {
            mSignOutPasswordDialog.dismiss();
            mSignOutPasswordDialog = null;
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onCustomQueryFinished(ContentOperationEvent event) {
        if (event == null) {
            return;
        }

        if (event.mLoaderId == SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID) {
            // verify if synchronization is under way with upload on sensitive data.
            // If it is under way, present an alert to the user.
            StringBuilder message = new StringBuilder();
            // The task's flag was set by CheckSyncPending.run before this event arrived, so it
            // reflects the check that just finished.
            if (mSignoutCheckSyncPending != null && mSignoutCheckSyncPending.mIsSyncInPending) {
                message.append(getString(R.string.logging_out_confirmation_message_med_scan_upload_pending));
            } else {
                message.append(getString(R.string.logging_out_confirmation_message));
            }

            if (SessionController.getInstance().isGoogleAuthenticatedUser()) {
                message.append("\n").append(getString(R.string.logging_out_confirmation_was_google_user));
            }

            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // The dialog cannot be cancelled, so the user must pick a button. Confirming starts
            // SignOutActivity with a fade and finishes this activity.
            builder.setCancelable(false)
                .setTitle(R.string.logging_out_confirmation_title)
                .setMessage(message.toString())
                .setPositiveButton(R.string.logging_out_confirmation_sign_out_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                        startActivity(SignOutActivity.createIntent(BaseShellActivity.this));
                        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                        finish();
                    }
                })
                .setNegativeButton(R.string.logging_out_confirmation_cancel_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }).show();
        } else if (event.mLoaderId == SIGNOUT_SET_PASSWORD_LOADER_ID) {
            hideProgressDialog();

            // On success, initiateSignOut runs again and follows the voucher setting from there.
            // On failure, the error recorded by the task is shown on the password field, but only
            // while the dialog is still showing.
            if (mSetPasswordTask.mSuccess) {
                dismissSignOutPasswordDialog();
                initiateSignOut();
            } else {
                final Dialog dialog = mSignOutPasswordDialog;
                if (dialog != null && dialog.isShowing()) {
                    final String error = mSetPasswordTask.mErrorMessage;
                    getSignOutPasswordView().setError(error);
                }
            }
        }
    }

    @Subscribe
    @SuppressWarnings("unused")
    public void onSyncBelovedsChanged(BelovedsSyncEvent event) {
        // Reloads persons only when the beloveds sync reports 100 percent with a successful
        // result, and only while the activity is not paused.
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            if (!isPaused()) {
                restartPersonLoader();
            }
        }
    }

    public void onSyncChanged(SyncEvent event) {
        // When the synced entity is gone, the result message is shown as an alert toast.
        if (event.mIsEntityGone) {
            CareDroidToast.showText(this, event.mResult.getMessage(), CareDroidToast.Style.ALERT, 0);
        }
    }

    /**
     * Handles a module Uri coming from a pending intent.
     * @param uriPending
     */
    private void handlePendingUriFromIntent(Uri uriPending) {
        // The intent data is cleared first so it cannot be handled again after recreation.
        // Navigation uses the URI as given.
        clearIntentData();
        navigateToUri(uriPending);
        mPendingUri = uriPending;
        // A home module URI for another person also switches the selection. The person id it
        // carries replaces mCurrentPersonId, and the loader restarts so the list selection follows
        // it.
        if (ModuleUri.isModuleUri(uriPending) &&
            TextUtils.equals(ModuleUri.getEntityName(uriPending), "home")) {
            final long personId = ModuleUri.getPersonId(uriPending);
            if (personId != mCurrentPersonId) {
                // A different person than the current one has been specified : switch to it.
                mCurrentPersonId = personId;
                restartPersonLoader();
            }
        }
    }

    private void clearIntentData() {
        final Intent intent = getIntent();
        // Records the intent's timestamp as consumed; onSaveInstanceState persists it, and
        // onPostCreate compares against it.
        if (intent.hasExtra(KEY_INTENT_TIMESTAMP)) {
            mConsumedIntentTimestamp = intent.getLongExtra(KEY_INTENT_TIMESTAMP, 0);
        }
        // Removes the data from the activity's current intent so later getIntent calls no longer
        // carry the URI.
        intent.setData(null);
        setIntent(intent);
    }

    private Uri getCommunityCiuri(Uri uri){
        // Returns Uri.EMPTY unless the host contains "community". The CI URI is built as the
        // segment community followed by each path segment of the input, so a path a/b gives
        // community/a/b. It is returned only if ModuleCiUri supports it, otherwise Uri.EMPTY.
        if(!uri.equals(Uri.EMPTY) && uri.getHost() != null){
            if (!uri.getHost().contains("community")) {
                return Uri.EMPTY;
            }
            ModuleCiUri moduleCiUri = ModuleCiUri.newBuilder().segment("community");
            List<String> pathSegments = uri.getPathSegments();
            for(String pathSegment : pathSegments) {
                moduleCiUri.segment(pathSegment);
            }
            Uri module = moduleCiUri.build();
            if (ModuleCiUri.isSupported(module)) {
                return module;
            }
        }
        return Uri.EMPTY;
    }

    // SET PASSWORD ON SIGN OUT

    private void handleSavePasswordClick() {
        // When offline, a toast is shown and nothing is submitted, so the dialog stays open.
        if (!NetworkController.getInstance().isOnline()) {
            CareDroidToast.showText(this, R.string.error_check_internet, CareDroidToast.Style.ALERT);
        } else {
            PasswordView passwordView = getSignOutPasswordView();
            // Submits only when the password validates and no set-password operation with this id
            // is already running, so repeated taps or keyboard actions do not start a second
            // request.
            if (passwordView != null && passwordView.validate() &&
                !Content.get().edit().isPerforming(SIGNOUT_SET_PASSWORD_LOADER_ID)) {

                // Perform submit in cloud
                showProgressDialog(false, getString(R.string.loading));
                // A new task is created for each submission. onCustomQueryFinished reads its
                // outcome once the operation with SIGNOUT_SET_PASSWORD_LOADER_ID completes, and
                // the progress dialog is hidden there.
                mSetPasswordTask = new SetPasswordTask(this, passwordView.getPassword());
                Content.get().edit().perform(SIGNOUT_SET_PASSWORD_LOADER_ID, mSetPasswordTask, null);
            }
        }
    }

    /**
     * If the account was opened with a voucher, ask the user to set a password first.
     * Otherwise, check for pending scan uploads and ask for the sign out confirmation.
     */
    public void initiateSignOut() {
        if (SettingsController.getInstance().isUsedAccountVoucher()) {
            showSetPasswordDialog();
        } else {
            // The same CheckSyncPending instance is reused for each sign-out, and its flag is
            // overwritten on every run.
            Content.get().edit().perform(SIGNOUT_CHECK_SYNC_PENDING_LOADER_ID, mSignoutCheckSyncPending, null);
        }
    }

    private PasswordView getSignOutPasswordView() {
        // Every caller runs from the dialog's own listeners or after a null check, so the dialog
        // exists when this is called.
        return (PasswordView) mSignOutPasswordDialog.findViewById(R.id.sign_out_set_password_view);
    }

    /**
     * Present a dialog to let the user set a password before signing out.
     */
    private void showSetPasswordDialog() {
        // Any previous dialog is dismissed first, so only one password dialog exists and the field
        // always points at it.
        dismissSignOutPasswordDialog();

        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(R.layout.dialog_sign_out_set_password)
            .setTitle(R.string.sign_out_set_password_title)
            .setMessage(R.string.sign_out_set_password_message)
            .setPositiveButton(R.string.sign_out_set_password_positive_button, null)
            .setNegativeButton(R.string.sign_out_set_password_negative_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // On negative click, do nothing and leave.
                }
            });
        mSignOutPasswordDialog = builder.create();
        // The listener must be set before show(), because the positive button only exists once the
        // dialog is shown.
        mSignOutPasswordDialog.setOnShowListener(mPasswordDialogOnShowListener);
        mSignOutPasswordDialog.show();
    }

    private void dismissSignOutPasswordDialog() {
        if (mSignOutPasswordDialog != null) {
            mSignOutPasswordDialog.dismiss();
            mSignOutPasswordDialog = null;
        }
    }

    // LOGIN SESSION CALLBACKS

    @Override
    public void onSessionLoginStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLoginFinished() {
        // Rebuilds the options menu after login, since its content may depend on the session.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutStarted() {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutFinished() {
        // Nothing to do
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
        // Nothing to do
    }

    // INNER CLASSES

    public static final class SetPasswordTask implements RunnableExt {

        /**
         * Password entered in the dialog, captured when the task is created.
         */
        public final String mPassword;
        /**
         * Set only on failure. A 422 response gives the first server error, an unavailable or
         * unknown server gives the general message, and any other exception leaves it null.
         */
        public String mErrorMessage;
        /**
         * Holds the value returned by submitPassword, and stays false when it throws.
         */
        public boolean mSuccess;
        /**
         * Resolved from the context at construction, so run() needs no context when Content
         * executes it.
         */
        public final String mGeneralErrorMessage;

        public SetPasswordTask(Context context, String password) {
            mPassword = password;
            mGeneralErrorMessage = context.getString(R.string.error_something_went_wrong);
        }

        @Override
        public void run() {
            // Check password
            try {
                // Exceptions are caught and recorded here rather than thrown, so the operation
                // always completes and onCustomQueryFinished can read mSuccess and mErrorMessage.
                mSuccess = SessionApi.submitPassword(mPassword);
            } catch (Exception e) {
                if (e instanceof UnprocessableEntityException) {
                    final RestStatus status = ((UnprocessableEntityException) e).mRestStatus;

                    if (status != null) {
                        final List<String> errors = status.getErrors();

                        // An empty error list leaves mErrorMessage unchanged.
                        if (!errors.isEmpty()) {
                            mErrorMessage = errors.get(0);
                        }
                    }
                } else if (e instanceof ServerUnavailableException || e instanceof UnknownServerException) {
                    mErrorMessage = mGeneralErrorMessage;
                } else {
                    // Other failures are only reported; mErrorMessage stays null for them.
                    CareDroidBugReport.report("Failed to submit password", e);
                }
            }
        }
    }

    /**
     * Runs as a Content edit operation before the sign-out confirmation and records whether any
     * scan session is still pending upload.
     */
    public static final class CheckSyncPending implements RunnableExt {

        /**
         * True when the last run found at least one matching scan session; onCustomQueryFinished
         * uses it to pick the confirmation message.
         */
        public boolean mIsSyncInPending;

        public CheckSyncPending() {
        }

        @Override
        public void run() throws Exception {
            ScansSessionDao dao = Content.get().getBaseDao(ScansSession.class);
            QueryBuilder<ScansSession, Long> builder = dao.queryBuilder();
            // Any scan session whose state column differs from 3 counts as pending.
            builder.where().ne("state", 3);
            final List<ScansSession> activeSessions = builder.query();

            // A null or empty result clears the flag, so a pending state from an earlier run does
            // not carry over.
            if (activeSessions != null && activeSessions.size() > 0) {
                mIsSyncInPending = true;
            } else {
                mIsSyncInPending = false;
            }
        }
    }
}
