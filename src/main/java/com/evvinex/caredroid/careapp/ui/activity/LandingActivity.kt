/*
 * Runs the startup checks that decide where a launch goes next, on one background coroutine
 * started from onCreate. The database is first upgraded if needed, then checked in a fixed order:
 * a table probe, the stored upgrade-failure flag, and session consistency. Each path ends with a
 * SyncOutcome, a forced sign-out, or a start of the app. performNextStep turns a SyncOutcome into
 * one of three results: open the next screen, sign out, or offer a retry dialog. UI work switches
 * to UI_DISPATCHER, the progress dialog is shared under sDialogLock, and onDestroy cancels the
 * job.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.content.SyncResult
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import androidx.annotation.StringRes
import androidx.annotation.WorkerThread
import androidx.appcompat.app.AlertDialog
import com.evvinex.caredroid.ktx.longToast
import com.evvinex.caredroid.ktx.whenLoggable
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.EVVINEX_MODELS
import com.evvinex.caredroid.careapp.content.EvviNexDatabaseHelper
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import kotlinx.coroutines.runBlocking
import com.evvinex.caredroid.careapp.controller.FirebaseRemoteConfigController
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.OnboardingExperimentController
import com.evvinex.caredroid.careapp.controller.OptionsController
import com.evvinex.caredroid.careapp.controller.ReferralController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.Options
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.SessionApi
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.notification.NotificationManagerExt
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter
import com.evvinex.caredroid.careapp.service.sync.SyncHelperMain
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleCiUri
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONException
import org.json.JSONObject
import java.sql.SQLException
import java.util.concurrent.CancellationException
import java.util.concurrent.Executors
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * Landing activity, serves as a final checkpoint before the user enters the app.
 */
class LandingActivity : TrackedActivity() {
    /**
     * Created lazily by showProgress and set back to null by hideProgress; null means no dialog is
     * showing. It is only read or written while holding sDialogLock.
     */
    private var progressDialog: ProgressDialog? = null

    /**
     * Holds the most recent check coroutine. The retry button calls determineNextStep again, which
     * replaces this reference with the new job.
     */
    private var job: Job? = null

    /**
     * The dialog is dismissed and the job cancelled before the activity goes away. Steps still
     * pending then stop at their next suspension point, such as a withContext(UI_DISPATCHER)
     * switch, instead of touching a destroyed activity.
     */
    override fun onDestroy() {
        hideProgress()
        debugLog("onDestroy(), cancel job")
        job?.cancel()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        UiUtils.applyStatusBarBackground(
            getWindow(),
            CareDroidTheme.getInstance().defaultTheme.mStatusBarColor
        )
        setContentView(R.layout.activity_landing)
        // Reset stored state if the app version changed since the last run
        SessionController.getInstance().resetClientVersionIfNeeded(PlatformUtils.getVersionCode(this))

        // Starts right after the layout is set; the checks themselves run off the main thread.
        determineNextStep()
    }

