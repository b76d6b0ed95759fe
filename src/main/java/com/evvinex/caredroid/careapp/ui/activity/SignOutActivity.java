/*
 * Runs the sign-out screen, which the user cannot back out of, and drives the logout. On start,
 * unless SessionController already reports a logout in progress, it records the sign-out in
 * analytics and forces the sync layer into log-out state. It then either cancels a running sync,
 * when online, or posts a cancelled log-out SyncEvent itself. When a cancelled SyncEvent tagged
 * ENFORCE_LOG_OUT arrives, onSyncChanged clears the enforced state and asks
 * UnauthenticationService to log out. The logout finished or failed callback then restarts the
 * landing screen and closes this activity, while all login callbacks are ignored.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.UnauthenticationService;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.squareup.otto.Subscribe;

public class SignOutActivity extends BaseActivity {
    // ------------------------------------------------------
    // Constants
    // ------------------------------------------------------

    public static final String TAG = SignOutActivity.class.getSimpleName();
    /**
     * Key of the optional extra read by trackSignOut; it is set only through the two-argument
     * createIntent.
     */
    public static final String REASON = Authorities.createKeyConst(TAG, "reason");
    // ------------------------------------------------------
    // Constructors
    // ------------------------------------------------------

    public static Intent createIntent(Context packageContext) {
        Intent intent = new Intent(packageContext, SignOutActivity.class);
        // CLEAR_TASK only takes effect together with NEW_TASK; with both, the existing task is
        // cleared, so the sign-out screen becomes the only activity and nothing remains behind it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        return intent;
    }

    /**
     * A null or empty reason behaves like the one-argument form, because trackSignOut then falls
     * back to a plain "Sign out" event.
     */
    public static Intent createIntent(Context packageContext, String reason) {
        Intent intent = createIntent(packageContext);
        intent.putExtra(REASON, reason);

        return intent;
    }

    // ------------------------------------------------------
    // Class Methods
    // ------------------------------------------------------

    @Override
    public void onBackPressed() {
        // Avoid cancelling sign out
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_module;
    }

    /**
     * The log-out state is enforced before deciding how to stop sync. When no sync is running, or
     * the device is offline, the cancelled event is posted directly so that onSyncChanged still
     * proceeds to logout without waiting for a sync cancellation.
     */
    private void dispatchSignOut() {
        trackSignOut();
        SyncService.enforceState(SyncAdapter.EnforceState.ENFORCE_LOG_OUT);
        if (SyncService.isSyncing() && NetworkController.getInstance().isOnline())
            SyncService.cancelSync(this);
        else
            EventProvider.BUS.post(SyncEvent.cancelled(SyncAdapter.EnforceState.ENFORCE_LOG_OUT));
    }

    /**
     * Posted to the UI thread, so starting the landing activity and finishing happen there
     * whatever thread delivers the logout callback; fade_out is used for both the enter and the
     * exit animation.
     */
    private void finishSelf() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                startActivity(LandingActivity.createRestartLandingIntent(SignOutActivity.this));
                overridePendingTransition(android.R.anim.fade_out, android.R.anim.fade_out);
                finish();
            }
        });
    }

    private void trackSignOut() {
        String reason = getIntent().getStringExtra(REASON);
        // TextUtils.isEmpty covers both a missing extra (null) and an empty string; either one
        // gives the event without a reason.
        if (!TextUtils.isEmpty(reason))
            Analytics.getInstance().trackEvent(Analytics.builder().trace().name("Sign out").reason(reason).build());
        else
            Analytics.getInstance().trackEvent(Analytics.builder().event("Sign out").build());
    }

    // ------------------------------------------------------
    // Interfaces (session callbacks)
    // ------------------------------------------------------

    @Override
    public void onSessionLoginStarted() {
        // Avoid reaction flow
    }

    @Override
    public void onSessionLoginFinished() {
        // Avoid reaction flow
    }

    @Override
    public void onSessionLoginFailed(CareDroidException exception) {
        // Avoid reaction flow
    }

    @Override
    public void onSessionLogoutStarted() {
        // Avoid reaction flow
    }

    @Override
    public void onSessionLogoutFinished() {
        // Success and failure both end in the same way: this screen leaves for the landing screen.
        finishSelf();
    }

    @Override
    public void onSessionLogoutFailed(CareDroidException exception) {
        finishSelf();
    }

    // ------------------------------------------------------
    // Inherited methods
    // ------------------------------------------------------

    @Override
    public void onCreate(Bundle instance) {
        super.onCreate(instance);

        getLayoutInflater().inflate(R.layout.view_sign_out, mCoordinatorLayout, true);
    }

    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible again, and this guard keeps a second
        // sign-out from being dispatched while one is already under way.
        if (!SessionController.getInstance().mIsLoggingOut)
            dispatchSignOut();
    }

    // ------------------------------------------------------
    // Event management
    // ------------------------------------------------------

    @Subscribe
    public void onSyncChanged(SyncEvent event) {
        // Only a cancelled event carrying the log-out state continues the flow; every other sync
        // event is ignored here.
        if (event.mCancelled && event.mEnforceState == SyncAdapter.EnforceState.ENFORCE_LOG_OUT) {
            SyncService.enforceState(SyncAdapter.EnforceState.ENFORCE_NO_STATE);
            UnauthenticationService.actionLogout(SessionController.getInstance().mContext);
        }
    }
}
