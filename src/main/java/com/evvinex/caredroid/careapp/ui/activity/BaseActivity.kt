/*
 * Provides a base screen that hosts module fragments in a content panel, an optional details panel
 * and a bottom sheet, and routes module URIs to them or to other activities. Navigation starts at
 * onModuleActionAsked, which may first resolve a ci_uri on a background task.
 * onModuleActionAskedInternal then sends each action to inline loading, a modal activity launched
 * for result, scanners, speech recognition, the resource picker, share intents or permission
 * handling. Results come back through onActivityResult, where mPendingRequests maps request codes
 * to the URIs that started them and results are re-posted as module actions or bus events. Paused,
 * stopped and saved flags let the companion's commit and dismiss helpers pick state-loss variants,
 * and session callbacks lead to sign-out or an invalid-client dialog.
 */
package com.evvinex.caredroid.careapp.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.PendingIntent
import android.app.ProgressDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognizerIntent
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.app.ActivityCompat
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentTransaction
import com.evvinex.caredroid.ktx.isSpeechRecognitionSupported
import com.evvinex.caredroid.ktx.whenLoggable
import butterknife.BindColor
import butterknife.BindView
import butterknife.ButterKnife
import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.android.support.design.widget.BottomSheetBehavior
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.ApplicationController
import com.evvinex.caredroid.careapp.controller.FirebaseRemoteConfigController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.events.ui.ScannerEvent
import com.evvinex.caredroid.careapp.events.ui.SpeechEvent
import com.evvinex.caredroid.careapp.model.ParceableStringIntegerMap
import com.evvinex.caredroid.careapp.receiver.SharesheetReceiver
import com.evvinex.caredroid.careapp.service.UnauthenticationService
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionRationaleDialogFragment
import com.evvinex.caredroid.careapp.ui.common.permissions.PermissionUtil
import com.evvinex.caredroid.careapp.ui.common.picker.ResourcePicker
import com.evvinex.caredroid.careapp.ui.modules.ActivityAnimationOptions
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleHostFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleResolver
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerParameters
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerUtils
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.behavior.ContainerBottomSheetBehavior
import com.evvinex.caredroid.careapp.utils.ParcelableSparseArray
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.ViewIdGenerator
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.careapp.utils.task.AuthenticatedAsyncTask
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesUtilLight
import io.card.payment.CardIOActivity
import io.card.payment.CreditCard
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger

/**
 * Base activity hosting the module fragments (content, details and bottom sheet), handling the sign-out workflow,
 * permissions and the module navigation.
 */