    // ----------------------------------------
    // region Actions
    // ----------------------------------------
    /**
     * Orchestration logic, defines step by step course of action to resolve sync / db issues.
     */
    fun determineNextStep() {
        debugLog("determineNextStep(), starting single thread context")
        // A pool of exactly one thread makes every check and sync below run one after another on a
        // single background thread. databaseCorrupt is marked @WorkerThread and relies on this.
        val executor = Executors.newFixedThreadPool(1)
        val threadContext = executor.asCoroutineDispatcher()

        // Nothing here catches exceptions other than those handled inside the called methods.
        // Anything else ends the coroutine without reaching performNextStep.
        job = CoroutineScope(threadContext).launch {
            // Runs before the scenarios so the table probe and the upgrade-failure flag read below
            // see the state after any upgrade done on this launch.
            EvviNexDatabaseHelper.getInstance(applicationContext).startDatabaseUpgradeIfNeeded()

            /* Scenario #1:
             * Assess database state thru querying all known top-level tables
             * If one of the tables throws an exception at this point, database
             * was most likely at a broken state prior to this execution.
             * Mark the upgrade as failed, delete database dependencies
             * and restore the data with a sync.
             */
            if (databaseCorrupt()) {
                debugLog("databaseCorrupt() -> true, corruption occurred previously")
                // Recording the failure makes isDatabaseUpgradeFailure() true. startSyncIfNeeded
                // then picks the content-type list [-1] instead of the stored force-sync types.
                SessionController.getInstance().onDatabaseUpgradeFailed(
                    CareDroidException.convert(IllegalStateException("Tables were not valid when starting app."))
                )
                // Dependencies are deleted before the restoring sync so that the sync repopulates
                // from scratch.
                SessionApi.deleteDatabaseDependencies(applicationContext)
                val outcome = handleDataRestoration()
                performNextStep(outcome)
                return@launch
            }

            /* Scenario #2:
             * An update occurred recently and threw an exception.
             * Restore the data with a sync. If this sync operation succeeds,
             * user can continue with session as usual.
             * If it fails, the next step is decided from the outcome.
             */
            if (databaseUpdateFailed()) {
                debugLog("databaseUpdateFailed() -> true, update failure occurred previously")
                // Same restoration as scenario 1, but the database dependencies are kept.
                performNextStep(handleDataRestoration())
                return@launch
            }

            /* Scenario #3:
             * Session state can't be trusted: accounts mismatch, or there are
             * no persons in the database while the session is active and valid.
             * Force the user to sign out.
             */
            if (sessionCleanseRequired()) {
                debugLog("sessionCleanseRequired() -> true")
                // forceSignOut calls showProgress again; that call reuses this dialog and only
                // resets its message.
                withContext(UI_DISPATCHER) {
                    showProgress(R.string.message_signing_out)
                }

                forceSignOut(
                    LandingActivity.SignOutReason.SESSION_CHECK_FAILED,
                    Exception("Session cleanse is required.")
                )
                return@launch
            }

            // Everything checks out!
            debugLog("Good state, start the app, might need to sync")
            // If no sync is required, startSyncIfNeeded returns a successful outcome and the app
            // starts directly.
            performNextStep(startSyncIfNeeded())
        }
    }

    /**
     * Maps a SyncOutcome to the next screen. Success opens the app. UnauthorizedException signs
     * out without a bug report. No-network, client and server errors offer a retry. Any other
     * exception signs out as UNKNOWN_SYNC_ERROR. The else branch only ever sees a non-null
     * exception, because success is false only when an exception is present.
     */
    private suspend fun performNextStep(syncOutcome: SyncOutcome) {
        when {
            syncOutcome.success -> {
                startEvviNexApp()
            }
            syncOutcome.exception is UnauthorizedException -> {
                forceSignOut(
                    SignOutReason.UNAUTHORIZED, syncOutcome.exception
                )
            }
            syncOutcome.exception is NoNetworkException -> {
                showNetworkResolutionDialog()
            }
            syncOutcome.exception is ClientException -> {
                showNetworkResolutionDialog()
            }
            syncOutcome.exception is ServerException -> {
                showNetworkResolutionDialog()
            }
            else -> {
                forceSignOut(SignOutReason.UNKNOWN_SYNC_ERROR, syncOutcome.exception)
            }
        }
    }

    /**
     * syncOptions runs first on the worker thread because it can block for up to 3000 ms. Only
     * after that does control move to the UI thread to hide progress and navigate.
     */
    private suspend fun startEvviNexApp() {
        syncOptions()
        withContext(UI_DISPATCHER) {
            hideProgress()
            Analytics.getInstance().trackFirstAppLaunch()
            when (resolveActivity()) {
                WelcomeActivityType.MAIN_SHELL_ACTIVITY -> {
                    val intent = MainShellActivity.createOpenMainIntent(this@LandingActivity)
                    val data: Uri? = this@LandingActivity.getIntent().getData()
                    // CLEAR_TOP removes activities above an existing main shell instance in the
                    // task, so the main shell ends up on top.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)
                    intent.setData(data)
                    trackAnalyticsForPushNotification(intent)
                    // propagate any extras to the new activity
                    val extras = this@LandingActivity.getIntent().getExtras()
                    if (extras != null) {
                        // All extras of the launching intent are copied onto the main shell
                        // intent. Keys present in both take the launching intent's value.
                        intent.putExtras(extras)
                    }
                    startActivity(intent)
                }
                WelcomeActivityType.WELCOME_ACTIVITY -> {
                    // A voucher left by a referral link signs in without the welcome page.
                    startActivity(if (ReferralController.getInstance().accountVoucher == null) IntentUtils.createWelcomeIntent(this@LandingActivity).putExtras(intent)
                        else Intent(this@LandingActivity, WelcomeVoucherActivity::class.java))
                    overridePendingTransition(R.anim.landing_fade_in, R.anim.landing_fade_out)
                }
                // No activity is started while onboarding is in progress, yet the landing screen
                // still finishes below.
                WelcomeActivityType.IGNORE -> {}
            }
            // Runs for every branch, so the landing activity never stays in the back stack.
            finish()
        }
    }

