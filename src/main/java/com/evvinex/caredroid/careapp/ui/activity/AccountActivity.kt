/*
 * Runs the sign-in and sign-up screen, turning requests from the authentication fragment in
 * mAuthenticationImpl into session API calls, Google Sign-In or Smart Lock credential flows.
 * Credentials reach startAuthenticate from the welcome page, from a Google sign-in result or from
 * a chosen Smart Lock credential. The customAuthenticationTask override creates the session, and
 * customPostAuthenticationTask then sets up accounts, avatar and a full sync for it. One
 * GoogleApiClient, built in onCreate, is shared by sign-in, credential requests, the hint picker
 * and credential saving. The page index and the Smart Lock flags survive recreation through the
 * saved instance state, and analytics events keyed by the current page are sent along the way.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.Manifest
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.SyncResult
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.appcompat.app.AlertDialog

import com.appsflyer.AppsFlyerLib
import com.jalvibex.library.Jalvibex
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.controller.AppsFlyerController
import com.evvinex.caredroid.careapp.controller.MetricsController
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.BaseCredentials
import com.evvinex.caredroid.careapp.model.base.ExternalSessionCredentials
import com.evvinex.caredroid.careapp.model.base.GoogleSessionCredentials
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SessionCreationCredentials
import com.evvinex.caredroid.careapp.model.base.SessionCredentials
import com.evvinex.caredroid.careapp.model.base.SessionState
import com.evvinex.caredroid.careapp.model.base.SessionVoucherCredentials
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.BelovedsApi
import com.evvinex.caredroid.careapp.service.api.ProfileApi
import com.evvinex.caredroid.careapp.service.api.SessionApi
import com.evvinex.caredroid.careapp.service.executor.exception.ConflictException
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerTimeoutException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.welcome.AuthenticationFragmentInterface
import com.evvinex.caredroid.careapp.ui.welcome.GoogleAuth
import com.evvinex.caredroid.careapp.ui.welcome.WelcomePageAnalytics
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.SettingsUtils
import com.evvinex.caredroid.careapp.utils.StringExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.gms.auth.api.credentials.CredentialPickerConfig
import com.google.android.gms.auth.api.credentials.CredentialRequest
import com.google.android.gms.auth.api.credentials.HintRequest
import com.google.android.gms.auth.api.credentials.IdentityProviders
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.GoogleApiClient
import com.google.android.gms.common.api.Status
import com.google.android.material.snackbar.Snackbar

import java.io.File

/**
 * Abstract because setWelcomePageMode is left to subclasses; it implements the Google auth,
 * authentication fragment callback and permission rationale interfaces so that fragments and
 * dialogs can route their requests to this activity.
 */
abstract class AccountActivity : BaseAccountActivity(), GoogleAuth, AuthenticationFragmentInterface.Callback, PermissionRationaleDialogFragment.Listener {

    /**
     * Fragment that receives permission outcomes, credentials and authentication results. It
     * starts as the FALLBACK implementation, so calls on it never meet null before a real fragment
     * is assigned.
     */
    @JvmField
    var mAuthenticationImpl: AuthenticationFragmentInterface = AuthenticationFragmentInterface.FALLBACK

    /**
     * Takes mAuthenticationImpl's value at construction time, which is FALLBACK; reassigning
     * mAuthenticationImpl later does not change this field. The login callbacks notify it before
     * mAuthenticationImpl.
     */
    @JvmField
    var mAuthResolutionImpl: AuthenticationFragmentInterface = mAuthenticationImpl

    /**
     * Built in onCreate with enableAutoManage, so connecting and disconnecting follow the activity
     * lifecycle; once it connects, onConnected fires the first Smart Lock request.
     */
    @JvmField
    var mGoogleApiClient: GoogleApiClient? = null
    /**
     * Asks for saved password credentials and Google accounts; the same request is reused by every
     * requestCredentials call.
     */
    @JvmField
    var mSmartLockCredentialRequest: CredentialRequest? = null
    /**
     * Last credential retrieved, picked or built for saving; it is cleared to null when a picker
     * is cancelled or a request cannot be resolved.
     */
    @JvmField
    var mSmartLockCredentials: Credential? = null
    /**
     * True from launching the Google sign-in intent until its result arrives, so that
     * handleGoogleSignInFailure can tell a user cancel from other failures; it is kept across
     * recreation.
     */
    @JvmField
    var mRequestedGoogleSignInIntent: Boolean = false
    /**
     * True while a Smart Lock picker or resolution is on screen; through isSmartLockRequestAllowed
     * it blocks further automatic requests until onActivityResult resets it.
     */
    @JvmField
    var mSmartLockPickerShown: Boolean = false
    /**
     * Set when the multiple-saved-accounts resolution starts; the credential picked there signs in
     * at once, without the confirmation dialog, and the flag is then cleared.
     */
    @JvmField
    var mMultipleAccountsPrompted: Boolean = false
    /**
     * Page index, saved under KEY_MODE; Smart Lock requests are allowed only on page 2, and the
     * analytics page and action names are resolved from it.
     */
    @JvmField
    var mCurrentPage: Int = 0
    /**
     * Only saved under KEY_PREV_PAGE and restored in onCreate within this class.
     */
    @JvmField
    var mPrevPage: Int = 0