abstract class BaseActivity :
    AppCompatActivity(),
    SessionController.Callback,
    ModuleCallback,
    PermissionRationaleDialogFragment.Listener {

    /**
     * State
     */
    @BindColor(R.color.bottom_sheet_module_background)
    @JvmField
    var mMaxDimColor: Int = 0

    @BindColor(R.color.cz_primary)
    @JvmField
    var mToolbarBackgroundColor: Int = 0

    /**
     * A single drawable is shared as the foreground of both content panels. Its color is set to
     * mMaxDimColor in onCreate and its alpha follows the bottom sheet slide, so one alpha change
     * dims both panels at once.
     */
    lateinit var mDimForeground: ColorDrawable

    /**
     * Builder of the resource picker in progress. It is saved across recreation so
     * onRequestPermissionsResult can restart the same picker after request code 10 is granted; it
     * is cleared at the end of each permission result that reaches the bottom of that method.
     */
    @JvmField
    var mResourcePickerBuilder: ResourcePicker.Builder? = null

    /**
     * Checked for null before every use, by onSetupTheme and forceStatusBarBackgroundVisibility.
     */
    @BindView(R.id.main_coordinator)
    @JvmField
    var mCoordinatorLayout: CoordinatorLayout? = null

    /**
     * When present, onCreate sizes it to the full display height and onPostCreate attaches the
     * sheet behavior to it. Its tag holds the URI to dispatch once the sheet collapses.
     */
    @BindView(R.id.bottom_sheet_container)
    @JvmField
    var mBottomSheetContainer: ViewGroup? = null

    /**
     * Created in onPostCreate with a peek height of zero. It stays null when the layout has no
     * sheet container, and then open and close requests do nothing.
     */
    @JvmField
    var mBottomSheetBehavior: ContainerBottomSheetBehavior<*>? = null

    /**
     * Host of the module shown in the sheet, set by onBottomSheetModuleOpenActionAsked and cleared
     * by removeSheetFragment. While it is non-null it gets the first chance at back presses.
     */
    @JvmField
    var mBottomSheetFragment: ModuleHostFragment? = null

    /**
     * Dimming and the collapse and expand hooks are driven from the slide offset, not from state
     * changes.
     */
    @JvmField
    val mBottomSheetCallback = object : BottomSheetBehavior.BottomSheetCallback() {
        override fun onStateChanged(bottomSheet: View, @BottomSheetBehavior.State newState: Int) {
            // Not necessary.
        }

        override fun onSlide(bottomSheet: View, slideOffset: Float) {
            // Offsets from 0 to 1 lie between collapsed and expanded, and the alpha scales with
            // them; for example, 0.5 gives a dim alpha of 127.
            if (slideOffset in 0f..1f) {
                applyDimForeground(slideOffset)
            }

            // An offset of exactly 0 also falls in this range, so reaching or passing the
            // collapsed position can fire onBottomSheetCollapsed on several slide calls. That
            // method clears the container tag, so only the first call dispatches the parked URI.
            if (slideOffset in -1f..0f) {
                onBottomSheetCollapsed()
            } else if (slideOffset == 1f) {
                onBottomSheetExpanded()
            }
        }
    }

    /**
     * Obtained in onCreate with the saved state. It must be set before any resource_picker action
     * or permission result uses it.
     */
    lateinit var mResourcePicker: ResourcePicker

    @BindView(R.id.content_view)
    @JvmField
    var mContentView: FrameLayout? = null

    /**
     * Shown only when both panels are visible; see syncModuleHostVisibility.
     */
    @BindView(R.id.content_details_divider)
    @JvmField
    var mContentDivider: View? = null

    /**
     * When this view is null, attachHostFragments creates no details host, and the base isDualPane
     * then returns false.
     */
    @BindView(R.id.content_details)
    @JvmField
    var mContentDetails: FrameLayout? = null

    /**
     * Looked up by tag or created in attachHostFragments. Until that runs it stays null, and
     * inline loads into it return false without doing anything.
     */
    @JvmField
    var mModuleHostViewFragment: ModuleHostFragment? = null

    /**
     * A non-null details host is required for isDualPane, which the DISABLE_DUAL_PANE constant
     * also gates.
     */
    @JvmField
    var mModuleHostDetailsFragment: ModuleHostFragment? = null

    /**
     * Set when state is saved and cleared on restore. commitSafely reads it through
     * isActivityAllowStatusLoss to choose the state-loss commit variants.
     */
    @JvmField
    var mIsSavedInstance: Boolean = false

    /**
     * Read when deciding whether deferred module results run, how dialog fragments are dismissed
     * and how sign-out is carried out.
     */
    @JvmField
    var mIsPaused: Boolean = false

    /**
     * While this is true, commitSafely drops fragment transactions entirely.
     */
    @JvmField
    var mIsStopped: Boolean = false

    /**
     * A main-looper handler that onModuleResultAsked uses to defer module results to a later
     * message.
     */
    @JvmField
    val mHandler = Handler(Looper.getMainLooper())

    /**
     * At most one invalid-client dialog is kept. Showing a new one dismisses the previous one, and
     * onDestroy dismisses whichever is left.
     */
    @JvmField
    var mInvalidClientDialog: AlertDialog? = null

    /**
     * Handler for Invalid Client dialog.
     */
    @JvmField
    val mInvalidClientHandler = Handler(Looper.getMainLooper())

    /**
     * Notified in registration order on create, start, stop, destroy, save and activity results.
     * Only listeners added before onCreate reaches its loop receive onActivityCreated.
     */
    @JvmField
    val mListeners = ArrayList<LifeCycleListener>()

    /**
     * Set when the Play services resolution dialog is dismissed, so the next onResume runs
     * checkPlayServices again.
     */
    @JvmField
    var mNeedToCheckPlayServices: Boolean = false

    /**
     * Non-null while a progress dialog is shown. showProgressDialog does nothing while one exists,
     * so the first message and cancelable flag are kept.
     */
    @JvmField
    var mProgressDialog: ProgressDialog? = null

    /**
     * Maps a request code to the module URI that started the launch or permission request. An
     * entry blocks another launch with the same code until onActivityResult or
     * resetPermissionState removes it.
     */
    @JvmField
    var mPendingRequests: ParcelableSparseArray<Uri> = ParcelableSparseArray()

    /**
     * URI of the action waiting on a permission. Its request_code query parameter is compared with
     * permission results to relaunch the action. It starts as Uri.EMPTY and is reset to that after
     * a capture launch.
     */
    @JvmField
    var mPendingDetailsUri: Uri? = Uri.EMPTY

    /**
     * True between a system permission prompt and its result, so launchActionWithPermissionCheck
     * and requestPermission don't stack prompts.
     */
    @JvmField
    var mAwaitingPermission: Boolean = false

    /**
     * Allows one rationale dialog at a time until the user answers it; while it is true,
     * requestPermission also refuses to ask.
     */
    @JvmField
    var mShowedPermissionRationale: Boolean = false

    /**
     * True while a modal, scanner, speech, photo, picker or external activity is open. While it is
     * true, neither onModuleEndAsked overload sets a result or finishes.
     */
    @JvmField
    var mSubModuleActive: Boolean = false

    /**
     * Set once the excluded-user alert is shown, so later unauthorized errors don't open it again.
     * It is persisted across recreation.
     */
    @JvmField
    var mShowingErrorAlert: Boolean = false

    /**
     * Request token of a share chooser in progress. A cancelled SHARE_REQUEST_CODE result posts it
     * in a CancelledShare event, and any result for that code then clears it.
     */
    @JvmField
    var mShareRequestCode: String? = null

    /**
     * Resolve async. task to prevent concurrent calls.
     */
    @JvmField
    var mResolveCiUriTask: ResolveCiUriTask? = null

    /**
     * Kept so a back press can finish an open action mode first.
     */
    @JvmField
    var mActionMode: ActionMode? = null

    /**
     * Called from onCreate before any host fragment exists. With the base isDualPane, which needs
     * the details host, it therefore returns the single-pane layout.
     */
    open fun getLayoutId(): Int =
        if (!isDualPane()) R.layout.activity_module else R.layout.activity_module_dual_pane

    /**
     * Module URI passed in EXTRA_NAVIGATION_URI. It is null when the intent lacks that extra, and
     * Uri.EMPTY only when there is no intent at all.
     */
    open val uri: Uri?
        get() = if (intent != null) intent.getParcelableExtra(EXTRA_NAVIGATION_URI) else Uri.EMPTY

    /**
     * Display height in pixels, used in onCreate to size the bottom sheet container.
     */
    open val heightPixels: Int
        get() = resources.displayMetrics.heightPixels

    /**
     * Created at construction so the drawable exists before onCreate sets its color and before any
     * slide callback uses it.
     */
    init {
        mDimForeground = ColorDrawable()
    }

    // region Activity. State

    val isPaused: Boolean
        get() = mIsPaused

    val isSavedInstance: Boolean
        get() = mIsSavedInstance

    val isStopped: Boolean
        get() = mIsStopped

    // endregion

    // region Activity. Lifecycle

    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // Cleared before the framework restores state, so commits during the restore use the
        // checked variants unless the activity is paused.
        mIsSavedInstance = false
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        javaClass.simpleName

        // Obtained before super.onCreate so the picker, with its saved state, is ready before
        // anything that runs during activity creation.
        mResourcePicker = ResourcePicker.getInstance(this, savedInstanceState)

        // Restore view id cache
        if (savedInstanceState != null) {
            // The view id generator's state is shared, so only the first recreated activity
            // restores it and marks it RESTORED. Later activities skip this block until a save
            // marks it SAVED again.
            Jalvibex.log("Restoring view id cache.", JalvibexLogLevel.Debug)
            if (ViewIdGenerator.state != ViewIdGenerator.STATE.RESTORED) {
                val cachedMap = savedInstanceState.getParcelable<ParceableStringIntegerMap>("ViewIdGenerator.ViewIdCache")
                if (cachedMap != null) {
                    ViewIdGenerator.viewIdCachedMap = cachedMap
                }
                // The counter resumes one past the saved value; for example, a saved 41 sets it to
                // 42, so new ids stay clear of those held in the cache.
                val lastGeneratedId = savedInstanceState.getInt("ViewIdGenerator.LastGeneratedViewId", 0)
                ViewIdGenerator.viewIds = AtomicInteger(lastGeneratedId + 1)
                ViewIdGenerator.state = ViewIdGenerator.STATE.RESTORED
                whenLoggable("CZFragmentRefactor", "Restored view id cache. The current id is: ${ViewIdGenerator.viewIds.get()}")
                Jalvibex.log("Successfully restored cache. Last generated view id: ${ViewIdGenerator.viewIds.get()}. View id cache contains ${ViewIdGenerator.viewIdCachedMap.size()} items.", JalvibexLogLevel.Debug)
            }
        }

        // Runs only after the id cache is restored, so whatever super.onCreate recreates sees the
        // restored ids.
        super.onCreate(savedInstanceState)
        // Must come before setContentView so the module theme set by setTheme applies when the
        // layout is inflated.
        onPreSetContentView()

        // The overridden setContentView below inflates through the theme's inflater, and
        // ButterKnife.bind must follow it so the bound views exist.
        setContentView(getLayoutId())
        ButterKnife.bind(this)

        // Register as session callback
        SessionController.getInstance().mSessionCallbacks.add(this)

        // Notify listeners
        for (listener in mListeners) {
            // Listeners hear of creation before the Play services check and the restore of pending
            // state below.
            listener.onActivityCreated(this)
        }

        // Check play services.
        checkPlayServices()

        // Restore activity state
        if (savedInstanceState != null) {
            // Reads back the pending request map, picker builder, pending details URI and flags
            // that onSaveInstanceState wrote under the same keys.
            mPendingRequests = savedInstanceState.getParcelable(KEY_PENDING_REQUESTS)
            mResourcePickerBuilder = savedInstanceState.getParcelable(KEY_PICKER_BUILDER)
            mPendingDetailsUri = savedInstanceState.getParcelable(KEY_PENDING_DETAILS_URI)
            mAwaitingPermission = savedInstanceState.getBoolean(KEY_AWAITING_PERMISSION)
            mShowedPermissionRationale = savedInstanceState.getBoolean(KEY_SHOWED_PERMISSION_RATIONALE)
            mSubModuleActive = savedInstanceState.getBoolean(KEY_SUB_MODULE_ACTIVE)
            mShowingErrorAlert = savedInstanceState.getBoolean(KEY_SHOWING_ERROR_ALERT)
        } else {
            // On a fresh start the flags are reset explicitly, while mPendingRequests and
            // mPendingDetailsUri keep their field defaults.
            mResourcePickerBuilder = null
            mAwaitingPermission = false
            mShowedPermissionRationale = false
            mSubModuleActive = false
            mShowingErrorAlert = false
        }

        // The sheet container is made as tall as the display so an expanded sheet covers the whole
        // screen, and the dim color whose alpha the slide later varies is set here.
        if (mBottomSheetContainer != null) {
            mBottomSheetContainer!!.layoutParams.height = heightPixels
            mDimForeground.color = mMaxDimColor
        }
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        javaClass.simpleName

        super.onPostCreate(savedInstanceState)

        // Show the invalid client dialog if the session is invalid
        val sessionController = SessionController.getInstance()
        if (!sessionController.isSessionChanged && sessionController.isSessionInvalid) {
            showInvalidClientDialog()
        }

        // Apply the module theme, fall back to the default theme
        try {
            // Any exception here, including reading theme from a null config, makes the catch
            // apply the default theme.
            val config = ModulesProvider.getInstance().get(uri)
            val theme = config.theme
            onSetupTheme(theme)
        } catch (exception: Exception) {
            onSetupTheme(CareDroidTheme.getInstance().defaultTheme)
        }

        if (mBottomSheetContainer != null) {
            // Bottom sheet behavior.
            mBottomSheetBehavior = ContainerBottomSheetBehavior.from(mBottomSheetContainer!!)
            mBottomSheetBehavior!!.peekHeight = 0
            mBottomSheetBehavior!!.setBottomSheetCallback(mBottomSheetCallback)
        }
    }

    override fun onPause() {
        javaClass.simpleName

        super.onPause()
        // The module theme override is cleared while the screen is paused; onResume sets it again.
        CareDroidTheme.getInstance().mOveriddenTheme = null
        mIsPaused = true
    }

    /**
     * {@inheritDoc}
     */
    override fun onResume() {
        javaClass.simpleName
        // Cleared before super.onResume, so code that runs during the resume already sees the
        // activity as not paused.
        mIsPaused = false

        super.onResume()
        // Runs on every resume. An inactive, invalid, upgrade-failed or account-mismatched session
        // sends the user to the landing screen and finishes this one.
        ensureSessionState()

        // Override the theme with the module one
        val config = ModulesProvider.getInstance().get(uri)
        // Unlike onPreSetContentView, a null config here just leaves the override as onPause
        // cleared it.
        if (config != null) {
            CareDroidTheme.getInstance().mOveriddenTheme = config.theme
        }

        // The check is repeated only after the user has dismissed the Play services resolution
        // dialog.
        if (mNeedToCheckPlayServices) {
            checkPlayServices()
        }
    }

    /**
     * Sets the module's theme and orientation before inflation. Any exception applies the default
     * dynamic theme and skips setting the orientation.
     */
    open fun onPreSetContentView() {
        try {
            val moduleUri = uri
            val config = ModulesProvider.getInstance().get(moduleUri)
            CareDroidTheme.getInstance().mOveriddenTheme = config.theme
            setTheme(config.theme.mThemeId)
            setupOrientation(moduleUri)
        } catch (e: Exception) {
            setTheme(R.style.Theme_CZ_Dynamic_Default)
        }
    }

    /**
     * Only the theme's status bar color is applied, and only when the layout has the coordinator.
     */
    open fun onSetupTheme(theme: CareDroidTheme.Theme) {
        mCoordinatorLayout?.let {
            UiUtils.applyLightSystemUiBar(this)
            it.setStatusBarBackgroundColor(theme.mStatusBarColor)
        }
    }

    open fun setupOrientation(moduleUri: Uri?) {
        try {
            val orientation = ModuleUri.getOrientation(moduleUri)

            // A value of -1 leaves requestedOrientation untouched; any other value is applied as
            // is.
            if (orientation != -1) {
                requestedOrientation = orientation
            }
        } catch (ignored: Exception) {
            // Ignore inability to check Module Orientation
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        javaClass.simpleName

        // Set before super.onSaveInstanceState, so fragment commits made while saving use the
        // state-loss variants.
        mIsSavedInstance = true
        super.onSaveInstanceState(outState)

        // Notify listeners.
        for (listener in mListeners) {
            listener.onActivitySavedInstance(outState)
        }

        // Written after the listeners run, under the keys that onCreate reads back.
        outState.putParcelable(KEY_PENDING_REQUESTS, mPendingRequests)
        outState.putParcelable(KEY_PICKER_BUILDER, mResourcePickerBuilder)
        outState.putParcelable(KEY_PENDING_DETAILS_URI, mPendingDetailsUri)
        outState.putBoolean(KEY_AWAITING_PERMISSION, mAwaitingPermission)
        outState.putBoolean(KEY_SHOWED_PERMISSION_RATIONALE, mShowedPermissionRationale)
        outState.putBoolean(KEY_SUB_MODULE_ACTIVE, mSubModuleActive)
        outState.putBoolean(KEY_SHOWING_ERROR_ALERT, mShowingErrorAlert)

        // Save view id state
        Jalvibex.log("Saved viewIds. Cache contains: ${ViewIdGenerator.viewIdCachedMap.size()} items. Last generated id: ${ViewIdGenerator.viewIds.get()}", JalvibexLogLevel.Debug)
        // The view id cache goes into every saved bundle and the generator is marked SAVED, so the
        // next onCreate with saved state restores it.
        outState.putParcelable("ViewIdGenerator.ViewIdCache", ViewIdGenerator.viewIdCachedMap)
        outState.putInt("ViewIdGenerator.LastGeneratedViewId", ViewIdGenerator.viewIds.get())
        ViewIdGenerator.state = ViewIdGenerator.STATE.SAVED
        whenLoggable("CZFragmentRefactor", "Saved view id cache containing ${ViewIdGenerator.viewIdCachedMap.size()} items.")
    }

    override fun onStart() {
        javaClass.simpleName
        // Analytics and the application controller are told before super.onStart, and a remote
        // config fetch starts on every start.
        Analytics.getInstance().onActivityStart()
        ApplicationController.getInstance().onActivityStart(this)

        FirebaseRemoteConfigController.fetchConfigAsync()

        super.onStart()
        mIsStopped = false

        // Notify listeners.
        for (listener in mListeners) {
            listener.onActivityStarted(this)
        }

        // The activity is registered on the event bus from start to stop only, so bus events reach
        // it only while it is started.
        EventProvider.BUS.register(this)
    }

    override fun onStop() {
        javaClass.simpleName

        Analytics.getInstance().onActivityStop()
        ApplicationController.getInstance().onActivityStop(this)

        super.onStop()
        mIsStopped = true

        // Notify listeners.
        for (listener in mListeners) {
            listener.onActivityStopped(this)
        }

        // Matches the registration in onStart.
        EventProvider.BUS.unregister(this)
    }

    override fun onDestroy() {
        javaClass.simpleName

        super.onDestroy()

        // Callbacks are cleared so the host fragments no longer call into this destroyed activity.
        mModuleHostViewFragment?.setCallback(null)
        mModuleHostDetailsFragment?.setCallback(null)
        mBottomSheetFragment?.setCallback(null)

        // Dismissed so the dialog's window doesn't outlive the activity.
        if (mInvalidClientDialog != null) {
            mInvalidClientDialog!!.dismiss()
            mInvalidClientDialog = null
        }

        // Notify listeners.
        for (listener in mListeners) {
            listener.onActivityDestroyed(this)
        }

        // Unregister as session callback
        SessionController.getInstance().mSessionCallbacks.remove(this)

        Analytics.getInstance().flush()
    }

    override fun onBackPressed() {
        javaClass.simpleName

        // Finish current action mode and set it to null
        if (mActionMode != null) {
            // An open action mode is finished first, yet the press still goes on to the fragments
            // below.
            mActionMode!!.finish()
            mActionMode = null
        }

        // Propagate back pressed to last active fragment
        var handled = false
        // The sheet goes first. If its module doesn't handle the press, the sheet is asked to
        // collapse, but handled stays false, so the details host, the content host and then the
        // activity also see the same press.
        if (mBottomSheetFragment != null) {
            handled = mBottomSheetFragment!!.onPropagateBackButtonPressed()
            if (!handled) onBottomSheetModuleCloseActionAsked(Uri.EMPTY)
        }
        if (!handled && mModuleHostDetailsFragment != null) {
            handled = mModuleHostDetailsFragment!!.onPropagateBackButtonPressed()
        }
        if (!handled && mModuleHostViewFragment != null) {
            handled = mModuleHostViewFragment!!.onPropagateBackButtonPressed()
        }

        // Propagate back pressed to activity
        if (!handled && !onInterceptBackPress()) {
            // The default back behavior runs only when no host consumed the press and
            // onInterceptBackPress returned false.
            super.onBackPressed()
        }
    }

    /**
     * Intercept back button pressed : Do nothing by default but can be overriden by sub-classes.
     */
    open fun onInterceptBackPress(): Boolean {
        return false
    }

    /**
     * {@inheritDoc}
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        javaClass.simpleName

        super.onActivityResult(requestCode, resultCode, data)

        // Check if there's a pending request on this activity result
        val pendingUri = mPendingRequests.get(requestCode)
        // Removed before dispatch, so onModuleActivityFinished may start a new launch with the
        // same request code.
        mPendingRequests.remove(requestCode)
        if (pendingUri != null) {
            onModuleActivityFinished(pendingUri, data)
        }

        // Hide virtual keyboard if any
        ViewUtils.closeKeyboardWithDelay(this, 300)

        // Notify listeners.
        for (listener in mListeners) {
            listener.onActivityResult(requestCode, resultCode, data)
        }

        // Notify card io scan results
        if (requestCode == CARD_IO_REQUEST_CODE) {
            // A scan result posts the card and an explicit cancel posts null. Any other result
            // without a scan result posts nothing.
            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                EventProvider.BUS.post(ScannerEvent.creditCard(data.getParcelableExtra<CreditCard>(CardIOActivity.EXTRA_SCAN_RESULT)))
            } else if (resultCode == CardIOActivity.RESULT_ENTRY_CANCELED || resultCode == Activity.RESULT_CANCELED) {
                EventProvider.BUS.post(ScannerEvent.creditCard(null))
            }
        }

        // Notify sharesheet data cancel result.
        if (requestCode == SHARE_REQUEST_CODE && !TextUtils.isEmpty(mShareRequestCode)) {
            // Only a cancel is reported. A share that went ahead is reported through the chooser's
            // broadcast set up in onModuleActionAskedInternal.
            if (resultCode == Activity.RESULT_CANCELED) {
                EventProvider.BUS.post(SharesheetReceiver.Event.CancelledShare(mShareRequestCode.orEmpty()))
            }

            // Reset request code.
            mShareRequestCode = null
        }

        // Notify module results
        if (requestCode == ModalActivity.MODULE_REQUEST_ID) {
            // The URI that the modal put in its result data is dispatched as a new module action.
            // A result without data becomes Uri.EMPTY, which onModuleResultAsked ignores.
            callModuleResultAsked(data)
            if (data != null) {
                // The modal may also return the coordinates of the click that ended it, and these
                // go to the onModuleEndAsked overload that takes x and y.
                val modalData = data.getParcelableExtra<ModuleRequestEndClickData>(ModalActivity.MODULE_REQUEST_END_CLICK_DATA)
                if (modalData != null) {
                    onModuleEndAsked(modalData.x, modalData.y)
                }
            }
        }
        if (requestCode == CaptureActivity.CAPTURE_REQUEST_ID) {
            // Capture results arrive nested in EXTRA_ACTIVITY_RESULT_BUNDLE. Scanner results in it
            // are posted before the result URI is dispatched.
            if (data != null && data.hasExtra(BaseActivity.EXTRA_ACTIVITY_RESULT_BUNDLE)) {
                val resultData = data.getBundleExtra(BaseActivity.EXTRA_ACTIVITY_RESULT_BUNDLE)
                if (resultData.containsKey(CaptureActivity.EXTRA_SCANNER_RESULTS)) {
                    EventProvider.BUS.post(ScannerEvent.create(resultData.getParcelable<ScannerEvent.ScannerResults>(CaptureActivity.EXTRA_SCANNER_RESULTS)))
                }
            }
            callModuleResultAsked(data)
        }

        // Notify speech results
        if (requestCode == SPEECH_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
            val results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            // Only the first recognition candidate is posted, which is the one the recognizer
            // ranks best.
            if (results != null && results.size > 0) {
                EventProvider.BUS.post(SpeechEvent.spokenText(results[0]))
            }
        }
    }

    // endregion

    // region Activity. SessionController.Callback

    /**
     * {@inheritDoc}
     */
    override fun onSessionInvalidated(careDroidException: CareDroidException) {
        // Not-acceptable and forbidden errors show the non-cancelable invalid-client dialog. Its
        // button opens a URI built from the package name and finishes the activity.
        if (careDroidException is NotAcceptableException || careDroidException is ForbiddenException) {
            // Client invalid case
            showInvalidClientDialog()
        } else if (careDroidException is UnauthorizedException) {
            // Unauthorized errors are ignored when no session is active.
            if (SessionController.getInstance().isSessionActive) {
                val restStatus = careDroidException.mRestStatus
                // Error code 3 with an error alert opens a modal excluded_user alert, at most
                // once, instead of signing out. Code 3 without an alert does nothing.
                if (restStatus != null && restStatus.mErrorCode == 3) {
                    val errorAlert = restStatus.errorAlert
                    // Show excluded alert alert
                    if (!mShowingErrorAlert && errorAlert != null) {
                        mShowingErrorAlert = true
                        onModuleActionAsked(ModuleUri.performActionView().modal().withParcelableArgument(ErrorAlertParameters.KEY, ErrorAlertParameters(errorAlert, true)).forEveryone().on("excluded_user").build())
                    }
                } else {
                    // Any other unauthorized error is reported, with a fallback message when there
                    // is no rest status. The user is then signed out, through the sign-out screen
                    // if visible or the logout service if paused.
                    CareDroidBugReport.report(restStatus?.errorsAsString ?: "Session token invalidated. Password change or account deletion.", careDroidException)
                    signout(this)
                }
            }
        }
    }

    /**
     * No action here; the upgrade failure still takes effect on the next resume, because
     * isSessionStateValid checks that flag.
     */
    override fun onDatabaseUpgradeFailed(e: CareDroidException) {
        // Nothing to do by default.
    }

    /**
     * Overridable. ensureSessionState redirects to the landing screen whenever this returns false.
     */
    open fun isSessionStateValid(): Boolean {
        return SessionController.getInstance().isSessionActive && !SessionController.getInstance().isSessionInvalid &&
                !SessionController.getInstance().isDatabaseUpgradeFailure &&
                !SessionController.getInstance().hasMismatchAccounts(this)
    }

    private fun ensureSessionState() {
        if (!isSessionStateValid()) {
            Analytics.getInstance().trackEvent(Analytics.builder().trace().name("Sign out").reason("Token invalidated").build())
            // The fade replaces the default transition, and finish removes this screen so back
            // doesn't return to it.
            startActivity(LandingActivity.createOpenLandingIntent(this))
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            finish()
        }
    }

    private fun checkPlayServices(): Boolean {
        // When the platform check says Play services are disabled, the method returns without
        // touching mNeedToCheckPlayServices.
        if (!PlatformUtils.isGooglePlayServicesEnabled()) {
            return false
        }

        // Cleared up front; only dismissing the resolution dialog sets it again.
        mNeedToCheckPlayServices = false

        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(applicationContext)

        if (result != ConnectionResult.SUCCESS) {
            Log.d(BaseActivity.TAG, "isGooglePlayServicesAvailable = $result")

            Analytics.builder()
                .debug()
                .name("Google play services resolution")
                .result(GooglePlayServicesUtilLight.getErrorString(result))
                .customProperty("Recoverable Error", GooglePlayServicesUtilLight.isUserRecoverableError(result))
                .trackEvent()

            // A user-recoverable error shows Google's non-cancelable resolution dialog. Any other
            // error is reported and the screen finishes.
            if (GooglePlayServicesUtilLight.isUserRecoverableError(result)) {
                val dialog = googleAPI.getErrorDialog(this, result, PLAY_SERVICES_RESOLUTION_REQUEST)!!
                dialog.setCancelable(false)
                dialog.setOnDismissListener { mNeedToCheckPlayServices = true }
                dialog.show()
            } else {
                CareDroidBugReport.report(RuntimeException("Non recoverable google play services error. Result code: $result"))
                finish()
            }

            // Returns false for any result other than success, even while the dialog is still
            // open; the calls in this class ignore the return value.
            return false
        }

        return true
    }

    // endregion

    // region Activity. LifeCycleListener

    /**
     * Register a listener to observe this activity lifecycle.
     *
     * @param listener The listener to register.
     */
    fun registerLifeCycleListener(listener: LifeCycleListener) {
        // Duplicates are skipped, so a listener is notified once per event.
        if (mListeners.contains(listener)) {
            return
        }
        mListeners.add(listener)
    }

    /**
     * Unregister a listener observing this activity lifecycle.
     *
     * @param listener The listener to unregister.
     */
    fun unregisterLifeCycleListener(listener: LifeCycleListener) {
        mListeners.remove(listener)
    }

    /**
     * Lifecycle listener observing [BaseActivity] life cycle.
     */
    interface LifeCycleListener {

        /**
         * Method called on activity created.
         *
         * @param activity The related [BaseActivity] instance.
         */
        fun onActivityCreated(activity: BaseActivity)

        /**
         * Method called on activity started.
         *
         * @param activity The related [BaseActivity] instance.
         */
        fun onActivityStarted(activity: BaseActivity)

        /**
         * Method called on activity stopped.
         *
         * @param activity The related [BaseActivity] instance.
         */
        fun onActivityStopped(activity: BaseActivity)

        /**
         * Method called on activity destroyed.
         *
         * @param activity The related [BaseActivity] instance.
         */
        fun onActivityDestroyed(activity: BaseActivity)

        /**
         * Method called when the activity saves its instance state.
         *
         * @param savedState The saved bundle of the activity.
         */
        fun onActivitySavedInstance(savedState: Bundle)

        /**
         * Method called on activity return a result.
         *
         * @param requestCode The requestCode result.
         * @param resultCode  The resultCode of the operation.
         * @param data        The data result of the activity operation.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    }

    /**
     * Default implementation of [LifeCycleListener].
     */
    open class LifeCycleAdapter : LifeCycleListener {

        override fun onActivityCreated(activity: BaseActivity) {
            // Implements only what you need here.
        }

        override fun onActivityStarted(activity: BaseActivity) {
            // Implements only what you need here.
        }

        override fun onActivityStopped(activity: BaseActivity) {
            // Implements only what you need here.
        }

        override fun onActivityDestroyed(activity: BaseActivity) {
            // Implements only what you need here.
        }

        override fun onActivitySavedInstance(savedState: Bundle) {
            // Implements only what you need here.
        }

        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            // Implements only what you need here.
        }
    }

    // endregion

    // region Activity. Dialogs

    fun showProgressDialog(cancelable: Boolean, message: String) {
        // Does nothing while a dialog is already shown, so a second call's message and cancelable
        // flag are ignored until hideProgressDialog runs.
        if (mProgressDialog == null) {
            mProgressDialog = ProgressDialog(this)
            mProgressDialog!!.setMessage(message)
            mProgressDialog!!.setCancelable(cancelable)
            mProgressDialog!!.show()
        }
    }

    fun hideProgressDialog() {
        // Skipped once the activity is destroyed, because its window is gone by then.
        if (!isDestroyed && mProgressDialog != null) {
            mProgressDialog!!.dismiss()
            mProgressDialog = null
        }
    }

    fun showInvalidClientDialog() {
        // Posted to the main looper, so a caller on any thread still has the dialog built and
        // shown on the main thread.
        mInvalidClientHandler.post {
            // Any earlier dialog is dismissed, so only one is on screen.
            if (mInvalidClientDialog != null) {
                mInvalidClientDialog!!.dismiss()
            }

            mInvalidClientDialog = AlertDialog.Builder(this@BaseActivity)
                .setCancelable(false)
                .setTitle(R.string.client_invalid_confirmation_title)
                .setMessage(R.string.client_invalid_confirmation_message)
                .setPositiveButton(R.string.client_invalid_confirmation_ok_button
                ) { _, _ ->
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.link_market_base_app_uri, packageName))
                        )
                    )
                    // Finishes after opening the store URI; the dialog has no other way out, since
                    // it can't be cancelled.
                    finish()
                }
                .show()
        }
    }

    // endregion

    // region Activity. Action bar

    /**
     * {@inheritDoc}
     */
    override fun startSupportActionMode(callback: ActionMode.Callback): ActionMode? {
        // Kept so onBackPressed can finish it. It is null when the mode could not start.
        mActionMode = super.startSupportActionMode(callback)
        return mActionMode
    }

    // endregion

    // region Activity. ModuleCallback

    open fun onViewModuleShown(moduleUri: Uri, finishActivityOnReturnClose: Boolean) {
        // Empty default implementation.
    }

    open fun onDetailsModuleShown(moduleUri: Uri) {
        // Empty default implementation.
    }

    /**
     * Called from onActivityResult with the URI recorded for that request code; resultData may be
     * null.
     */
    open fun onModuleActivityFinished(moduleUri: Uri, resultData: Intent?) {
        // Empty default implementation.
    }

    /**
     * Entry point for every module URI. It first handles the notification flag, action-less URIs,
     * closing the sheet and the unload parameter, then either opens the URI directly or resolves a
     * ci_uri first.
     */
    override fun onModuleActionAsked(uri: Uri) {
        // Get module actions
        val actions = ModuleUri.getActions(uri)
        val actionParameters = ModuleUri.getActionParameters(uri)
        // Checked before the empty-actions return, so the notification flag applies even to URIs
        // that have no action.
        if (actionParameters != null && actionParameters.contains("showNotification")) {
            Analytics.getInstance().showNotification(this)
        }

        // Ignore module with none actions
        if (actions.isNullOrEmpty()) {
            val moduleResultUri = ModuleUri.getModuleResultUri(uri)
            // Compared by identity, so only the shared Uri.EMPTY instance is skipped here;
            // onModuleResultAsked then filters with equals.
            if (moduleResultUri != null && moduleResultUri !== Uri.EMPTY) {
                onModuleResultAsked(moduleResultUri)
            }
            return
        }

        // Close bottom sheet on view action.
        if (actions.contains("view") && isBottomSheetExpanded) {
            onBottomSheetModuleCloseActionAsked(Uri.EMPTY)
        }

        // Close details panel.
        if (actionParameters != null && actionParameters.contains("unload")) {
            unloadInline(mModuleHostDetailsFragment)
            return
        }

        if (!actions.contains("ci_uri")) {
            onModuleActionAskedInternal(uri)
        } else { // Trying to resolve ci_uri
            val ciUri = ModuleResolver.getCiUri(uri)
            val moduleResolver  = ModulesProvider.getInstance().getResolver(ciUri)
            // Without a resolver the action is dropped after a bug report.
            if (moduleResolver == null) { // Report
                CareDroidBugReport.report("No resolver for ci-uri: $ciUri", Exception())
            } else {
                // Only one resolution runs at a time. A ci_uri action that arrives while a task is
                // running is dropped, not queued.
                if (mResolveCiUriTask == null) {
                    // Create executor and start it
                    mResolveCiUriTask = ResolveCiUriTask(this, uri, object : ResolveCiUriTask.Callback {
                        override fun onPreResolved(context: Context, uri: Uri): Boolean {
                            // Returning true makes the task skip resolveCiUri and deliver
                            // Uri.EMPTY to onResolved.
                            return moduleResolver.preResolveCiUri(this@BaseActivity, uri)
                        }

                        override fun onResolved(context: Context, resolvedUri: Uri) {
                            // Cleared first, so a chained ci_uri below can start a new task.
                            mResolveCiUriTask = null

                            if (resolvedUri !== ModuleUri.EMPTY) {
                                moduleResolver.postResolveCiUri(this@BaseActivity, resolvedUri, ciUri, ModuleResolver.Result.success(resolvedUri))

                                val resolvedUriActions = ModuleUri.getActions(resolvedUri)

                                // Check if returned action is also ci_uri, resolve then recursively.
                                if (resolvedUriActions != null && resolvedUriActions.contains("ci_uri")) {
                                    // A resolved URI that is itself a ci_uri goes back through
                                    // onModuleActionAsked, so a chain is resolved one task at a
                                    // time.
                                    onModuleActionAsked(resolvedUri)
                                } else { // Otherwise open module.
                                    onModuleActionAskedInternal(resolvedUri)
                                }
                            } else {
                                Log.d(TAG, "The resolved Uri is empty.")
                            }
                        }

                        override fun onError(e: Exception) {
                            mResolveCiUriTask = null

                            // Here uri is the original action URI captured from
                            // onModuleActionAsked, not a resolved one.
                            if (uri !== ModuleUri.EMPTY) {
                                moduleResolver.postResolveCiUri(this@BaseActivity, uri, ciUri, ModuleResolver.Result.failure(e))
                                // Report
                                CareDroidBugReport.report("Failed to resolve ci-uri for $ciUri", e)
                            } else {
                                Log.d(TAG, "The resolved Uri is empty.")
                            }
                        }
                    })
                    // Runs on the parallel executor with the resolver as the only parameter, which
                    // run reads as params[0].
                    mResolveCiUriTask!!.executeParallel(moduleResolver)
                }
            }
        }
    }

    /**
     * Internal open module
     */
    open fun onModuleActionAskedInternal(uri: Uri) {
        // Several checks below are independent and can all fire for one URI: permissionRequest,
        // view and viewer. The add or edit, scan, speech, photo, picker and startActivity branches
        // exclude one another.
        val actions = ModuleUri.getActions(uri)
        val actionParameters = ModuleUri.getActionParameters(uri)
        val resultUri = ModuleUri.getModuleResultUri(uri)
        val bundleArgument = ModuleUri.getBundleArgument(uri)

        if (!actions.isNullOrEmpty()) {
            // Opening and closing the sheet take priority and return before any other action is
            // examined.
            if (actionParameters.contains("open_bottom_sheet")) {
                onBottomSheetModuleOpenActionAsked(uri)
                return
            }

            if (actionParameters.contains("close_bottom_sheet")) {
                onBottomSheetModuleCloseActionAsked(resultUri)
                return
            }

            // Handle permission request.
            if (actions.contains("permissionRequest")) {
                handlePermissionUriRequest(uri)
            }
            // Handle view.
            if (actions.contains("view")) {
                showModule(uri)
            }

            // Handle nested on click.
            if (actions.contains("viewer")) {
                // A viewer with finish ends the sub-module and hands its result to
                // onModuleEndAsked; any other viewer is shown like a view.
                if (actionParameters.contains("finish")) {
                    mSubModuleActive = false
                    onModuleEndAsked(resultUri, bundleArgument)
                } else {
                    showModule(uri)
                }
            }

            // Handle add/edit.
            if (actions.contains("add") || actions.contains("edit")) {
                // A cancel, sync or error parameter ends an add or edit flow. The sub-module flag
                // drops, an error also shows an offline sync toast, and the result goes to
                // onModuleEndAsked.
                if (actionParameters.contains("cancel") ||
                        actionParameters.contains("sync") ||
                        actionParameters.contains("error")) {
                    mSubModuleActive = false
                    if (actionParameters.contains("error")) {
                        CareDroidToast.showText(this, getString(R.string.message_offline_item_sync_error), CareDroidToast.Style.INFO, 0)
                    }
                    onModuleEndAsked(resultUri, bundleArgument)
                } else { // Handle as view.
                    showModule(uri)
                }
            } else if (actions.contains("scan")) {
                // Handle scanner.
                mSubModuleActive = true
                // Only the first action parameter is parsed. Credit card scans go straight to the
                // card scanner, while other scans pass through the permission check first.
                if (ScannerParameters.fromActionParameters(actionParameters[0]).mScannerType == ScannerType.CREDIT_CARD_SCAN) {
                    launchCardIo()
                } else {
                    launchActionWithPermissionCheck(uri)
                }
            } else if (actions.contains("speech_recognition")) {
                // Handle speech recognition.
                mSubModuleActive = true
                // When the recognizer activity can't be found, a speech error event is posted
                // instead of crashing.
                launchSpeechRecognition()
            } else if (actions.contains("photoView")) {
                // Handle open photo view.
                mSubModuleActive = true

                val optionsBundle = Bundle()
                // The return animation defaults to slide_stay with slide_to_right unless the URI
                // carries return_activity_options.
                val options = ModuleUri.getParcelableArguments(uri, "return_activity_options") as ActivityAnimationOptions?
                        ?: ActivityAnimationOptions.create(R.anim.slide_stay, R.anim.slide_to_right)

                optionsBundle.putParcelable(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS, options)

                val animationOptions = ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_from_right, R.anim.slide_stay)
                startActivity(PhotoViewActivity.createOpenPhotoViewIntent(this, uri, PhotoViewActivity.Parameters.fromActionParameters(actionParameters[0]), optionsBundle), animationOptions.toBundle())
            } else if (actions.contains("resource_picker")) {
                // Handle resource picker
                mSubModuleActive = true
                // The builder is kept so a permission result with request code 10 can restart the
                // same picker.
                mResourcePickerBuilder = ResourcePicker.Builder.fromActionParameters(actionParameters[0])
                mResourcePicker.start(mResourcePickerBuilder, true)
            } else if (actions.contains("startActivity")) {
                // Handle start activity action.
                mSubModuleActive = true
                // When the URI carries no intent argument, nothing is started, although
                // mSubModuleActive is already set.
                val intent = ModuleUri.getParcelableArguments(uri, "intent") as Intent?
                intent?.run {
                    // Below Lollipop MR1 we will fallback to the default behaviour.
                    if (PlatformUtils.hasLollipopMr1() && TextUtils.equals(action, Intent.ACTION_CHOOSER)) {
                        // On Lollipop MR1 and later, a chooser that wraps an ACTION_SEND carrying
                        // share_item gets a broadcast callback, so SharesheetReceiver learns which
                        // target was chosen.
                        val sendIntent: Intent = getParcelableExtra(Intent.EXTRA_INTENT)

                        // Means that we are trying to shared a share item. This allow us to be notified of this intent result.
                        if (TextUtils.equals(sendIntent.action, Intent.ACTION_SEND) && sendIntent.hasExtra("share_item")) {
                            val extras = SharesheetReceiver.Extras.fromIntent(sendIntent)

                            // This intent will be trigger when a user is sharing a document.
                            val intent = Intent(this@BaseActivity, SharesheetReceiver::class.java)
                            extras.toIntent(intent)

                            // This intent will be triggered when the user will select one of the target application to share
                            val pi = PendingIntent.getBroadcast(this@BaseActivity, extras.requestToken.hashCode(), intent, PendingIntent.FLAG_UPDATE_CURRENT)

                            // Add the callback to picker dialog.
                            mShareRequestCode = extras.requestToken
                            putExtra(Intent.EXTRA_CHOSEN_COMPONENT_INTENT_SENDER, pi.intentSender)
                        }
                    }
                    // Every startActivity action uses SHARE_REQUEST_CODE, but onActivityResult
                    // reports a cancel only when mShareRequestCode was set.
                    startActivityForResult(this, SHARE_REQUEST_CODE)
                }
            }
        }
    }

    open fun onModuleResultAsked(uri: Uri) {
        // Posted so the result runs after the current main-thread work, and dropped if the
        // activity is paused by then.
        if (uri != Uri.EMPTY) {
            // Ensure that each module result is in compliance with the current rendering phase.
            mHandler.post {
                if (!isPaused) {
                    onModuleActionAsked(uri)
                }
            }
        }
    }

    /**
     * Finishes only when no sub-module is open. The overload that takes a result URI sets the
     * result before calling this.
     */
    open fun onModuleEndAsked() {
        if (!mSubModuleActive) {
            finish()
        }
    }

    /**
     * Receives the click coordinates that a modal returns in its result.
     */
    open fun onModuleEndAsked(x: Float, y: Float) {
        // Empty default implementation.
    }

    /**
     * A modal URI is always shown modally. A non-modal viewer is modal only in single pane, and
     * the inline flag is not consulted.
     */
    open fun onModuleShownShouldBeModal(moduleUri: Uri, modal: Boolean, inline: Boolean): Boolean {
        val actions = ModuleUri.getActions(moduleUri)
        if (modal) {
            return true
        } else {
            return if (actions.contains("viewer")) {
                !isDualPane()
            } else {
                false
            }
        }
    }

    /**
     * Sets RESULT_OK with the result URI as data, adds the bundle under
     * EXTRA_ACTIVITY_RESULT_BUNDLE unless it is the shared Bundle.EMPTY, then asks to finish.
     * Nothing happens while a sub-module is active.
     */
    open fun onModuleEndAsked(resultUri: Uri?, bundleArgument: Bundle?) {
        if (!mSubModuleActive) {
            val resultIntent = Intent().setData(resultUri)
            if (bundleArgument != null && bundleArgument !== Bundle.EMPTY) {
                resultIntent.putExtra(EXTRA_ACTIVITY_RESULT_BUNDLE, bundleArgument)
            }
            setResult(Activity.RESULT_OK, resultIntent)
            onModuleEndAsked()
        }
    }

    private fun callModuleResultAsked(moduleResultData: Intent?) {
        // Rebuild the Uri based on the intent data
        val pendingUri: Uri?

        if (moduleResultData != null && moduleResultData.data != null) {
            // Uses the data URI of the result intent; a missing intent or missing data gives
            // Uri.EMPTY.
            pendingUri = moduleResultData.data
        } else {
            pendingUri = Uri.EMPTY
        }

        // return the module Uri for earlier propagation
        onModuleResultAsked(pendingUri!!)
    }

    /**
     * Opens a module in one of three places: inline in the details host, inline in the content
     * host (clearing details), or in ModalActivity launched for a result.
     */
    open fun showModule(uri: Uri) {
        val actions = ModuleUri.getActions(uri)
        val actionParameters = ModuleUri.getActionParameters(uri)
        val isModal = onModuleShownShouldBeModal(uri, ModuleUri.isModal(uri), ModuleUri.isInline(uri))

        // Check if we have already the default module loaded
        if (actionParameters.contains("defaultAction")) {

            // A defaultAction module loads only when the details host already holds a
            // defaultAction module or, in dual pane, holds the Uri.EMPTY instance; otherwise the
            // method returns. For example, a dual-pane screen with empty details loads it, and a
            // single-pane screen with empty details skips it.
            val detailUri = mModuleHostDetailsFragment?.uri ?: Uri.EMPTY
            val detailUriParameters = ModuleUri.getActionParameters(detailUri)

            if ((!isDualPane() || detailUri !== Uri.EMPTY) && !detailUriParameters.contains("defaultAction")) {
                return
            }
        }

        // Check if we should show the details panel
        val shouldShowDetailsPanel = actionParameters.contains("defaultAction") ||
                actions.contains("viewer")

        if (!isModal) {
            // Launch in details panel for dual pane / viewer item
            if (shouldShowDetailsPanel) {
                // onDetailsModuleShown is called only after a successful load.
                if (loadInline(uri, mModuleHostDetailsFragment)) {
                    onDetailsModuleShown(uri)
                }
            } else {
                // A successful content load clears the details panel, so no details are left next
                // to new content.
                if (loadInline(uri, mModuleHostViewFragment)) {
                    unloadInline(mModuleHostDetailsFragment)
                    onViewModuleShown(uri, false)
                }
            }
        } else {
            // Returns without launching while a modal launch is still pending under
            // MODULE_REQUEST_ID, so two quick requests don't open two modals. onActivityResult
            // frees the code.
            if (!launchIfPossible(ModalActivity.MODULE_REQUEST_ID, uri)) {
                return
            }

            mSubModuleActive = true

            // Retrieve the return activity options from Uri if any, otherwise the default animation.
            val options = ModuleUri.getParcelableArguments(uri, "return_activity_options") as ActivityAnimationOptions?
                    ?: ActivityAnimationOptions.createDefaultAnim()

            val optionsBundle = Bundle()

            optionsBundle.putParcelable(BaseActivity.EXTRA_RETURN_ACTIVITY_OPTIONS, options)

            // Start modal activity
            val intent = ModalActivity.createIntent(this, uri, optionsBundle, ModuleUri.getBooleanArgument(uri, "withBottomNav", false))

            // Retrieve the enter activity options from Uri if any, default is slide from right - to left.
            val enterModalOptions = ModuleUri.getParcelableArguments(uri, "enter_activity_options") as ActivityAnimationOptions?
            val bundle = if (enterModalOptions == null) {
                ActivityOptionsCompat.makeCustomAnimation(this, R.anim.slide_from_right, R.anim.slide_to_left).toBundle()
            } else {
                // enter_activity_options can ask for a clip reveal from a view id, starting from a
                // zero-size rectangle, or for custom enter and exit animations; without it the
                // default slides are used.
                if (enterModalOptions.clipReveal) {
                    val revealView: View = findViewById(enterModalOptions.clipRevealResId)

                    ActivityOptionsCompat.makeClipRevealAnimation(revealView, 0, 0, 0, 0).toBundle()
                } else {
                    val transitionOptions = ActivityOptionsCompat.makeCustomAnimation(this, enterModalOptions.enterAnimResId, enterModalOptions.exitAnimResId)
                    transitionOptions.toBundle()
                }
            }

            // Launched for a result, so the modal's result comes back through onActivityResult as
            // a module action.
            startActivityForResult(intent, ModalActivity.MODULE_REQUEST_ID, bundle)
            onViewModuleShown(uri, true)
        }
    }

    // endregion

    // region BaseActivity. Bottom sheet

    val isBottomSheetExpanded: Boolean
        get() {
            // Settling counts as expanded, so a sheet still moving in either direction reports
            // true.
            return mBottomSheetBehavior?.run {
                return state == BottomSheetBehavior.STATE_EXPANDED || state == BottomSheetBehavior.STATE_SETTLING
            } ?: false
        }

    open fun onBottomSheetExpanded() {
        // Default implementation.
    }

    /**
     * Replaces whatever fragment is in the sheet container with a host, then loads the URI, passes
     * the host's scroll container to the behavior and expands the sheet. Without a behavior, the
     * host is attached but nothing is loaded.
     */
    open fun onBottomSheetModuleOpenActionAsked(uri: Uri) {
        // Prepare frame layout container.
        mBottomSheetFragment = prepareSheetFragment(mBottomSheetContainer!!, TAG_BOTTOM_SHEET)

        mBottomSheetBehavior?.run {
            // Load the uri.
            mBottomSheetFragment!!.load(uri)

            // Set fragment scrollable container & callback to behavior.
            setScrollableContainer(mBottomSheetFragment!!.moduleScrollableContainer)

            // Open it.
            forceStatusBarBackgroundVisibility(true)
            state = BottomSheetBehavior.STATE_EXPANDED
        }
    }

    /**
     * The URI is parked in the container's tag, and onBottomSheetCollapsed dispatches it once the
     * slide reaches the collapsed position.
     */
    open fun onBottomSheetModuleCloseActionAsked(uri: Uri?) {
        mBottomSheetBehavior?.run {
            // Close it.
            mBottomSheetContainer?.tag = uri
            state = BottomSheetBehavior.STATE_COLLAPSED
        }
    }

    open fun onBottomSheetCollapsed() {
        mBottomSheetContainer?.run {
            // Get tag.
            val tagUri = (tag as? Uri?)

            // Reset tag.
            tag = null

            // Check if the close action is an actionable module.
            if (tagUri != null && tagUri !== Uri.EMPTY) {
                // Dispatched through onModuleResultAsked, so it runs on a later main-thread
                // message and only if the activity isn't paused.
                onModuleResultAsked(tagUri)
            }
        }

        forceStatusBarBackgroundVisibility(false)
    }

    /**
     * Applies the theme status bar color to the window, and also to the coordinator layout when the sheet is not shown.
     */
    private fun forceStatusBarBackgroundVisibility(sheetShown: Boolean) {
        // Uses the current theme's status bar color. While the sheet is shown only the window gets
        // it, and the coordinator keeps its own status bar background.
        val statusBarColor = CareDroidTheme.getInstance().theme.mStatusBarColor
        UiUtils.applyStatusBarBackground(window, statusBarColor)
        if (!sheetShown) {
            mCoordinatorLayout?.setStatusBarBackgroundColor(statusBarColor)
        }
    }

    /**
     * Clamps the offset to 0..1 and scales it to a 0..255 alpha with truncation: 0.999 gives 254,
     * 1.0 gives 255 and -0.2 gives 0.
     */
    private fun getAlphaFromSlideOffset(slideOffset: Float): Int {
        val percentage = slideOffset.toDouble().run {
            when {
                this < 0.0 -> 0.0
                this > 1.0 -> 1.0
                else -> this
            }
        }

        return (percentage * 255.0).toInt()
    }

    /**
     * The same drawable becomes the foreground of both panels, and a null panel is skipped.
     */
    fun applyDimForeground(slideOffset: Float) {
        mDimForeground.alpha = getAlphaFromSlideOffset(slideOffset)

        mContentView?.foreground = mDimForeground
        mContentDetails?.foreground = mDimForeground
    }

    // endregion

    // region Activity. Details/Content panels

    open fun isDualPane(): Boolean {
        // DISABLE_DUAL_PANE is true, so this base version always returns false; a subclass has to
        // override it to get dual pane.
        val disableDualPane = DISABLE_DUAL_PANE
        if (disableDualPane || mModuleHostDetailsFragment == null) {
            return false
        }
        return true
    }

    /**
     * Reuses host fragments found by tag or adds new ones in a single transaction that is
     * committed immediately. Each host gets this activity as its callback, then panel visibility
     * is synced.
     */
    open fun attachHostFragments() {
        val fragmentManager = supportFragmentManager
        val ft = fragmentManager.beginTransaction()

        // Content view host.
        val viewTag = "${ModuleHostFragment.TAG}.view"
        mModuleHostViewFragment = fragmentManager.findFragmentByTag(viewTag) as ModuleHostFragment?
        if (mModuleHostViewFragment == null) {
            mModuleHostViewFragment = ModuleHostFragment.newInstance()
            ft.replace(R.id.content_host_view, mModuleHostViewFragment!!, viewTag)
        }
        mModuleHostViewFragment!!.setCallback(this)

        // Details host, only when the layout has a details panel.
        if (mContentDetails != null) {
            val detailsTag = "${ModuleHostFragment.TAG}.details"
            mModuleHostDetailsFragment = fragmentManager.findFragmentByTag(detailsTag) as ModuleHostFragment?
            if (mModuleHostDetailsFragment == null) {
                mModuleHostDetailsFragment = ModuleHostFragment.newInstance()
                ft.replace(R.id.content_host_details, mModuleHostDetailsFragment!!, detailsTag)
            }
            mModuleHostDetailsFragment!!.setCallback(this)
        }

        // Committed immediately so the hosts are in place before syncModuleHostVisibility reads
        // their URIs. If the activity is stopped, commitSafely drops the transaction.
        commitNowSafely(this, ft)
        syncModuleHostVisibility()
    }

    open fun syncModuleHostVisibility() {
        // Needs the content host and all three views; otherwise visibility stays as inflated.
        if (mModuleHostViewFragment != null && mContentView != null && mContentDetails != null && mContentDivider != null) {
            // A host counts as loaded when its URI isn't the Uri.EMPTY instance. For example,
            // loaded content with empty details shows the content only and hides the divider.
            val viewFragmentIsLoaded = mModuleHostViewFragment!!.uri !== Uri.EMPTY

            mContentView!!.visibility = if (viewFragmentIsLoaded) View.VISIBLE else View.GONE
            if (mModuleHostDetailsFragment != null) {
                mContentDetails!!.visibility = if (mModuleHostDetailsFragment!!.uri === Uri.EMPTY) View.GONE else View.VISIBLE
            }

            if (mContentView!!.visibility == View.VISIBLE && mContentDetails!!.visibility == View.VISIBLE) {
                mContentDivider!!.visibility = View.VISIBLE
            } else {
                mContentDivider!!.visibility = View.GONE
            }
        }
    }

    open fun isLoadedInDetails(uri: Uri): Boolean {
        // Compared with equals, so an equal URI that is a separate instance still counts as
        // loaded.
        return mModuleHostDetailsFragment != null && mModuleHostDetailsFragment!!.uri.equals(uri)
    }

    /**
     * Reuses the fragment found under the tag or creates one, puts it in the container right away,
     * and sets this activity as its callback.
     */
    open fun prepareSheetFragment(container: ViewGroup, tag: String): ModuleHostFragment {
        // Check if same fragment is attached.
        val fragmentManager = supportFragmentManager
        var fragment: ModuleHostFragment? = fragmentManager.findFragmentByTag(tag) as ModuleHostFragment?

        if (fragment == null) {
            fragment = ModuleHostFragment.newInstance()
        }

        val ft = fragmentManager.beginTransaction()
        ft.replace(container.id, fragment!!, tag)
        commitNowSafely(this, ft)

        // Set callback & return fragment.
        fragment.setCallback(this)
        return fragment
    }

    /**
     * Unloads first so the fragment keeps no module, then removes it immediately, clears its
     * callback and drops the reference.
     */
    open fun removeSheetFragment() {
        mBottomSheetFragment?.run {
            // Unload uri to keep clean state back stack.
            unload()

            val fragmentManager = supportFragmentManager
            val ft = fragmentManager.beginTransaction()

            ft.remove(this@run)
            commitNowSafely(this@BaseActivity, ft)

            setCallback(null)
            mBottomSheetFragment = null
        }
    }

    open fun collapseBottomSheet() {
        if (isBottomSheetExpanded) {
            onBottomSheetModuleCloseActionAsked(Uri.EMPTY)
        }
    }

    /**
     * Returns the host's own load result and resyncs panel visibility; a null host returns false.
     */
    open fun loadInline(uri: Uri, fragment: ModuleHostFragment?): Boolean {
        var loaded = false
        if (fragment != null) {
            loaded = fragment.load(uri)
            syncModuleHostVisibility()
        }
        return loaded
    }

    /**
     * Same contract as loadInline, but it unloads the host.
     */
    open fun unloadInline(fragment: ModuleHostFragment?): Boolean {
        var unload = false
        if (fragment != null) {
            unload = fragment.unload()
            syncModuleHostVisibility()
        }
        return unload
    }

    // endregion

    // region Activity. Speech recognition

    private fun launchSpeechRecognition() {
        // Does nothing when speech recognition isn't supported on the device.
        if (isSpeechRecognitionSupported()) {
            try {
                val speechIntent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                speechIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                startActivityForResult(speechIntent, SPEECH_REQUEST_CODE)
            } catch (exception: ActivityNotFoundException) {
                EventProvider.BUS.post(SpeechEvent.error())
                CareDroidBugReport.report("Couldn't start the speech recognition", exception)
            }
        }
    }

    // endregion

    // region Activity. Scanner

    private fun launchCardIo() {
        // The result comes back under CARD_IO_REQUEST_CODE, where onActivityResult posts a credit
        // card scanner event.
        startActivityForResult(ScannerUtils.createCaptureCreditCardIntent(this), CARD_IO_REQUEST_CODE)
    }

    private fun launchCapture(moduleUri: Uri?) {
        // Skips the launch while a capture is already pending. The orientation comes from this
        // activity's navigation uri, not from the module URI.
        if (launchIfPossible(CaptureActivity.CAPTURE_REQUEST_ID, moduleUri)) {
            val scannerParameters = ScannerParameters.fromActionParameters(ModuleUri.getActionParameters(moduleUri)[0])
            val intent = ScannerUtils.createCaptureIntent(this, moduleUri, ModuleUri.getOrientation(uri), scannerParameters)
            startActivityForResult(intent, CaptureActivity.CAPTURE_REQUEST_ID)
            // Resetting the pending details URI stops later permission results from launching this
            // capture again.
            mPendingDetailsUri = Uri.EMPTY
        }
    }

    // endregion

    // region Activity. Permissions

    open fun onPermissionAccepted(requestCode: Int, permission: Array<String>) {
        resetPermissionState(requestCode)
    }

    open fun onPermissionDenied(requestCode: Int, permission: Array<String>) {
        resetPermissionState(requestCode)
        // After a denial, a rationale is shown again only when the pending URI is marked
        // retryable; otherwise type 0 suppresses it.
        showRationaleDialog(getRationaleTypeForPostDenyPrompt(mPendingDetailsUri), mPendingDetailsUri)
    }

    open fun onPermissionPermanentlyDenied(requestCode: Int, permission: Array<String>) {
        resetPermissionState(requestCode)
    }

    /**
     * {@inheritDoc}
     *
     * Be aware that if detail uri has not been provided, this error may be ignored. It's to the client to handle
     * this or not.
     */
    override fun onPermissionRationaleAccepted(detailsUri: Uri) {
        // Cleared first, so the relaunch below can show a rationale again if it is denied again.
        resetPermissionRationaleState()

        if (detailsUri !== Uri.EMPTY) {
            launchActionWithPermissionCheck(detailsUri)
        }
    }

    override fun onPermissionRationaleDenied(detailsUri: Uri) {
        resetPermissionRationaleState()

        if (detailsUri !== Uri.EMPTY) {
            // When the user refuses, a fallback_module parameter opens that module as an add
            // action for the same person; without it nothing happens.
            val patientId = ModuleUri.getPersonId(detailsUri)

            val fallbackModuleId = ModuleUri.getParameter(detailsUri, "fallback_module")

            if (!TextUtils.isEmpty(fallbackModuleId)) {
                onModuleActionAsked(ModuleUri.performActionAdd().forPerson(patientId).on(fallbackModuleId).build())
            }
        }
    }

    /**
     * Does nothing when the permission is already held. A rationale type or prompt moment of 0
     * asks at once, a prompt moment of 1 shows the rationale first, and 2 goes through
     * requestPermission.
     */
    private fun handlePermissionUriRequest(uri: Uri) {
        val permission = ModuleUri.PermissionUri.getPermission(uri)
        val rationaleType = ModuleUri.PermissionUri.getRationaleType(uri)
        val promptWhen = ModuleUri.PermissionUri.getPromptWhen(uri)
        val requestCode = ModuleUri.PermissionUri.getRequestCode(uri)

        if (!PermissionUtil.hasPermissions(this, permission)) {
            // 0: no rationale / prompt moment unspecified.
            if (rationaleType == 0 || promptWhen == 0) {
                // No pending URI is recorded on this path.
                PermissionUtil.requestPermission(this, permission, requestCode)
            } else {
                // Show rationale before hitting the permission request depending on when the permission should be requested.
                if (promptWhen == 1) {
                    // The rationale's accept handler later calls launchActionWithPermissionCheck
                    // with this URI.
                    showRationaleDialog(rationaleType, uri)
                } else if (promptWhen == 2) {
                    // Request permission directly.
                    requestPermission(uri)
                }
            }
        }
    }

    private fun launchActionWithPermissionCheck(detailsUri: Uri) {
        // Recorded before any check, so the permission result handler can match it by its
        // request_code parameter.
        mPendingDetailsUri = detailsUri

        // request_code must be a decimal integer string, or Integer.valueOf throws; the permission
        // is read as a plain query parameter.
        val requestCode = Integer.valueOf(ModuleUri.getParameter(detailsUri, "request_code"))
        val permission = ModuleUri.getParameter(detailsUri, "permission")

        if (TextUtils.isEmpty(permission)) {
            throw IllegalStateException("You must specify a permission to be checked.")
        }

        if (!PermissionUtil.hasPermissions(this, permission)) {
            // While a request is pending, further calls only replace mPendingDetailsUri, and the
            // result handler relaunches using that newest URI.
            if (!mAwaitingPermission) {
                mAwaitingPermission = true
                ActivityCompat.requestPermissions(this, arrayOf(permission), requestCode!!)
            }
        } else {
            // With the permission already held, only the capture request code launches anything.
            if (requestCode == CaptureActivity.CAPTURE_REQUEST_ID) {
                launchCapture(detailsUri)
            }
        }
    }

    private fun getRationaleTypeForPostDenyPrompt(detailsUri: Uri?): Int {
        // Rationale type 0 means no dialog, which is the answer for non-retryable or empty URIs.
        return if (ModuleUri.PermissionUri.isRetryable(detailsUri) && detailsUri != null && detailsUri !== Uri.EMPTY) {
            ModuleUri.PermissionUri.getRationaleType(detailsUri)
        } else 0
    }

    private fun showRationaleDialog(@PermissionRationaleDialogFragment.Type rationaleType: Int, detailsUri: Uri?) {
        // Type 0 shows nothing, and a second rationale isn't shown until the first is answered.
        if (rationaleType != 0 && !mShowedPermissionRationale) {
            val dialog = PermissionRationaleDialogFragment.newInstance(rationaleType, detailsUri)
            dialog.show(supportFragmentManager)
            mShowedPermissionRationale = true
        }
    }

    /**
     * Records the URI under its request code and as the pending details URI before asking, so the
     * result can be matched back to it.
     */
    open fun requestPermission(detailsUri: Uri) {
        val requestCode = ModuleUri.PermissionUri.getRequestCode(detailsUri)
        val permission = ModuleUri.PermissionUri.getPermission(detailsUri)

        if (canRequestPermission(requestCode)) {
            mPendingRequests.put(requestCode, detailsUri)
            mPendingDetailsUri = detailsUri
            PermissionUtil.requestPermission(this, permission, requestCode)
        }
    }

    /**
     * Refuses while a system prompt is open, while the same request code already has a pending
     * URI, or while a rationale is showing.
     */
    private fun canRequestPermission(requestCode: Int): Boolean {
        return !mAwaitingPermission && mPendingRequests.get(requestCode, null) == null && !mShowedPermissionRationale
    }

    open fun resetPermissionState(requestCode: Int) {
        mPendingRequests.remove(requestCode)
    }

    open fun resetPermissionRationaleState() {
        mShowedPermissionRationale = false
    }

    /**
     * Reserves the request code for the URI and returns false when it is already taken, for
     * example on a second capture launch before the first one returns.
     */
    private fun launchIfPossible(requestCode: Int, uri: Uri?): Boolean {
        val notSet = mPendingRequests.get(requestCode) == null

        if (notSet) {
            mPendingRequests.put(requestCode, uri)
        }

        return notSet
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Cleared first, so the handlers below may issue a new request.
        mAwaitingPermission = false

        val effectiveRequestCode = requestCode

        // Note: may not have the same permission size with request permission array but if so, the un-handled permission may be invalid.
        var permissionGrant = grantResults.isNotEmpty()

        // Know if we have all permissions to handle those that could have been requested.
        for (result in grantResults) {
            // Every result must be granted and the array must be non-empty. For example, granted
            // then denied gives false, and the empty array of a cancelled request also gives
            // false.
            permissionGrant = permissionGrant and (result == PackageManager.PERMISSION_GRANTED)
        }

        if (permissionGrant) {
            onPermissionAccepted(effectiveRequestCode, permissions)
        } else {
            // Permanent denial is reported only when every requested permission is permanently
            // denied.
            if (PermissionUtil.allPermissionsPermanentlyDenied(this, *permissions)) {
                onPermissionPermanentlyDenied(effectiveRequestCode, permissions)
            } else {
                onPermissionDenied(effectiveRequestCode, permissions)
            }
        }

        // Matches the result against the request_code of the action waiting in mPendingDetailsUri.
        val detailsRequestCode = ModuleUri.getParameter(mPendingDetailsUri, "request_code")

        // Verify if we need to perform the pending action details url if we have permission or rationale if not.
        if (detailsRequestCode != null && effectiveRequestCode == Integer.valueOf(detailsRequestCode)) {
            if (!permissionGrant) {
                // Check if this is a camera request and if so try to show settings rationale (type 5), otherwise it's the generic permission rationale.
                if (permissions.size == 1 && TextUtils.equals(permissions[0], Manifest.permission.CAMERA)) {
                    val rationaleType = if (PermissionUtil.permissionPermanentlyDenied(this, Manifest.permission.CAMERA)) {
                        5
                    } else {
                        ModuleUri.PermissionUri.getRationaleType(mPendingDetailsUri)
                    }
                    showRationaleDialog(rationaleType, mPendingDetailsUri)
                }
                // Any denial for the pending action returns here, before the picker state below is
                // reset.
                return
            }

            // Launch the original action
            if (effectiveRequestCode == CaptureActivity.CAPTURE_REQUEST_ID) {
                // Returns right after relaunching, so the picker handling and the cleanup below
                // are skipped.
                launchCapture(mPendingDetailsUri)
                return
            }
        }

        // If the pending request code is the resource picker one (10) just restart it.
        if (mResourcePickerBuilder != null) {
            // The picker is restarted only for request code 10 while a builder is held; a denial
            // shows a toast instead.
            if (effectiveRequestCode == 10) {
                if (permissionGrant) {
                    mResourcePicker.start(mResourcePickerBuilder, false)
                } else {
                    CareDroidToast.showText(this, R.string.permission_denied, CareDroidToast.Style.ALERT)
                }
            }
        }

        // Every result that gets this far clears the builder, so one request restarts the picker
        // at most once.
        mResourcePickerBuilder = null
        resetPermissionState(effectiveRequestCode)
    }

    override fun setContentView(layoutResID: Int) {
        // Inflate content view with theme.
        val theme = CareDroidTheme.from(this)
        // Every layout, including the one from getLayoutId, is inflated with the theme's inflater
        // so themed attributes resolve against the module theme.
        super.setContentView(theme.inflate(layoutResID, null))
    }

    // endregion

    class ResolveCiUriTask(
        @JvmField val mAppContext: Context,
        @JvmField val mUri: Uri,
        @JvmField val mCallback: Callback
    ): AuthenticatedAsyncTask<BaseActivity, ModuleResolver, Void, Uri>() {

        /**
         * Set on the background thread when resolution throws; onSuccess then calls onError
         * instead of onResolved.
         */
        @JvmField
        var mException: Exception? = null

        /**
         * Set from onPreResolved in onPreExecute, before run executes.
         */
        @JvmField
        var mSkipResolveCiUri = false

        interface Callback {
            /**
             * @return True, if the resolving of the ci-uri should be skipped.
             */
            fun onPreResolved(context: Context, uri: Uri): Boolean

            /**
             * Pass the resolved ci-uri.
             */
            fun onResolved(context: Context, resolvedUri: Uri)

            /**
             * Pass an exception in case of failure.
             */
            fun onError(e: Exception)
        }

        /**
         * Returns Uri.EMPTY when resolution is skipped or throws, and keeps any exception for
         * onSuccess.
         */
        override fun run(vararg params: ModuleResolver): Uri {
            val moduleResolver = params[0]
            var resultUri = Uri.EMPTY
            try {
                if (!mSkipResolveCiUri) {
                    resultUri = moduleResolver.resolveCiUri(mUri)
                }
            } catch (e: Exception) {
                mException = e
            }
            return resultUri
        }

        override fun onPreExecute() {
           // The callback's answer decides whether run calls the resolver at all.
           mSkipResolveCiUri = mCallback.onPreResolved(mAppContext, mUri)
        }

        /**
         * Failures are reported from here as well, since run catches its own exceptions and always
         * returns a URI.
         */
        override fun onSuccess(resolvedUri: Uri) {
            super.onSuccess(resolvedUri)

            if (mException == null) {
                mCallback.onResolved(mAppContext,  resolvedUri)
            } else {
                mCallback.onError(mException!!)
            }
        }
    }

    /**
     * How an edit screen ended, as handed to the host's end callbacks.
     */
    enum class EditState {
        SEND,
        ERROR,
        EDIT_OFFLINE
    }

    companion object {

        /**
         * The chained constants give 10000, 11000 and 11100 for card scanning, speech and sharing,
         * so the three request codes never collide.
         */
        const val CARD_IO_REQUEST_CODE = 10000

        const val SPEECH_REQUEST_CODE = CARD_IO_REQUEST_CODE + 1000

        const val SHARE_REQUEST_CODE = SPEECH_REQUEST_CODE + 100

        const val PLAY_SERVICES_RESOLUTION_REQUEST = 9000

        @JvmField
        val TAG: String = BaseActivity::class.java.simpleName

        // region Bottom sheet

        /**
         * Tag used by the bottom sheet fragment container.
         */
        @JvmField
        val TAG_BOTTOM_SHEET = "$TAG.bottom_sheet"

        // endregion

        // region Constants

        /**
         * Disable dual pane.
         */
        const val DISABLE_DUAL_PANE = true

        /**
         * Key used to save activity state for pending resource picker.
         */
        @JvmField
        val KEY_PICKER_BUILDER = Authorities.createStateConst(TAG, "pickerBuilder")

        /**
         * Key used to save activity state for pending requests.
         */
        @JvmField
        val KEY_PENDING_REQUESTS = Authorities.createStateConst(TAG, "pendingRequests")

        /**
         * Key used to save activity state for the pending details uri.
         */
        @JvmField
        val KEY_PENDING_DETAILS_URI = Authorities.createStateConst(TAG, "pendingResultsUri")

        /**
         * Key used to flag as showing permission request state.
         */
        @JvmField
        val KEY_AWAITING_PERMISSION = Authorities.createKeyConst(TAG, "awaitingPermission")

        /**
         * Key used to flag as showing permission rationale dialog request state.
         */
        @JvmField
        val KEY_SHOWED_PERMISSION_RATIONALE = Authorities.createKeyConst(TAG, "showedRationaleDialog")

        /**
         * Key used to flag as sub module active
         */
        @JvmField
        val KEY_SUB_MODULE_ACTIVE = Authorities.createKeyConst(TAG, "subModuleActive")

        /**
         * Key used to flag a shown error alert.
         */
        @JvmField
        val KEY_SHOWING_ERROR_ALERT = Authorities.createKeyConst(TAG, "showingErrorAlert")

        /**
         * Extra holding where the user is coming from.
         */
        @JvmField
        val EXTRA_FROM = Authorities.createExtraConst("from")

        /**
         * URI for the navigation entry related to the activity.
         */
        @JvmField
        val EXTRA_NAVIGATION_URI = Authorities.createExtraConst("uri")

        /**
         * Activity option that describes how a current activity exit.
         */
        @JvmField
        val EXTRA_RETURN_ACTIVITY_OPTIONS = Authorities.createExtraConst("return_activity_option")

        /**
         * Intent extra key containing bundle of data coming back from an activity finish.
         */
        @JvmField
        val EXTRA_ACTIVITY_RESULT_BUNDLE = Authorities.createExtraConst("resultBundle")

        // endregion

        @JvmStatic
        fun isActivityDestroyed(activity: BaseActivity?): Boolean {
            // A null activity counts as destroyed, paused and saved in these helpers.
            return activity == null || activity.isDestroyed
        }

        @JvmStatic
        fun isActivityPaused(activity: BaseActivity?): Boolean {
            return activity == null || activity.isPaused
        }

        /**
         * Utility to know if the activity is paused or will get saved state
         */
        @JvmStatic
        fun isActivitySavedInstance(activity: BaseActivity?): Boolean {
            return activity == null || activity.isSavedInstance
        }

        @JvmStatic
        fun isActivityAllowStatusLoss(activity: BaseActivity?): Boolean {
            // True when the activity is paused, its state is saved, or it is null.
            return isActivityPaused(activity) || isActivitySavedInstance(activity)
        }

        @JvmStatic
        fun commitNowSafely(activity: BaseActivity, ft: FragmentTransaction) {
            // Both activity helpers defer to the three-argument commitSafely, and the flag chooses
            // commitNow over commit.
            commitSafely(activity, ft, true)
        }

        @JvmStatic
        fun commitSafely(activity: BaseActivity, ft: FragmentTransaction) {
            commitSafely(activity, ft, false)
        }

        @JvmStatic
        fun commitNowSafely(fragment: BaseFragment, ft: FragmentTransaction) {
            // fragment.activity must be a BaseActivity; the cast fails otherwise, including when
            // the fragment is detached and its activity is null.
            commitSafely(fragment.activity as BaseActivity, ft, true)
        }

        @JvmStatic
        fun commitSafely(fragment: BaseFragment, ft: FragmentTransaction) {
            commitSafely(fragment.activity as BaseActivity, ft, false)
        }

        @JvmStatic
        fun commitSafely(activity: BaseActivity, ft: FragmentTransaction, now: Boolean) {
            // A stopped activity drops the transaction silently. A paused or saved activity uses
            // the state-loss variants, and otherwise the checked commits run.
            if (!activity.isStopped) {
                if (isActivityAllowStatusLoss(activity)) {
                    if (now) {
                        ft.commitNowAllowingStateLoss()
                    } else {
                        ft.commitAllowingStateLoss()
                    }
                } else {
                    if (now) {
                        ft.commitNow()
                    } else {
                        ft.commit()
                    }
                }
            }
        }

        @JvmStatic
        fun dismissSafely(activity: BaseActivity, dialogFragment: DialogFragment) {
            // dismissAllowingStateLoss is used while paused, when state may already be saved.
            if (activity.isPaused) {
                dialogFragment.dismissAllowingStateLoss()
            } else {
                dialogFragment.dismiss()
            }
        }

        /**
         * Signout
         */
        @JvmStatic
        fun signout(activity: BaseActivity) {
            // A visible activity opens the sign-out screen with a fade and finishes. A paused one
            // only triggers the logout service with the session controller's context.
            if (!activity.isPaused) {
                activity.startActivity(SignOutActivity.createIntent(activity, "Token invalidated"))
                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
                activity.finish()
            } else {
                UnauthenticationService.actionLogout(SessionController.getInstance().mContext)
            }
        }
    }
}