    enum class WelcomeActivityType {
        MAIN_SHELL_ACTIVITY, WELCOME_ACTIVITY, IGNORE
    }

    /**
     * Order matters: an onboarding in progress wins even when a session is active. Only then does
     * an active session choose the main shell; otherwise the welcome screen.
     */
    private fun resolveActivity(): WelcomeActivityType {
        return when {
            OnboardingExperimentController.getInstance().mIsOnboardingInProgress -> {
                WelcomeActivityType.IGNORE
            }
            SessionController.getInstance().isSessionActive() -> {
                WelcomeActivityType.MAIN_SHELL_ACTIVITY
            }
            else -> {
                WelcomeActivityType.WELCOME_ACTIVITY
            }
        }
    }

    /**
     * On the first run this fetches options in parallel and waits at most 3000 ms. It also sets
     * default experiment values and marks experiments initialised. Every later run takes the else
     * branch and refreshes options in the background without waiting.
     */
    private fun syncOptions() {
        val optionsController = OptionsController.getInstance()
        val prevSavedExperiment =
            optionsController.mPrefs.getBoolean(OptionsController.PREFS_EXPERIMENTS_INITIALIZED, false)
        if (!prevSavedExperiment) {
            val task = FutureTask<Options> {
                optionsController.fetchOptions()
            }
            EnhancedAsyncTask.runAsyncParallel(task)
            val options: Options?
            options = try {
                // Wait for the server response, with a timeout
                task.get(3000L, TimeUnit.MILLISECONDS)
            } catch (e: Exception) {
                null
            } finally {
                // Cancelling has no effect if the fetch already finished. After a timeout it
                // interrupts a fetch that is still running, so it cannot complete later.
                task.cancel(true)
            }
            // runBlocking is used because syncOptions is not a suspend function; it blocks the
            // worker thread until the recording finishes.
            runBlocking { FirebaseRemoteConfigController.recordWelcomeScreenTestValue() }
            // Update our local options.
            optionsController.update(options)
            val onboardingController = OnboardingExperimentController.getInstance()
            // The default onboarding flow is written only when no value is stored yet, so an
            // existing choice is never overwritten.
            if (!onboardingController.mPrefs.contains(OnboardingExperimentController.ONBOARDING_FLOW_OPTION_KEY)
            ) {
                onboardingController.mPrefs
                    .edit()
                    .putString(OnboardingExperimentController.ONBOARDING_FLOW_OPTION_KEY, "Wizard (version 2)")
                    .commit()
            }
            // commit() writes synchronously. The initialised flag is therefore persisted before
            // the app is opened, and the next launch takes the refresh path.
            optionsController.mPrefs
                .edit()
                .putBoolean(OptionsController.PREFS_EXPERIMENTS_INITIALIZED, true)
                .commit()
        } else {
            // Runs on AsyncTask's serial executor; its result is not awaited or checked here.
            AsyncTask.execute { optionsController.refreshOptions() }
        }
    }