    /**
     * Called from onCreate after the pages and flags have been restored, so implementations can
     * read mCurrentPage; savedInstanceState is null on first creation.
     */
    abstract fun setWelcomePageMode(savedInstanceState: Bundle?)

    enum class ScreenType {
        SIGN_IN, SIGN_UP
    }

    /**
     * Request code 1 is treated as the contacts read request; the permission callbacks below act
     * only on that code and leave all other codes to the superclass handling.
     */
    private fun isContactsReadPermission(requestCode: Int): Boolean {
        return requestCode == 1
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_module
    }

    /*---------------------------------------------*
     * Permission request
     *---------------------------------------------*/

    override fun onPermissionRationaleAccepted(uri: Uri) {
        resetPermissionRationaleState()
        // Only a READ_CONTACTS rationale leads to a permission request; for any other permission
        // URI the rationale is closed without asking.
        if (TextUtils.equals(ModuleUri.PermissionUri.getPermission(uri), Manifest.permission.READ_CONTACTS)) {
            requestPermission(uri)
        }
    }

    override fun onPermissionAccepted(requestCode: Int, permissions: Array<String>) {
        super.onPermissionAccepted(requestCode, permissions)
        if (isContactsReadPermission(requestCode)) {
            // Recording that the request was made lets onWelcomePageAskPermission report a
            // permanent denial only after at least one real request.
            SettingsController.getInstance().setContactsPermissionRequested()
            mAuthenticationImpl.onContactPermissionAccepted()
        }
    }

    override fun onPermissionDenied(requestCode: Int, permissions: Array<String>) {
        super.onPermissionDenied(requestCode, permissions)
        if (isContactsReadPermission(requestCode)) {
            SettingsController.getInstance().setContactsPermissionRequested()
            mAuthenticationImpl.onContactPermissionDenied()
        }
    }

    override fun onPermissionPermanentlyDenied(requestCode: Int, permissions: Array<String>) {
        super.onPermissionPermanentlyDenied(requestCode, permissions)
        if (isContactsReadPermission(requestCode)) {
            // A permanent denial is passed to the fragment without setting the requested flag.
            mAuthenticationImpl.onContactPermissionPermanentlyDenied()
        }
    }

    override fun onWelcomePageAskPermission() {
        // Three cases: already asked and permanently denied tells the fragment without prompting;
        // permission missing starts a request; permission already held goes straight to the
        // accepted path.
        if (SettingsController.getInstance().contactsPermissionRequested() && PermissionUtil.permissionPermanentlyDenied(this, Manifest.permission.READ_CONTACTS)) {
            mAuthenticationImpl.onContactPermissionPermanentlyDenied()
        } else if (!PermissionUtil.hasPermissions(this, Manifest.permission.READ_CONTACTS)) {
            performContactsPermissionRequest()
        } else {
            mAuthenticationImpl.onContactPermissionAccepted()
        }
    }

    /*---------------------------------------------*
     * Life cycle
     *---------------------------------------------*/

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Guarded so the wait-time meter is stopped only when it is actually running.
        if (MetricsController.getInstance().isStarted(MetricsController.KEY_APP_LAUNCH_WAIT_TIME)) {
            MetricsController.getInstance().stop(MetricsController.KEY_APP_LAUNCH_WAIT_TIME)
        }

        // The ID token requested here is required later: handleGoogleSignInResult shows an error
        // instead of authenticating when the token comes back empty.
        val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .requestIdToken("YOUR_WEB_CLIENT_ID.apps.googleusercontent.com")
                .build()

        // This activity receives both the connection callbacks and connection failures; the client
        // carries the Credentials API for Smart Lock and the Google Sign-In API with the options
        // above.
        mGoogleApiClient = GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .enableAutoManage(this, 0, this)
                .addApi(Auth.CREDENTIALS_API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .build()

        // Password login support is what lets signInWithSmartLock read credential.password from a
        // retrieved credential.
        mSmartLockCredentialRequest = CredentialRequest.Builder().setSupportsPasswordLogin(true).setAccountTypes(IdentityProviders.GOOGLE).build()

        if (savedInstanceState != null) {
            // Flags are restored before setWelcomePageMode so the subclass sees the restored page
            // and picker state.
            mRequestedGoogleSignInIntent = savedInstanceState.getBoolean(KEY_GOOGLE_SIGN_IN_INTENT_REQUEST)
            mSmartLockPickerShown = savedInstanceState.getBoolean(KEY_SMART_LOCK_HINT_PICKER_SHOWN)
            mCurrentPage = savedInstanceState.getInt(KEY_MODE)
            mPrevPage = savedInstanceState.getInt(KEY_PREV_PAGE)
            mMultipleAccountsPrompted = savedInstanceState.getBoolean(KEY_SMART_LOCK_MULTIPLE_SAVED_ACCOUNTS)
        }

        setWelcomePageMode(savedInstanceState)

        // The launch meter is stopped and its elapsed time reported only if it was started, so the
        // launch time is tracked at most once per run of the meter.
        if (MetricsController.getInstance().isStarted(MetricsController.KEY_APP_LAUNCH)) {
            val time = MetricsController.getInstance().stop(MetricsController.KEY_APP_LAUNCH)
            Analytics.getInstance().trackAppLaunchTime(time)
        }
    }