    /**
     * Returns success without syncing in three cases: no active session, the session lock cannot
     * be taken, or no content types need syncing. With an upgrade failure the list is [-1].
     * Otherwise it uses the stored force-sync parameters, but only when mForceSyncOnStartup is
     * true. Example: force-sync stored with mForceSyncOnStartup false gives a null list and a
     * successful outcome.
     */
    private suspend fun startSyncIfNeeded(): SyncOutcome {
        var failure: Exception? = null
        try {
            // Only sync while holding a lock on an active session
            if (SessionController.getInstance().isSessionActive() &&
                SessionController.getInstance().lockSession(LandingActivity.Companion.TAG)
            ) {
                try {
                    val session: Session = SessionController.getInstance().get()
                    debugLog("startSyncIfNeeded()")
                    val list: ArrayList<Int>? = if (SessionController.getInstance().isDatabaseUpgradeFailure()) {
                        arrayListOf(-1)
                    } else {
                        val syncParams = syncParams()
                        if (syncParams != null && syncParams.mForceSyncOnStartup) syncParams()!!.mContentTypes else null
                    }
                    if (list != null) {
                        debugLog("Syncing for content types: $list")
                        withContext(UI_DISPATCHER) { showProgress(R.string.message_db_update_requiring_sync) }
                        val params: SyncParameters = SyncParameters.create(SyncParameters.Strategy.FULL_BY_USER)
                        params.setContentTypes(list)
                        // Returning from inside try still runs the finally block, so the session
                        // is unlocked after the sync. startSync catches its own exceptions into
                        // the outcome, so sync failures from it never reach handleUnexpectedError.
                        return startSync(params)
                    }
                } catch (e: Exception) {
                    whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $e")
                    failure = e
                } finally {
                    whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $failure")
                    // Unlocks on every path through the inner try, including exceptions thrown
                    // while reading the session or the sync parameters.
                    SessionController.getInstance().unlockSession()
                }
            }
        } catch (e: Exception) {
            whenLoggable("CZDb", "runSafely() - caught exception: $e")
            CareDroidBugReport.report(e)
            // If the inner block already recorded a failure, that first failure is kept and the
            // later one is only reported.
            failure = failure ?: e
        }
        val error = failure
        if (error != null) {
            debugLog("onFailure() - $error")
            // For a CancellationException this throws instead of returning, so a cancelled job
            // does not continue to performNextStep.
            handleUnexpectedError(error)
            return SyncOutcome(error)
        }
        return SyncOutcome()
    }

    /**
     * Restores data through the normal sync path. The upgrade is marked reconciled only when the
     * sync succeeds; a failed attempt leaves the upgrade-failure state as it was, so a retry again
     * syncs with [-1].
     */
    private suspend fun handleDataRestoration(): SyncOutcome {
        debugLog("handleDatabaseReconciliation()")
        val syncOutcome: SyncOutcome = startSyncIfNeeded()
        if (syncOutcome.success) {
            SessionController.getInstance().onDatabaseUpgradeReconciled()
        }
        return syncOutcome
    }

    /**
     * Runs the sync synchronously on the calling worker thread. When offline it returns a
     * NoNetworkException outcome without starting anything. The force-sync type is reset only
     * after start() returns without throwing.
     */
    private fun startSync(params: SyncParameters): SyncOutcome {
        if (!NetworkController.getInstance().isOnline()) {
            return SyncOutcome(NoNetworkException())
        }
        return try {
            val syncHelper = SyncHelperMain(
                applicationContext,
                SessionController.getInstance().get(),
                params,
                SyncResult()
            )
            syncHelper.start()
            AccountServiceHelper.resetForceSyncOnStartupType(applicationContext)
            SyncOutcome()
        } catch (e: Exception) {
            SyncOutcome(e)
        }
    }

    /**
     * Shows a toast and progress, unauthenticates, and then restarts the app at a new landing
     * screen. Unauthorized sign-outs are not bug-reported; every other reason is, including when e
     * is null.
     */
    private suspend fun forceSignOut(reason: SignOutReason, e: Exception?) {
        withContext(UI_DISPATCHER) {
            this@LandingActivity.longToast(null, R.string.error_something_went_wrong_sign_in_again)
            showProgress(R.string.message_signing_out)
        }
        val persistentActivity = this
        if (e !is UnauthorizedException) {
            CareDroidBugReport.report(
                IllegalStateException(
                    "Forced sign out -> ${reason.name}\n", e
                )
            )
        }
        // Sync state is set to log-out before the session is unauthenticated.
        SyncService.enforceState(SyncAdapter.EnforceState.ENFORCE_LOG_OUT)
        SessionApi.unauthenticate(persistentActivity.applicationContext, LandingActivity.Companion.TAG)
        withContext(UI_DISPATCHER) {
            hideProgress()
            startActivity(LandingActivity.Companion.createRestartLandingIntent(persistentActivity))
        }
    }

    // endregion
    // ----------------------------------------
    // end: ( Actions )
    // ----------------------------------------
    // ----------------------------------------
    // region Private
    // ----------------------------------------
    @WorkerThread
    private fun databaseCorrupt(): Boolean {
        // Each table in EVVINEX_MODELS is probed with queryForFirst. Only an SQLException marks a
        // table as broken; any other exception leaves this method and ends the check coroutine. An
        // empty table is not broken, because queryForFirst simply returns nothing. Example: one
        // failing table among many returns true.
        val brokenTables: MutableList<Class<*>> = ArrayList()
        val content: Content = Content.get()
        for (modelClazz in EVVINEX_MODELS) {
            try {
                val baseDao = content.getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(modelClazz as Class<BaseCachedModel>)
                val qb = baseDao.queryBuilder()
                qb.queryForFirst()
            } catch (e: SQLException) {
                whenLoggable("CZDb", "Failed to query $modelClazz. Database fix required.\n$e")
                Jalvibex.log("Failed to query $modelClazz. Database fix required.\n$e", JalvibexLogLevel.Debug)
                brokenTables.add(modelClazz)
            }
        }
        return brokenTables.isNotEmpty()
    }

    private fun databaseUpdateFailed(): Boolean {
        return SessionController.getInstance().isDatabaseUpgradeFailure()
    }

    private fun sessionCleanseRequired(): Boolean {
        val personCount: Long = Content.get().getBaseDao(Person::class.java).queryBuilder().countOf()
        val sessionActive = SessionController.getInstance().isSessionActive()
        val sessionInvalid = SessionController.getInstance().isSessionInvalid()
        val mismatchAccounts = SessionController.getInstance().hasMismatchAccounts(applicationContext)
        debugLog(
            "Validating session state()\n" +
                    "Person count:" + personCount + "\n" +
                    "Session active: " + sessionActive + "\n" +
                    "Session invalid: " + sessionInvalid + "\n" +
                    "Has mismatch accounts: " + mismatchAccounts
        )
        // && binds tighter than ||, so mismatched accounts alone force a cleanse. Example: 0
        // persons with an active, valid session gives true. 0 persons with an invalid session
        // gives false unless accounts mismatch.
        return mismatchAccounts || personCount == 0L && sessionActive && !sessionInvalid
    }

    /**
     * Does nothing unless the intent carries the track-notification flag set to true. Otherwise it
     * sends one "Notification" event with Source, Type and any UTM pairs.
     */
    private fun trackAnalyticsForPushNotification(intent: Intent) {
        if (intent.getBooleanExtra(
                NotificationManagerExt.EXTRA_TRACK_NOTIFICATION_VIEWED,
                false
            )
        ) {
            val source: String? = intent.getStringExtra(
                NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_SOURCE
            )
            val type: String? = intent.getStringExtra(
                NotificationManagerExt.EXTRA_NOTIFICATION_VIEWED_TYPE
            )
            val properties = JSONObject()
            try {
                properties.put("Source", source)
                val intentUri = intent.getData()
                // UTM properties are added only for a URI that ModuleCiUri accepts. They are put
                // after Source, so a UTM key named "Source" would replace it; Type is put last and
                // always keeps its value.
                if (ModuleCiUri.isValid(intentUri)) {
                    for (pair in ModuleCiUri.getUtmProperties(intentUri)) {
                        properties.put(pair.first, pair.second)
                    }
                }
                properties.put("Type", type)
                Analytics.getInstance().trackEvent("Notification", properties)
            } catch (e: JSONException) {
                CareDroidBugReport.report(IllegalStateException(e))
            }
        }
    }