    public override fun onDestroy() {
        // Detaching the callback keeps the fragment from calling into this activity after it is
        // destroyed.
        mAuthenticationImpl.setCallback(null)
        super.onDestroy()
    }

    public override fun onInterceptBackPress(): Boolean {
        // The back press is consumed only when the fragment is attached and reports that it
        // handled it; otherwise false lets the default back handling run.
        return mAuthenticationImpl.isAdded && mAuthenticationImpl.onPropagateBackButtonPressed()
    }

    public override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Each value is stored under the same key that onCreate reads back.
        savedInstanceState.putInt(KEY_MODE, mCurrentPage)
        savedInstanceState.putInt(KEY_PREV_PAGE, mPrevPage)
        savedInstanceState.putBoolean(KEY_GOOGLE_SIGN_IN_INTENT_REQUEST, mRequestedGoogleSignInIntent)
        savedInstanceState.putBoolean(KEY_SMART_LOCK_HINT_PICKER_SHOWN, mSmartLockPickerShown)
        savedInstanceState.putBoolean(KEY_SMART_LOCK_MULTIPLE_SAVED_ACCOUNTS, mMultipleAccountsPrompted)

        super.onSaveInstanceState(savedInstanceState)
    }

    /*---------------------------------------------*
     * Authentication implementation
     *---------------------------------------------*/

    /**
     * Custom implementation for session API call.
     *
     * @param credentials Credential for the session API
     */
    public override fun customAuthenticationTask(credentials: BaseCredentials) {
        // Process API call
        var session: Session

        // External (Google) credentials get the local tracking id before signInExt; the sign-up
        // version is recorded only when the server reports a new user.
        if (credentials is ExternalSessionCredentials) {
            credentials.setTrackingId(Analytics.getInstance().localTrackingId)
            session = SessionApi.signInExt(this, credentials)

            if (session.isNewUser) {
                ApplicationController.getInstance().setSignedUpWithVersion(95200)
            }
        } else if (credentials is SessionCreationCredentials) {
            // Sign-up credentials are enriched with tracking, application, AppsFlyer and
            // advertising ids before signUp, and every sign-up records the sign-up version.
            credentials.setTrackingId(Analytics.getInstance().localTrackingId)
            credentials.setApplicationId("com.evvinex.caredroid.careapp.medications")
            credentials.setAppsFlyerId(AppsFlyerLib.getInstance().getAppsFlyerUID(AppsFlyerController.appContext))
            credentials.setAdvertisingId(PlatformUtils.getAdvertisingId(this))

            session = SessionApi.signUp(this, credentials)
            ApplicationController.getInstance().setSignedUpWithVersion(95200)
        } else {
            // Start meter before doing anything
            MetricsController.getInstance().start(MetricsController.KEY_SIGN_IN)

            // Any credentials that are neither external nor creation credentials (e-mail and
            // password, or a voucher) are SessionCredentials.
            val sessionCredentials = credentials as SessionCredentials
            // E-mail/password and voucher sign-ins send the advertising id but no tracking id.
            sessionCredentials.setAdvertisingId(PlatformUtils.getAdvertisingId(this))
            session = SessionApi.signIn(this, sessionCredentials)
            // A voucher account has no password yet: the shell asks for one before signing out.
            if (credentials is SessionVoucherCredentials) SettingsController.getInstance().setUsedAccountVoucher(true)
        }

        // Save smart lock credentials
        if (session != null && credentials is SessionCredentials && credentials !is ExternalSessionCredentials && credentials !is SessionVoucherCredentials) {
            // Only plain e-mail and password sign-ins are saved to Smart Lock; external and
            // voucher credentials are excluded even though they pass the SessionCredentials check.
            saveSmartLockCredentials(credentials)
        }

        // Synch session with controller
        SessionController.getInstance().setSession(session)
        // Change session state to ensure valid data will be used in next API calls
        val state = SessionState.create()
        state.setIsInvalid(false)
        state.setLastHttpError(-1)
        // The new state marks the session valid and replaces the previous error state, so
        // follow-up API calls start from a clean session.
        SessionController.getInstance().updateState(state)

        // Success is tracked only when the session carries an e-mail and a person id.
        trackPreAuthenticationSuccess(session)
    }

    /**
     * Reads the session stored by customAuthenticationTask, then uploads a predefined avatar,
     * creates account services, waits a second, optionally registers the user as their own
     * beloved, starts a full sync, updates the time zone and tracks analytics. Every path that
     * does not throw returns true.
     */
    public override fun customPostAuthenticationTask(credentials: BaseCredentials): Boolean {
        val session = SessionController.getInstance().get()
        // Computed once and used for the avatar upload, the self-care registration and the
        // analytics decision below.
        val isReallyNewUser = isReallyNewUser(session, credentials)

        // Update jalvibex user id
        Jalvibex.setAttribute("userId", session.personId)
        Jalvibex.setEmail(session.personId)

        // Create user information
        if (isReallyNewUser) {
            // Upload avatar if it was predefined
            (credentials as SessionCredentials.NewUserCredentials).user?.let { uploadUserAvatar(applicationContext, session, it) }
        }

        // Create cloud and account managers.
        AccountServiceHelper.create(this, session)

        // Wait a bit for the sync job count to be updated (because the job is schedule, so is counted but not yet activated)
        PlatformUtils.sleepQuietly(1000)

        // For new users when onboarding is not active, the user is marked as a beloved with the
        // session's person id and registered through selfcare.
        if (isReallyNewUser) {
            val isOnboardingActivated = OnboardingExperimentController.getInstance().isOnboardingActivated
            val user = (credentials as SessionCredentials.NewUserCredentials).user
            String.format("Onboarding Activated: %s", isOnboardingActivated)
            if (!isOnboardingActivated) {
                user.setIsBeloved(true)
                user.setId(session.personId)
                BelovedsApi.selfcare(session, user, false)
            }
        }
        // Update all system data
        SyncHelperMain(applicationContext, session, SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER_PREFETCH), SyncResult()).start()

        // The time zone is updated for every sign-in but not for sign-up credentials.
        if (credentials !is SessionCreationCredentials) {
            SettingsUtils.updateTimeZone()
        }

        // Sign-in tracking runs for every user that isReallyNewUser rejects, whatever the
        // credential type.
        if (!isReallyNewUser) {
            Analytics.getInstance().trackSignInExternal()
        }

        return true
    }

    override fun onAuthenticationStart() {
        // Nothing to do here
    }

    /**
     * Maps each failure type to a toast, a dialog, analytics or a bug report; CareDroid exceptions
     * of other types fall through without any action.
     */
    override fun onAuthenticationFailed(exception: Exception) {
        if (exception is CareDroidException) {
            val careDroidException = exception as CareDroidException
            var shouldDisplayToast: Boolean

            // An unauthorized response means the server rejected the submitted credentials.
            val isCredentialBackRejection = exception is UnauthorizedException
            if (isCredentialBackRejection || exception is UnprocessableEntityException) {

                // Both handled types are treated as server exceptions whose REST status may carry
                // a formatted error.
                val serverException = exception as ServerException
                val restStatus = serverException.mRestStatus

                // Defaults used when the server sent no recognized status: a generic message and
                // error code 0.
                var message = getString(R.string.server_unknown_server_error)
                var errorCode = 0

                // A recognized error has been formatted
                if (restStatus != null) {
                    message = restStatus.errorsAsString
                    errorCode = restStatus.errorCode
                }

                // A non-zero code is tracked through resolveAnalyticsByErrorCode without a toast;
                // for example code 3 tracks "Account already exists" on the sign-up page.
                if (errorCode != 0) {
                    // This is a specific error that needs to track a specific error
                    resolveAnalyticsByErrorCode(errorCode)
                    shouldDisplayToast = false
                } else {
                    // With code 0, a rejected credential is tracked as an incorrect password with
                    // no toast, while an unprocessable entity is reported as a bug, tracked as
                    // unknown and shown as a toast.
                    shouldDisplayToast = true

                    // Track error
                    if (isCredentialBackRejection) {
                        trackError("Password incorrect")
                        shouldDisplayToast = false
                    } else {
                        CareDroidBugReport.report("Unexpected error when authenticating: $message", exception)
                        trackError("Unknown")
                    }
                }

                if (shouldDisplayToast) {
                    CareDroidToast.showText(this, message, CareDroidToast.Style.ALERT, 0)
                }

            } else if (exception is ServerUnavailableException) {
                CareDroidToast.showText(this, R.string.server_unavailable_error, CareDroidToast.Style.INFO)
                trackError("Server unavailable")
            } else if (exception is NotAcceptableException || careDroidException is ForbiddenException) {
                showInvalidClientDialog()
            } else if (exception is ServerTimeoutException) {
                CareDroidToast.showText(this, R.string.server_timeout, CareDroidToast.Style.INFO)
                trackError("Server timeout")
            } else if (exception is ConflictException && mCredentials is SessionCreationCredentials) {
                trackError("Account already exists")
            }

        } else {
            // Exceptions outside the CareDroid hierarchy are always reported and tracked as
            // unknown.
            CareDroidBugReport.report("Authentication failed - unknown error", exception)
            trackError("Unknown")
        }
    }

    override fun onAuthenticationFinished() {
        // Hide keyboard (in case it's still visible)
        ViewUtils.changeKeyboardVisibilityFromWindow(this, findViewById(R.id.content_coordinator_root), false)

        // Authentication (sign in / sign up) is finished, switch to application
        val isSignUp = mAuthenticationImpl.getMode() == 2
        startActivity(IntentUtils.createRestartAppIntent(this, MainShellActivity::class.java, true, isSignUp))
        setResult(Activity.RESULT_OK)
        finish()
    }

    /*---------------------------------------------*
     * Welcome page implementation
     *---------------------------------------------*/

    override fun onWelcomePageSignAsked(credentials: BaseCredentials) {
        // Offline users get a toast and no authentication attempt.
        val authenticationAllowed = NetworkController.getInstance().isOnline

        if (authenticationAllowed) {
            startAuthenticate(credentials)
        } else {
            CareDroidToast.showText(this, R.string.error_no_internet, CareDroidToast.Style.ALERT)
        }
    }

    override fun onSessionLoginStarted() {
    }

    override fun onSessionLoginFinished() {
        // Posted through mHandler, so both fragments are notified on that handler's thread rather
        // than the caller's, resolution fragment first.
        mHandler.post {
            mAuthResolutionImpl.onAuthenticationSucceeded()
            mAuthenticationImpl.onAuthenticationSucceeded()
        }
    }

    override fun onSessionLoginFailed(exception: CareDroidException) {
        // Same ordering as success: the resolution fragment hears of the failure before the main
        // authentication fragment.
        mHandler.post {
            mAuthResolutionImpl.onAuthenticationFailed(exception)
            mAuthenticationImpl.onAuthenticationFailed(exception)
        }
    }

    override fun onSessionLogoutStarted() {
        // no action needed
    }

    override fun onSessionLogoutFinished() {
        // no action needed
    }

    override fun onSessionLogoutFailed(exception: CareDroidException) {
        // no action needed
    }

    override fun onWelcomePageTrackErrorAsked(error: String) {
        trackError(error)
    }

    /*---------------------------------------------*
     * GoogleClient and Smart lock implementation
     *---------------------------------------------*/

    override fun onConnected(bundle: Bundle?) {
        // Each successful connection triggers an automatic Smart Lock request, still gated by
        // isSmartLockRequestAllowed.
        requestCredentials()
    }

    override fun onConnectionSuspended(i: Int) {
        // empty in purpose
    }

    override fun onConnectionFailed(connectionResult: ConnectionResult) {
        // Connection failures are only reported; no resolution or retry is attempted here.
        CareDroidBugReport.report(Exception(String.format("Google API Client failed to connect. Code: %d | Resolution: %s | Message: %s", connectionResult.errorCode, connectionResult.hasResolution(), connectionResult.errorMessage)))
    }

    override fun onWelcomePageSmartLockHintDialogAsked() /*force request on demand user action*/ {
        // Even on an explicit user request, nothing happens unless isSmartLockRequestAllowed is
        // true.
        requestCredentials()
    }

    override fun onGoogleSignInAsked() {
        // Requires network and a connected client; the flag is set before launching so the result
        // handler knows this intent was requested.
        if (ensureGoogleApiClientValid()) {
            mRequestedGoogleSignInIntent = true
            startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient!!), GOOGLE_AUTH_TOKEN_REQUEST_ID)
        }
    }

    public override fun onExternalSignInAsked() {
        // External sign-in is always Google sign-in.
        onGoogleSignInAsked()
    }

    /**
     * Open so subclasses can add their own handling around the tracked cancel.
     */
    open fun onGoogleSignInCanceled() {
        trackGoogleSignIn("Cancel")
    }

    override fun onGoogleSignOutAsked() {
        if (ensureGoogleApiClientValid()) {
            // The sign-out result is not observed.
            Auth.GoogleSignInApi.signOut(mGoogleApiClient!!)
        }
    }

    override fun onRevokeGoogleAccessAsked() {
    }

    private fun revokeGoogleAccessResult(status: Status) {
        if (!isPaused) {
            if (status.isSuccess) {
                CareDroidToast.showText(this, "Revoked access", CareDroidToast.Style.ALERT, 0)
            } else {
                CareDroidToast.showText(this, "Failed to revoke access.", CareDroidToast.Style.ALERT, 0)
            }
        }
    }

    override fun onRevokeSmartLockCredentialAsked() {
        deleteSmartLockCredentials(mSmartLockCredentials)
    }

    /**
     * For example page 2 with no picker showing allows a request; any other page, or a picker
     * already showing, makes requestCredentials do nothing.
     */
    private val isSmartLockRequestAllowed: Boolean
        get() = mCurrentPage == 2 && !mSmartLockPickerShown

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Results are dispatched by request code; codes not listed here are left to the superclass
        // call.
        super.onActivityResult(requestCode, resultCode, data)

        // Result of the multiple-accounts resolution: a chosen credential goes to
        // onCredentialRetrieved, a cancel clears the credential and tells the fragment nothing was
        // provided.
        if (requestCode == SMARTLOCK_CREDENTIAL_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {
                // Assumes a RESULT_OK result always carries the credential intent.
                val credential = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
                onCredentialRetrieved(credential)
            } else {
                mSmartLockCredentials = null
                mAuthenticationImpl.onCredentialsProvided(null)
            }
            trackSmartLockSavedCredentialUsed(resultCode == Activity.RESULT_OK)
            mSmartLockPickerShown = false
        } else if (requestCode == SMARTLOCK_CREDENTIAL_HINT_ID) {
            if (resultCode == Activity.RESULT_OK) {
                mSmartLockCredentials = data!!.getParcelableExtra<Credential>(Credential.EXTRA_KEY)
            } else {
                mSmartLockCredentials = null
            }
            trackSmartLock(resultCode == Activity.RESULT_OK)
            mAuthenticationImpl.onCredentialsProvided(mSmartLockCredentials)
            mSmartLockPickerShown = false
        } else if (requestCode == GOOGLE_AUTH_TOKEN_REQUEST_ID) {
            if (resultCode == Activity.RESULT_OK) {
                handleGoogleSignInResult(data!!)
            } else {
                handleGoogleSignInFailure()
            }
            // Cleared after success and failure alike, once the failure handler has read it.
            mRequestedGoogleSignInIntent = false
        } else if (requestCode == SMARTLOCK_CREDENTIAL_SAVE_ID) {
            // The save resolution result is only tracked.
            trackSmartLockCredentialSaved(resultCode == Activity.RESULT_OK)
        }

    }

    /**
     * A credential coming from the multiple-accounts picker was already chosen by the user, so it
     * signs in directly; any other credential is confirmed through a dialog first.
     */
    private fun onCredentialRetrieved(credential: Credential) {
        mSmartLockCredentials = credential
        if (mMultipleAccountsPrompted) {
            mMultipleAccountsPrompted = false
            signInWithSmartLock(credential)
        } else {
            showSignInWithSmartLockDialog(credential)
        }
    }

    private fun handleGoogleSignInResult(data: Intent) {
        val result = Auth.GoogleSignInApi.getSignInResultFromIntent(data)
        // A failed sign-in status is ignored here; a success without an ID token shows the
        // permission-denied snackbar.
        if (result!!.status.isSuccess) {
            val account = result.signInAccount
            val idToken = account!!.idToken
            if (TextUtils.isEmpty(idToken)) {
                notifyOnError()
            } else {
                startAuthenticate(GoogleSessionCredentials.create(account.email, idToken))
            }
        }
    }

    private fun handleGoogleSignInFailure() {
        // The cancel is tracked only when this activity launched the intent and the client is
        // still valid; note ensureGoogleApiClientValid may show its own snackbar while deciding.
        if (mRequestedGoogleSignInIntent && ensureGoogleApiClientValid()) {
            onGoogleSignInCanceled()
        } else {
            trackError("Unknown")
        }
    }


    private fun notifyOnError() {
        // Requires the coordinator layout to be bound, otherwise the !! throws.
        Snackbar.make(mCoordinatorLayout!!, R.string.message_authenticate_google_permission_denied, Snackbar.LENGTH_SHORT).show()
    }

    fun requestCredentials() {
        // The result arrives asynchronously and is dropped if the activity is paused by then.
        if (isSmartLockRequestAllowed) {
            Auth.CredentialsApi.request(mGoogleApiClient!!, mSmartLockCredentialRequest!!)
                    .setResultCallback { result ->
                        val status = result.status
                        if (!isPaused) {
                            if (status.isSuccess) {
                                onCredentialRetrieved(result.credential!!)
                            } else {
                                resolveResult(status)
                            }
                        }
                    }
        }
    }

    private fun resolveResult(status: Status) {
        // RESOLUTION_REQUIRED starts the account picker and sets both flags, so the chosen
        // credential signs in directly; when paused, nothing is shown and the flags stay
        // unchanged.
        if (status.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
            try {
                if (!isPaused) {
                    mSmartLockPickerShown = true
                    mMultipleAccountsPrompted = true
                    status.startResolutionForResult(this, SMARTLOCK_CREDENTIAL_REQUEST_ID)
                }
            } catch (e: IntentSender.SendIntentException) {
                CareDroidBugReport.report("STATUS: Failed to send resolution.", e)
            }

        } else {
            // Any other failure clears the stored credential and falls back to the e-mail hint
            // picker.
            mSmartLockCredentials = null // reset
            getHintPickerIntent()
        }
    }

    /**
     * Shows the hint picker so the user can choose a Google account e-mail address
     */
    private fun getHintPickerIntent() {
        // Restricted to Google accounts, shows a cancel button and supports e-mail addresses as
        // identifiers.
        val hintRequest = HintRequest.Builder()
                .setAccountTypes(IdentityProviders.GOOGLE)
                .setHintPickerConfig(CredentialPickerConfig.Builder().setShowCancelButton(true).build())
                .setEmailAddressIdentifierSupported(true)
                .build()

        val intent = Auth.CredentialsApi.getHintPickerIntent(mGoogleApiClient!!, hintRequest)
        try {
            // The shown flag is set only after the picker starts; if sending fails the flag stays
            // false so a later automatic request can try again.
            startIntentSenderForResult(intent.intentSender, SMARTLOCK_CREDENTIAL_HINT_ID, null, 0, 0, 0)
            // Mark the picker as shown to avoid further automatic smartlock requests
            mSmartLockPickerShown = true
        } catch (e: IntentSender.SendIntentException) {
            CareDroidBugReport.report("Could not start hint picker Intent", e)
        }

    }

    /**
     * Prompts the user if they would like to sign in with the given credential
     *
     * @param credential the retrieved credential to use for sign in.
     */
    private fun showSignInWithSmartLockDialog(credential: Credential) {
        val dialogBuilder = AlertDialog.Builder(this)
        // No and cancel both track the credential as unused; yes signs in with it.
        dialogBuilder.setMessage(getString(R.string.welcome_authentication_page_smartlock_sign_in_content, credential.id))
        dialogBuilder.setNegativeButton(R.string.no) { dialog, which -> trackSmartLockSavedCredentialUsed(false) }
        dialogBuilder.setPositiveButton(R.string.yes) { dialog, which -> signInWithSmartLock(credential) }
        dialogBuilder.setOnCancelListener { dialog -> trackSmartLockSavedCredentialUsed(false) }
        dialogBuilder.show()
    }

    /**
     * Sign in with selected smartlock credential
     *
     * @param credential Chosen credentials
     */
    private fun signInWithSmartLock(credential: Credential) {
        // Tracked as used before authentication starts, whatever its outcome.
        trackSmartLockSavedCredentialUsed(true)
        startAuthenticate(SessionCredentials.create(credential.id, credential.password))
    }

    /**
     * Save credentials in the smartlock for next use.
     * Blocks until the save request completes, so it must not run on the UI thread.
     */
    fun saveSmartLockCredentials(credentials: SessionCredentials) {
        // The credential is built and stored even when the client turns out not to be connected.
        mSmartLockCredentials = Credential.Builder(credentials.email).setPassword(credentials.password).setName(credentials.name).build()

        if (ensureGoogleApiClientConnected()) {
            // await makes this call blocking until the save request completes.
            val status = Auth.CredentialsApi.save(mGoogleApiClient!!, mSmartLockCredentials!!).await()
            // Only failures that offer a resolution start one, and its result comes back under
            // SMARTLOCK_CREDENTIAL_SAVE_ID; other failures are ignored.
            if (!status.isSuccess && status.hasResolution()) {
                try {
                    status.startResolutionForResult(this, SMARTLOCK_CREDENTIAL_SAVE_ID)
                } catch (e: IntentSender.SendIntentException) {
                    CareDroidBugReport.report("STATUS: Failed to send resolution.", e)
                }

            }
        } else {
            // Without a connected client the save is skipped and only a debug analytics event is
            // sent.
            Analytics.builder()
                    .debug()
                    .name("Save SmartLock credentials dialog failed")
                    .reason("Google API client connection failure")
                    .trackEvent()
        }
    }

    /**
     * Only validates the Google API client; the credentials are not deleted
     */
    fun deleteSmartLockCredentials(credential: Credential?) {
        ensureGoogleApiClientValid()
    }

    /*---------------------------------------------*
     * Utility methods
     *---------------------------------------------*/

    /**
     * Checks whether the mGoogleApiClient is connected. This call should be made before any
     * operation on the mGoogleApiClient that requires an authorized user.
     *
     * @return true if the mGoogleApiClient is connected.
     */
    fun ensureGoogleApiClientConnected(): Boolean {
        return mGoogleApiClient != null && mGoogleApiClient!!.isConnected
    }

    /**
     * Offline wins over a disconnected client: only the network snackbar is shown and tracked
     * then. Returns true only when both connected and online.
     */
    fun ensureGoogleApiClientValid(): Boolean {
        val isClientConnected = ensureGoogleApiClientConnected()
        val isNetworkReachable = NetworkController.getInstance().isOnline
        if (!isNetworkReachable) {
            Snackbar.make(mCoordinatorLayout!!, getString(R.string.error_check_internet), Snackbar.LENGTH_SHORT).show()
            trackError("Internet unavailable")
        } else if (!isClientConnected) {
            Snackbar.make(mCoordinatorLayout!!, getString(R.string.google_auth_client_not_valid), Snackbar.LENGTH_LONG).show()
        }
        return isClientConnected && isNetworkReachable
    }

    private fun performContactsPermissionRequest() {
        // The contacts request is sent as a module action built from a permission URI rather than
        // requested directly.
        onModuleActionAsked(ModuleUri.performPermissionRequest().permissionReadContacts().build())
    }

    fun isReallyNewUser(session: Session, credentials: BaseCredentials): Boolean {
        // && binds tighter than ||, so external credentials count only when the session says the
        // user is new, while creation and voucher credentials always count.
        return credentials is SessionCreationCredentials || credentials is ExternalSessionCredentials && session.isNewUser || credentials is SessionVoucherCredentials
    }


    private fun trackGoogleSignIn(action: String) {
        Analytics.Event.builder()
                .event("Preboarding action")
                .page(WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage))
                .action("Authenticate with Google")
                .result(action)
                .build()
                .track()
    }

    private fun trackSmartLock(isUsed: Boolean) {
        // Only tracked in mode 2, always under the "Sign up" page.
        if (mAuthenticationImpl.mode == 2) {
            val action = if (isUsed) "Android account selected" else "Android account NOT selected"

            Analytics.Event.builder()
                    .event("Preboarding action")
                    .page("Sign up")
                    .customProperty("View Android account prompt", action)
                    .build()
                    .track()
        }
    }

    private fun trackSmartLockCredentialSaved(saved: Boolean) {
        // Page is resolved from mCurrentPage at the time the save result arrives.
        val page = WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage)
        Analytics.Event.builder()
                .event("Preboarding action")
                .page(page)
                .customProperty("SmartLock credentials saved", saved)
                .build()
                .track()
    }

    private fun trackSmartLockSavedCredentialUsed(used: Boolean) {
        val page = WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage)
        Analytics.Event.builder()
                .event("Preboarding action")
                .page(page)
                .customProperty("SmartLock credentials used", used)
                .build()
                .track()
    }

    private fun trackError(errorDetail: String) {
        // Check page and action to be tracked exist to avoid to track incomplete data
        val page = WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage)
        val action = WelcomePageAnalytics.resolveAnalyticsAction(mCurrentPage)
        // Skipped when either name is missing, so no partial error event is sent.
        if (StringExt.isAllPresent(page, action)) {
            WelcomePageAnalytics.trackError(page, action, errorDetail)
        }
    }

    private fun resolveAnalyticsByErrorCode(errorCode: Int) {
        // Codes 1 and 2 track Google authentication errors on the current page, code 3 a sign-up
        // conflict; any other code is not tracked.
        when (errorCode) {
            1 -> WelcomePageAnalytics.trackError(WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage), "Authenticate with Google", "Account already exists")
            2 -> WelcomePageAnalytics.trackError(WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage), "Authenticate with Google", "Invalid Google response")
            3 -> WelcomePageAnalytics.trackError("Sign up", "Sign up", "Account already exists")
            else -> {
            }
        }
    }

    private fun trackPreAuthenticationSuccess(session: Session) {
        // Requires the session, its e-mail and person id to be present.
        if (StringExt.isAllPresent(session, session.email, session.personId)) {
            val page = WelcomePageAnalytics.resolveAnalyticsPage(mCurrentPage)
            var action: String? = null
            // Sessions from the "google" external source are tracked as Google authentication; all
            // others derive the action from mCredentials.
            if (TextUtils.equals(session.externalSource, "google")) {
                action = "Authenticate with Google"
            } else {
                action = WelcomePageAnalytics.resolveAnalyticsAction(mCredentials)
            }
            if (StringExt.isAllPresent(page, action)) {
                Analytics.builder()
                        .event("Preboarding action")
                        .page(page)
                        .action(action)
                        .result("Success")
                        .build()
                        .track()
            }
        }
    }

    companion object {

        @JvmField
        val TAG = AccountActivity::class.java.simpleName
        @JvmField
        val KEY_MODE = Authorities.createExtraConst("state")
        @JvmField
        val KEY_PREV_PAGE = Authorities.createExtraConst("prev_state")
        @JvmField
        val KEY_GOOGLE_SIGN_IN_INTENT_REQUEST = Authorities.createExtraConst("sign_in_intent")
        @JvmField
        val KEY_SMART_LOCK_HINT_PICKER_SHOWN = Authorities.createExtraConst("smartlock_picker_shown")
        @JvmField
        val KEY_SMART_LOCK_MULTIPLE_SAVED_ACCOUNTS = Authorities.createExtraConst("smartlock_multiple_saved_credentials")

        @JvmField
        val SMARTLOCK_CREDENTIAL_REQUEST_ID = Authorities.createRequestId(TAG, "userAuthRequest")
        @JvmField
        val SMARTLOCK_CREDENTIAL_SAVE_ID = Authorities.createRequestId(TAG, "userSaveRequest")
        @JvmField
        val SMARTLOCK_CREDENTIAL_HINT_ID = Authorities.createRequestId(TAG, "userHintRequest")
        @JvmField
        val GOOGLE_AUTH_TOKEN_REQUEST_ID = Authorities.createRequestId(TAG, "googleSignInRequest")

        /**
         * Creates the authentication activity intent from an AccountManager authenticator request
         *
         * @param context               Application context
         * @param authTokenType         Auth token type (come from AccountManager)
         * @param response              Account response (come from account manager)
         * @return activity intent
         */
        @JvmStatic
        fun createUserAuthActivityFromAuthenticatorIntent(context: Context, authTokenType: String?, response: AccountAuthenticatorResponse): Intent {
            // Targets LandingActivity with a restart intent and carries the token type and
            // AccountManager response so the authenticator request can be answered.
            val intent = IntentUtils.createRestartAppIntent(context, LandingActivity::class.java)
            intent.putExtra(BaseAccountActivity.INTENT_ARG_AUTHTOKEN_TYPE, authTokenType)
            intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
            return intent
        }

        /**
         * If previous [android.graphics.Bitmap] avatar was set and not downloaded (ie. still in temporary storage),
         * upload it to cloud and delete file on storage
         */
        @JvmStatic
        fun uploadUserAvatar(context: Context, session: Session, updated: Person) {
            // Any exception is reported and swallowed so authentication continues without the
            // avatar.
            try {
                val contact = updated.contact
                // A non-empty avatarMedium is treated as the path of a temporary local file.
                if (contact != null && !TextUtils.isEmpty(contact.avatarMedium)) {
                    // Upload the temporary avatar to cloud storage
                    val tmpPath = contact.avatarMedium
                    // The path is replaced with the value returned by postAvatar before
                    // ProfileApi.put, so the profile stores the uploaded avatar.
                    contact.avatarMedium = BelovedsApi.postAvatar(context, Content.get(), session, SyncParameters.NO_PARAMS, contact)

                    // Update user with its new avatar (cloud version)
                    ProfileApi.put(context, session, updated)

                    // Delete temporary avatar file
                    if (!TextUtils.isEmpty(tmpPath)) {
                        // Deleted only after the upload and profile update succeeded; the delete
                        // result is ignored.
                        File(tmpPath).delete()
                    }
                }
            } catch (e: Exception) {
                CareDroidBugReport.report("Failed to upload user avatar. Continue auth. process without it", e)
            }

        }
    }
}