    /**
     * Reports the error, logs the session state, and resets the force-sync type.
     */
    private fun handleUnexpectedError(e: Exception) {
        if (e is CancellationException) {
            throw e
        }
        debugLog("handleUnexpectedError() - $e")
        CareDroidBugReport.report("handleUnexpectedError()", e)
        SessionController.logSessionState(e)
        AccountServiceHelper.resetForceSyncOnStartupType(applicationContext)
    }

    private fun debugLog(msg: String) {
        whenLoggable("CZDb", "CZDb", msg)
    }

    /**
     * The dialog cannot be dismissed, so the user must either retry or exit. Retry runs the whole
     * check sequence again from the start on a new single-thread job.
     */
    private suspend fun showNetworkResolutionDialog() {
        withContext(UI_DISPATCHER) {
            AlertDialog.Builder(this@LandingActivity)
                .setCancelable(false)
                .setTitle(R.string.landing_activity_sync_resolution_title)
                .setIcon(R.drawable.ic_owl_icon)
                .setMessage(R.string.landing_activity_sync_resolution_message)
                .setPositiveButton(
                    R.string.landing_activity_sync_resolution_retry_btn
                ) { _, _ -> determineNextStep() }
                .setNegativeButton(
                    R.string.landing_activity_sync_resolution_exit_btn
                ) { _, _ -> finish() }
                .show()
        }
    }

    /**
     * Reuses one dialog instance and only updates its message. Repeated calls therefore never
     * stack dialogs.
     */
    private fun showProgress(@StringRes stringResId: Int) {
        val message = getString(stringResId)
        synchronized(LandingActivity.Companion.sDialogLock) {
            if (progressDialog == null) {
                progressDialog = ProgressDialog(this@LandingActivity)
            }
            progressDialog!!.setMessage(getString(stringResId))
            progressDialog!!.setCancelable(false)
            progressDialog!!.show()
       }
    }

    /**
     * Safe to call when nothing is shown. It sets the field to null so the next showProgress
     * creates a new dialog.
     */
    private fun hideProgress() {
        synchronized(LandingActivity.Companion.sDialogLock) {
            if (progressDialog != null) {
                progressDialog!!.dismiss()
                progressDialog = null
            }
        }
    }

    /**
     * Not cached: each call reads the current force-sync parameters again.
     */
    private fun syncParams(): AccountServiceHelper.ForceSyncOnStartupParameters? =
        AccountServiceHelper.getForceSyncOnStartupType(applicationContext)

    /**
     * The chosen name is written into the bug report message built by forceSignOut.
     */
    private enum class SignOutReason {
        SESSION_CHECK_FAILED, UNAUTHORIZED, UNKNOWN_SYNC_ERROR, EXCEPTION_OCCURRED
    }

    // endregion
    private class SyncOutcome(val exception: Exception? = null) {
        /**
         * Computed once at construction. The outcome is successful exactly when no exception was
         * given.
         */
        val success: Boolean = exception == null

        /**
         * Every outcome is logged as soon as it is created, including the successful ones.
         */
        init {
            logOutcome()
        }

        private fun logOutcome() {
            whenLoggable("CZDb", "Sync outcome - " + when {
                    success -> {
                        "success"
                    }
                    exception is UnauthorizedException -> {
                        "user is no longer authenticated"
                    }
                    exception is NoNetworkException -> {
                        "offline"
                    }
                    exception is ClientException -> {
                        "network issue: $exception"
                    }
                    exception is ServerException -> {
                        "network issue: $exception"
                    }
                    else -> {
                        "exception occurred: $exception"
                    }
                })
        }
    }

    companion object {
        /**
         * Used as the owner name when locking the session and when unauthenticating.
         */
        private val TAG: String = LandingActivity::class.java.simpleName
        /**
         * Lives on the companion, so every LandingActivity instance shares this one lock.
         */
        private val sDialogLock: Any = Any()

        @JvmStatic
        fun createOpenLandingIntent(fromActivity: Activity): Intent {
            val openLandingIntent = Intent(fromActivity, LandingActivity::class.java)
            openLandingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            openLandingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            return openLandingIntent
        }

        @JvmStatic
        fun createRestartLandingIntent(fromActivity: Activity): Intent {
            return IntentUtils.createRestartAppIntent(fromActivity, LandingActivity::class.java)
        }
    }
}
