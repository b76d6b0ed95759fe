/*
 * Shows a person's home screen as a tabbed container with a notification badge in the toolbar, a
 * floating contact menu over a dimming mask, and dialogs and modals driven by presenters. On the
 * first onSegmentPeopleLoaded call it adds the tabs and picks the starting tab. The restored
 * position wins, then the uri's view parameter, and failing both the result of
 * HomeTabsLogicLoader, which runs through Content's edit queue and comes back as a
 * ContentOperationEvent. Sync events from the event bus rerun that loader, and onPageChanged
 * records the shown tab, shows or hides the floating menu for the inbox and sends analytics.
 * Module actions from taps, delayed handlers and presenters all go to the parent fragment's
 * ModuleCallback, or to a fallback when there is no parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.home

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.TextUtils
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import androidx.appcompat.app.AlertDialog
import androidx.loader.app.LoaderManager
import com.evvinex.caredroid.ktx.createVectorTintedDrawable
import com.evvinex.caredroid.ktx.getFont
import butterknife.BindView
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportPresenter
import com.evvinex.caredroid.careapp.content.presenters.RemindersSupportViewState
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent
import com.evvinex.caredroid.careapp.events.sync.ProfilesSyncEvent
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.InboxConversation
import com.evvinex.caredroid.careapp.model.Notification
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao
import com.evvinex.caredroid.careapp.ui.activity.MainShellActivity
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarMenuItemClickListener
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertParameters
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertPresenter
import com.evvinex.caredroid.careapp.ui.modules.erroralert.ErrorAlertViewState
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyPresenter
import com.evvinex.caredroid.careapp.ui.modules.fulfillmentpharmacy.FulfillmentPharmacyViewState
import com.evvinex.caredroid.careapp.ui.modules.notifications.NotificationsAdapter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionPresenter
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionViewState
import com.evvinex.caredroid.careapp.ui.utils.UiUtils
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout
import com.evvinex.caredroid.careapp.utils.IntentUtils
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.evvinex.caredroid.careapp.utils.RunnableExt
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.getbase.floatingactionbutton.FloatingActionButtonExt
import com.getbase.floatingactionbutton.FloatingActionsMenu
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewState
import org.json.JSONObject
import java.util.UUID

/**
 * Implements the notification loader callbacks, the click listener for the floating menu buttons
 * and the toolbar menu listener, so this one object is passed as the listener to each of them.
 */
class HomeFragment : BaseTabsFragment(),
    ModuleCallback,
    androidx.loader.app.LoaderManager.LoaderCallbacks<LoaderResult<List<Notification>>>,
    View.OnClickListener,
    AppToolbarMenuItemClickListener {

    //region Parameters

    interface Parameters {
        companion object {

            /**
             * Key of the uri parameter that requestedTabId reads to choose the tab to open.
             */
            const val VIEW = "view"
            /**
             * requestedTabId maps each of these values to one HomeTabsProvider position; any other
             * value leaves the tab unknown.
             */
            const val VIEW_DASHBOARD = "tips"
            const val VIEW_INBOX = "inbox"
            const val VIEW_PROFILE = "profile"
        }
    }
    //endregion

    //region UI

    @BindView(R.id.module_home_mask_layout)
    internal lateinit var mMaskLayout: FrameLayout

    /**
     * Holds the floating menu attached at its bottom in onCreateView; the menu is shown only while
     * the inbox tab is current.
     */
    @BindView(R.id.module_home_tabs_quickreturn_layout)
    internal lateinit var mQuickReturnLayout: QuickReturnLayout

    @BindView(R.id.app_toolbar_module_home)
    internal lateinit var mAppToolbar: AppToolbar

    /**
     * Set in setupToolbar from the notifications menu button, and onLoadFinished writes the badge
     * count to it. This works because onCreateView runs setupToolbar before onViewCreated starts
     * the loader.
     */
    private lateinit var mNotificationIconView: AppToolbarIconView
    private lateinit var mNotificationBton: ImageButton

    private lateinit var mContactExternalFulfillmentPharmacy: FloatingActionButtonExt

    private lateinit var mContactEvviNexBtn: FloatingActionButtonExt
    private lateinit var mFloatingActionsMenu: FloatingActionsMenu

    /**
     * Created at most once per fragment in showProfileSwitcherShowcase; onBackButtonPressed hides
     * it while it is showing.
     */
    private var mShowcaseView: ShowcaseView? = null

    /**
     * At most one dialog is kept, because showInvalidReminderDialog dismisses any previous one
     * before storing a new one.
     */
    private var mInvalidReminderDialog: AlertDialog? = null

    private var mDoubleTapGestureDetector: GestureDetector? = null

    //endregion

    //region Variables

    private var mTabsLoaded: Boolean = false
    /**
     * Position of the last shown tab, set by onPageChanged and saved across recreation. It stays
     * ID_UNKNOWN_TAB until a page change happens or a saved value is restored, and only while it
     * is unknown can the result of HomeTabsLogicLoader choose the tab.
     */
    private var mLastViewedTabId: Int = 0

    private lateinit var mHomeTabsLogicLoader: HomeTabsLogicLoader
    /**
     * Built in onCreate from TAG and a random UUID, so each fragment instance has its own id.
     * onContentRestored ignores events carrying any other id, and restartHomeTabsLogicLoader uses
     * it to avoid queuing a second run.
     */
    private var mHomeTabsLogicLoaderId: Long = 0
    private val mHomeTabsProvider = HomeTabsProvider()

    /**
     * Tab asked for by the uri's view parameter, read once in onCreate; ID_UNKNOWN_TAB when the
     * parameter is absent.
     */
    private var mRequestedTabId: Int = 0

    /**
     * Set only for the pharmacy state handled in onFulfillmentPharmacyStateChanged, and read with
     * a non-null assertion by the contact-pharmacy click.
     */
    private var mFulfillmentPharmacy: FulfillmentPharmacy? = null
    /**
     * Tells if the current tab has been preselected.
     * A preselected tab will bet set {true}
     * A ui intentional selected tab will bet set {false}
     */
    private var mPreselected: Boolean = false

    // Notification loader
    private lateinit var mUnconfirmedNotificationsQuery: PreparedQuery<Notification>

    /**
     * Starts as the fallback so that a receiver exists before setCallback runs in onCreate.
     */
    private var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    //region MVVM

    private lateinit var mFulfillmentPharmacyPresenter: FulfillmentPharmacyPresenter

    private lateinit var mRemindersSupportPresenter: RemindersSupportPresenter

    private lateinit var mErrorAlertPresenter: ErrorAlertPresenter
    private lateinit var mUserTransitionPresenter: UserTransitionPresenter

    //endregion

    //endregion

    //region Properties

    private val isInboxShown: Boolean
        get() = isCurrentTab(mHomeTabsProvider.getPositionInbox())

    /**
     * Maps the uri's VIEW parameter to a tab position. For example, a view equal to VIEW_INBOX
     * gives mHomeTabsProvider.getPositionInbox(), while a missing, empty or unmatched value leaves
     * -1, which equals ID_UNKNOWN_TAB.
     */
    private val requestedTabId: Int
        get() {
            val view = ModuleUri.getParameter(uri, Parameters.VIEW)
            var tabId = -1

            if (!TextUtils.isEmpty(view)) {
                when (view) {
                    Parameters.VIEW_PROFILE -> tabId = mHomeTabsProvider.getPositionProfile()
                    Parameters.VIEW_DASHBOARD -> tabId = mHomeTabsProvider.getPositionDashboard()
                    Parameters.VIEW_INBOX -> tabId = mHomeTabsProvider.getPositionInbox()
                }
            }
            return tabId
        }

    override val containerTag: String
        get() = TABS_FRAGMENT_TAG

    override val containerLayoutId: Int
        get() = R.id.module_home_tabs_module_anchor

    override fun getLayoutId(): Int =
        R.layout.fragment_module_home

    //endregion

    //region BaseFragment callback

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    //endregion

    //region Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Tabs Logic
        mHomeTabsLogicLoaderId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString()).toLong()
        // The loader keeps the uri and content captured here and is reused by every
        // restartHomeTabsLogicLoader call.
        mHomeTabsLogicLoader = HomeTabsLogicLoader(uri, content())
        mUnconfirmedNotificationsQuery =
            NotificationsAdapter.prepareUnconfirmedQuery()
        mRequestedTabId = requestedTabId

        // A null parent fragment makes setCallback fall back to ModuleCallback.Fallback.INSTANCE.
        setCallback(parentFragment as ModuleCallback?)

        // Presenters
        mFulfillmentPharmacyPresenter = provideFulfillmentPharmacyPresenter(this)
        mRemindersSupportPresenter = provideRemindersSupportPresenter(this)
        mErrorAlertPresenter = provideErrorAlertPresenter(this)
        mUserTransitionPresenter = provideUserErrorPresenter(this)

        // Receives touches from the toolbar title listener set in setupToolbar; a double tap there
        // starts a full sync.
        mDoubleTapGestureDetector = GestureDetector(requireContext(), object : GestureDetector.SimpleOnGestureListener() {
                override fun onDoubleTap(e: MotionEvent?): Boolean {
                    UiUtils.fullSync(requireContext())
                    return super.onDoubleTap(e)
                }
            })
    }

    /**
     * Only NOTIFICATION_LOADER_ID gets a loader: an ORMLite loader over the unconfirmed
     * notifications query built in onCreate. The non-null assertion below relies on no other id
     * being requested.
     */
    override fun onCreateLoader(id: Int, args: Bundle?): androidx.loader.content.Loader<LoaderResult<List<Notification>>> {
        var loader: androidx.loader.content.Loader<LoaderResult<List<Notification>>>? = null
        if (id == NOTIFICATION_LOADER_ID) {

            loader = OrmliteLoader.createLoader(context, Notification::class.java, mUnconfirmedNotificationsQuery) as androidx.loader.content.Loader<LoaderResult<List<Notification>>>
        }

        return loader!!
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Retrieve state
        if (savedInstanceState != null) {
            // The saved value is the tab position stored by onSaveInstanceState, so a recreated
            // fragment reopens the same tab in onSegmentPeopleLoaded instead of rerunning the tab
            // logic.
            mLastViewedTabId = savedInstanceState.getInt(KEY_LAST_VIEWED_TAB_TITLE)
        } else {
            mLastViewedTabId = ID_UNKNOWN_TAB
        }

        // Attach the dynamic view to the root view
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.conversations_sticky_view)

        // Map the dynamic view to the associated variables
        mFloatingActionsMenu = mQuickReturnLayout.findQuickReturnBottomView(R.id.conversations_sticky_view_menu) as FloatingActionsMenu
        // The theme colour and the font are shared by all three menu buttons configured below.
        val primaryDarkColor = CareDroidTheme.getInstance().primaryDarkColor
        val font = requireContext().getFont(0)

        mContactExternalFulfillmentPharmacy =
            mQuickReturnLayout.findQuickReturnBottomView(R.id.conversation_sticky_view_bton_contact_external_fulfillment_pharmacy) as FloatingActionButtonExt
        val iconDrawable = requireContext().createVectorTintedDrawable(R.drawable.icon_call, R.color.colorLabelInverse)
        mContactExternalFulfillmentPharmacy.setIconDrawable(iconDrawable)
        mContactExternalFulfillmentPharmacy.setTextColor(primaryDarkColor)
        mContactExternalFulfillmentPharmacy.setTextTypeFace(font)
        mContactExternalFulfillmentPharmacy.setOnClickListener(this)

        val helpBton = mQuickReturnLayout.findQuickReturnBottomView(R.id.conversation_sticky_view_bton_help) as FloatingActionButtonExt
        helpBton.setTextColor(primaryDarkColor)
        helpBton.setTextTypeFace(font)
        helpBton.setOnClickListener(this)

        mContactEvviNexBtn =
            mQuickReturnLayout.findQuickReturnBottomView(R.id.conversation_sticky_view_bton_contact_evvinex) as FloatingActionButtonExt
        mContactEvviNexBtn.setTextColor(primaryDarkColor)
        mContactEvviNexBtn.setTextTypeFace(font)
        mContactEvviNexBtn.setOnClickListener(this)

        // Mask
        mFloatingActionsMenu.setOnFloatingActionsMenuUpdateListener(object : FloatingActionsMenu.OnFloatingActionsMenuUpdateListener {
            // Expanding the menu fades the mask in over the content, and collapsing it fades the
            // mask out.
            override fun onMenuExpanded() {
                ViewUtils.maskAnimationIn(mMaskLayout).start()
            }

            override fun onMenuCollapsed() {
                ViewUtils.maskAnimationOut(mMaskLayout).start()
            }
        })
        // Touches on the mask are consumed only when they collapse an expanded menu; otherwise
        // false is returned so the touch reaches the views underneath.
        mMaskLayout.setOnTouchListener { _, _ ->
            var isConsumed = false
            if (mFloatingActionsMenu.isExpanded) {
                mFloatingActionsMenu.collapse()
                isConsumed = true
            }
            isConsumed
        }

        // Starts hidden; onSegmentPeopleLoaded and onPageChanged show it only when the inbox tab
        // is current.
        mQuickReturnLayout.hideQuickReturnBottomView()

        // Toolbar
        setupToolbar()
        // Profile switcher showcase
        showProfileSwitcherShowcase()

        return view
    }

    override fun onDestroyView() {
        // Destroying the loader with the view pairs with initLoader in onViewCreated, so each new
        // view starts a fresh loader that feeds the new badge view.
        LoaderManager.getInstance(this).destroyLoader(NOTIFICATION_LOADER_ID)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        // Matches the mask to the menu after resuming: 0.9 alpha while the menu is expanded, fully
        // transparent otherwise.
        mMaskLayout.alpha = if (mFloatingActionsMenu.isExpanded) 0.9f else 0.0f

        // MVVM
        mRemindersSupportPresenter.checkIfUnsupported()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // MVVM bindings

        mFulfillmentPharmacyPresenter.bind(viewLifecycleOwner) { state -> onFulfillmentPharmacyStateChanged(state) }
        // Each presenter is bound to the view lifecycle owner, and its state handler updates views
        // created in onCreateView.
        mRemindersSupportPresenter.bind(viewLifecycleOwner) { state -> onRemindersSupportStateChanged(state) }
        mErrorAlertPresenter.bind(viewLifecycleOwner) { state -> onErrorAlertStateChanged(state) }
        mUserTransitionPresenter.bind(viewLifecycleOwner) { state -> onUserTransitionStatus(state) }

        // Loader
        LoaderManager.getInstance(this).initLoader(NOTIFICATION_LOADER_ID, null, this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Only the tab position is saved; mTabsLoaded and mRequestedTabId are rebuilt by the new
        // instance.
        outState.putInt(KEY_LAST_VIEWED_TAB_TITLE, mLastViewedTabId)
        super.onSaveInstanceState(outState)
    }

    //endregion

    //region APIs

    override fun onBackButtonPressed(): Boolean {
        // Each check runs even when an earlier one already consumed the press, so one back press
        // can both hide the showcase and collapse the menu.
        var isConsumed = false
        if (super.onBackButtonPressed()) {
            isConsumed = true
        }

        if (mShowcaseView != null && mShowcaseView!!.isShowing) {
            mShowcaseView!!.hide()
            isConsumed = true
        }
        // The initialization check covers a back press that arrives before onCreateView has found
        // the menu.
        if (::mFloatingActionsMenu.isInitialized && mFloatingActionsMenu.isExpanded) {
            mFloatingActionsMenu.collapse()
            isConsumed = true
        }

        return isConsumed
    }

    override fun onModuleActionAsked(uri: Uri) {
        mCallback.onModuleActionAsked(uri)
    }

    override fun onLoadFinished(loader: androidx.loader.content.Loader<LoaderResult<List<Notification>>>, result: LoaderResult<List<Notification>>) {
        // The badge shows how many unconfirmed notifications the query returned; for example,
        // three rows give a badge of 3. Results for other loader ids are ignored.
        if (loader.id == NOTIFICATION_LOADER_ID) {
            // Notifications loaded
            val notifications = result.mRaw as List<*>
            // Update UI
            mNotificationIconView.setBadge(notifications.size)
        }
    }

    override fun onLoaderReset(loader: androidx.loader.content.Loader<LoaderResult<List<Notification>>>) {
        // Do Nothing
    }

    override fun onClick(v: View) {
        when (v.id) {
            // Only a pharmacy that passes the flag check below has a configured phone uri. The
            // dialer action is sent DELAYED_ACTION milliseconds after the collapse call.
            R.id.conversation_sticky_view_bton_contact_external_fulfillment_pharmacy -> {

                mFloatingActionsMenu.collapse()

                if (mFulfillmentPharmacy!!.isHumana) {
                    val phoneNumberUri = Uri.parse(getString(R.string.module_pharmacy_partner_done_humana_phone_uri))

                    Analytics.builder()
                        .phoneCall()
                        .source("Inbox")
                        .partner("Humana")
                        .trackEvent()

                    val actionUri = ModuleUri.performActionStartActivity(IntentUtils.createDialerIntent(phoneNumberUri))
                        .forPerson(uri)
                        .on("inbox")
                        .build()

                    performDelayedAction(actionUri)

                } else {
                    throw RuntimeException("Unknown pharmacy number")
                }
            }

            R.id.conversation_sticky_view_bton_contact_evvinex -> {
                mFloatingActionsMenu.collapse()

                // Asks for an add action on the inbox of the current person, sent after the same
                // delay as the other buttons.
                val actionUri = ModuleUri.performActionAdd()
                    .forPerson(uri)
                    .on("inbox")
                    .build()

                performDelayedAction(actionUri)
            }

            R.id.conversation_sticky_view_bton_help -> {
                mFloatingActionsMenu.collapse()

                // Opens the help page in a browser 150 ms after the collapse call, through a
                // Handler on the calling thread's looper.
                Handler().postDelayed({
                    IntentUtils.launchBrowserIntent(activity, getString(R.string.inbox_conversations_help_webpage))
                }, DELAYED_ACTION.toLong())
            }
        }
    }

    override fun onMenuItemClicked(iconView: AppToolbarIconView, menuItemId: Int) {
        // Only the notifications item is handled, and it asks for the notifications bottom sheet.
        if (menuItemId == R.id.menu_home_notifications) {
            onNotificationBtonClickAsked()
        }
    }

    override fun provideAppToolbar(): AppToolbar {
        return mAppToolbar
    }

    override fun onSegmentPeopleLoaded(person: Person) {

        // Runs the setup once; later calls are ignored because mTabsLoaded is set at the end.
        if (!mTabsLoaded) {
            // Create tabs
            val tabs = mHomeTabsProvider.getHomeTabs(requireContext())
            addTabs(tabs)

            // Check if user has conversations and new message and restore previous tab
            if (isTabIdUnknown(mLastViewedTabId.toLong())) {
                // The restored position comes first, then the requested tab, then the asynchronous
                // tab logic. For example, a fresh open with view set to inbox selects the inbox at
                // once, while a fresh open without a view runs HomeTabsLogicLoader and waits for
                // onContentRestored.
                if (isTabIdUnknown(mRequestedTabId.toLong())) {
                    restartHomeTabsLogicLoader()
                } else {
                    selectTab(mRequestedTabId)
                }
            } else {
                selectTab(mLastViewedTabId)
            }

            // Checked after selection so the floating menu appears when the chosen tab is the
            // inbox.
            if (isInboxShown) {
                mQuickReturnLayout.showQuickReturnBottomView(true)
            }

            mTabsLoaded = true
        }
    }

    /**
     * Opens the notifications bottom sheet for everyone through the module callback.
     */
    fun onNotificationBtonClickAsked() {
        onModuleActionAsked(
            ModuleUri.performActionView("open_bottom_sheet")
                .forEveryone()
                .on("notifications")
                .build()
        )
    }

    //endregion

    ///region Callbacks

    @Subscribe
    fun onContentRestored(event: ContentOperationEvent?) {

        // Acts only on a successful result of this fragment's own loader run, after the tabs exist
        // and before any page change has set mLastViewedTabId. A tab the user already opened is
        // therefore never replaced.
        if (ensureView()
            && event != null && event.isSuccess
            && event.mLoaderId == mHomeTabsLogicLoaderId
            && mTabsLoaded
            && isTabIdUnknown(mLastViewedTabId.toLong())
        ) {

            var selectedTabId: Int

            // If HomeTabsLogicLoader found unread conversations, the inbox is chosen; otherwise
            // the dashboard is.
            selectedTabId = if (mHomeTabsLogicLoader.mHasNewConversation) {
                mHomeTabsProvider.getPositionInbox()
            } else {
                mHomeTabsProvider.getPositionDashboard()
            }

            // A preselected tab is spotted
            mPreselected = true

            // A requested tab is an intentional selection
            if (!isTabIdUnknown(mRequestedTabId.toLong())) {
                // A requested tab overrides the computed one and is tracked as not preselected.
                selectedTabId = mRequestedTabId
                mPreselected = false
            }

            // mPreselected is true only around this selectTab call for a computed tab;
            // trackCurrentlySelectedTab reports it as the Preselected analytics property.
            selectTab(selectedTabId)

            // An intentional selected tab is spotted
            mPreselected = false
        }
    }

    @Subscribe
    fun onSyncInboxChanged(event: InboxSyncEvent) {
        // Progress 100 with a successful result marks a finished inbox sync, which can change the
        // unread conversations the tab logic counts.
        if (ensureView()
            && event.mProgress == 100
            && CareDroidException.isSuccess(event.mResult)
        ) {

            restartHomeTabsLogicLoader()
        }
    }

    @Subscribe
    fun onSyncProfileChanged(event: ProfilesSyncEvent) {
        // Only a finished, successful sync of the person named in this fragment's uri reloads the
        // tab logic and the uri components.
        if (ensureView()
            && event.mProgress == 100
            && CareDroidException.isSuccess(event.mResult)
            && event.mBelovedId == ModuleUri.getPersonId(uri)
        ) {

            restartHomeTabsLogicLoader()
            restartUriLoader()
        }
    }

    fun onFulfillmentPharmacyStateChanged(viewState: ViewState) {
        // Resets the pharmacy button and the contact button title first, so any state other than
        // the pharmacy one leaves the button hidden and the title at its default.
        mContactExternalFulfillmentPharmacy.visibility = View.GONE
        mFulfillmentPharmacy = null

        // Cancel previous action
        toggleContactEvviNexMessage(false)

        if (viewState is FulfillmentPharmacyViewState.HumanaFulfillment) {
            val fulfillmentPharmacy = viewState.fulfillmentPharmacy

            mFulfillmentPharmacy = fulfillmentPharmacy
            // When a pharmacy is available, the contact button switches to the app-support title.
            toggleContactEvviNexMessage(true)

            val title = getString(R.string.inbox_conversations_contact_external_fulfillment_pharmacy_humana)
            mContactExternalFulfillmentPharmacy.title = title
            ViewUtils.toggleVisibility(true, mContactExternalFulfillmentPharmacy)
        }
    }

    private fun onErrorAlertStateChanged(viewState: ViewState) {
        if (viewState is ErrorAlertViewState.RenderErrorAlert) {
            // The excluded-user modal is skipped while the session controller reports a changed
            // session.
            if (!SessionController.getInstance().isSessionChanged) {
                onModuleActionAsked(ModuleUri.performActionView()
                    .modal()
                    .withParcelableArgument(ErrorAlertParameters.KEY, ErrorAlertParameters())
                    .forEveryone()
                    .on("excluded_user")
                    .build())
            }
        }
    }

    private fun onRemindersSupportStateChanged(viewState: ViewState) {
        // Unsupported reminders open the update dialog, and once all reminders are supported any
        // open dialog is dismissed; other states change nothing.
        when (viewState) {
            is RemindersSupportViewState.UnsupportedReminder -> showInvalidReminderDialog()
            is RemindersSupportViewState.AllRemindersSupported -> dismissInvalidReminderDialog()
        }
    }

    private fun onUserTransitionStatus(viewState: ViewState) {
        // A user transition state opens a modal for everyone through the module callback.
        if (viewState is UserTransitionViewState.RenderUserTransitionStatus) {
            onModuleActionAsked(
                ModuleUri.performActionView()
                    .modal()
                    .forEveryone()
                    .on("user_transition")
                    .build()
            )
        }
    }

    override fun onPageChanged(position: Int, positionOffset: Int, positionOffsetPixels: Int) {
        // Analytics, the floating menu and the stored position all follow the newly reported page.
        // Storing the position also stops onContentRestored from changing the tab later.
        trackCurrentlySelectedTab(getAnalyticsName(position))

        if (isInboxShown) {
            mQuickReturnLayout.showQuickReturnBottomView(true)
        } else {
            mQuickReturnLayout.hideQuickReturnBottomView()
        }

        mLastViewedTabId = position
    }

    //endregion

    //region Helpers

    private fun setCallback(callback: ModuleCallback?) {
        mCallback = if (callback != null) {
            callback
        } else {
            ModuleCallback.Fallback.INSTANCE
        }
    }

    private fun isTabIdUnknown(tabId: Long): Boolean {
        // Compares against ID_UNKNOWN_TAB (-1) after widening it to Long, so callers pass Int
        // positions converted with toLong().
        return tabId == ID_UNKNOWN_TAB.toLong()
    }

    private fun restartHomeTabsLogicLoader() {
        // Skips queuing while a run with this id is still in progress, so repeated sync events do
        // not start overlapping runs.
        if (!Content.get().edit().isPerforming(mHomeTabsLogicLoaderId)) {
            Content.get().edit().perform(mHomeTabsLogicLoaderId, mHomeTabsLogicLoader, null)
        }
    }

    private fun toggleContactEvviNexMessage(toggle: Boolean) {
        // true shows the app-support title, and false shows the default contact title.
        mContactEvviNexBtn.title = if (toggle) {
            getString(R.string.inbox_conversations_contact_app_support)
        } else {
            getString(R.string.inbox_conversations_contact_evvinex)
        }
    }

    private fun showProfileSwitcherShowcase() {
        // Shown at most once per fragment instance, and only when the host is MainShellActivity
        // with no pending or result uri.
        if (mShowcaseView == null && baseActivity is MainShellActivity &&
            !(baseActivity as MainShellActivity).hasPendingOrResultUri()
        ) {
            // Targets the toolbar's left button after a medium animation delay; singleShot is
            // keyed by ID_PROFILE_SWITCHER_SHOWCASE.
            val builder = ShowcaseView.Builder(activity)
                    .withCircleShape()
                    .setTarget(mAppToolbar.leftToolbarBtnRoot)
                    .setDelay(ViewUtils.getMediumAnimTime(activity))
                    .singleShot(ID_PROFILE_SWITCHER_SHOWCASE)
                    .setContentText(R.string.profile_switcher_showcase)

            mShowcaseView = builder.build()
            mShowcaseView!!.show()
        }
    }

    private fun trackCurrentlySelectedTab(trackingName: String?) {
        // A null tracking name sends nothing.
        if (trackingName != null) {
            Analytics.getInstance()
                .trackModuleViewed(
                    trackingName,
                    ModuleUri.isEveryone(uri),
                    Analytics.put("Preselected", mPreselected)
                )
        }
    }

    private fun setupToolbar() {
        // Set menu icon
        mAppToolbar.applyMenu(R.menu.toolbar_home_menu, this)
        // Catch double tap on toolbar
        mAppToolbar.titleView.setOnTouchListener {
            // Every title touch is passed to the double-tap detector, and the listener always
            // returns true, so the touch is consumed.
            _, motionEvent -> mDoubleTapGestureDetector?.onTouchEvent(motionEvent); true
        }
        // Save toggle bton ref
        mNotificationIconView = mAppToolbar.findMenuButton(R.id.menu_home_notifications)
        mNotificationBton = mNotificationIconView.imageButton
    }

    private fun dismissInvalidReminderDialog() {
        if (mInvalidReminderDialog != null) {
            mInvalidReminderDialog!!.dismiss()
            mInvalidReminderDialog = null
        }
    }

    private fun showInvalidReminderDialog() {
        // Any earlier dialog is dismissed first so only the newest one stays on screen.
        dismissInvalidReminderDialog()

        // Both button handlers add their Answer to this same JSON object before tracking the Debug
        // event.
        val json = JSONObject()

        val builder = AlertDialog.Builder(requireContext())

        builder.setTitle(R.string.dialog_unsupported_reminder_title)
        builder.setMessage(R.string.dialog_unsupported_reminder_message)
        builder.setPositiveButton(R.string.dialog_unsupported_reminder_cta_update) { dialog, which ->
            Analytics.getInstance().trackEvent("Debug", Analytics.put(json, "Answer", "Update"))

            // The update button opens the store link from PlatformUtils through the module
            // callback rather than starting the activity directly.
            val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(PlatformUtils.getGooglePlayLink(requireActivity()))
                )
            val actionUri = ModuleUri.performActionStartActivity(intent)
                    .forPerson(uri)
                    .build()
            mCallback.onModuleActionAsked(actionUri)
        }
        builder.setNegativeButton(R.string.dialog_unsupported_reminder_cta_later) { dialog, which ->
            Analytics.getInstance().trackEvent("Debug", Analytics.put(json, "Answer", "Later"))
        }
        // Not cancelable, so the dialog closes only through one of its two buttons or through
        // dismissInvalidReminderDialog.
        builder.setCancelable(false)

        mInvalidReminderDialog = builder.create()
        mInvalidReminderDialog!!.show()
    }

    private fun performDelayedAction(uri: Uri) {
        // Sends the module action DELAYED_ACTION milliseconds later on the current thread's
        // looper.
        Handler().postDelayed({ mCallback.onModuleActionAsked(uri) }, DELAYED_ACTION.toLong())
    }

    //endregion

    //region Inline classes

    inner class HomeTabsLogicLoader (
        private val mUri: Uri,
        private val mContent: Content
    ) : RunnableExt {

        /**
         * Runs first in run(), before the unread query.
         */
        private val mOnBoardingCompletionLoader: OnBoardingCompletionLoader
        /**
         * Written by run() and read by onContentRestored after Content reports that the run
         * finished; true when at least one conversation matched.
         */
        var mHasNewConversation: Boolean = false

        init {
            mOnBoardingCompletionLoader = OnBoardingCompletionLoader(activity, mUri, mContent)
        }

        /**
         * Loads onboarding progress, then fetches the person's conversations that are unread and
         * not deleted. For example, two unread conversations, one of them deleted, still set
         * mHasNewConversation to true, because one matches.
         */
        override fun run() {
            // Load onboarding progress
            mOnBoardingCompletionLoader.run()

            // get dao for inbox
            val inboxConversationDao = mContent
                .getBaseDao(InboxConversation::class.java) as InboxConversationDao

            // build query...
            // get my unread conversations
            val queryBuilder = inboxConversationDao
                .queryBuilder()

            // The column names must match the InboxConversation table; the person id comes from
            // the uri given at construction.
            val conversationUnreadQuery = queryBuilder
                .where()
                .eq("person_local_id", ModuleUri.getPersonId(mUri))
                .and()
                .eq("read", false)
                .and()
                .eq("is_deleted", false)
                .prepare()

            // query
            val conversations = inboxConversationDao.query(conversationUnreadQuery)

            // Result
            mHasNewConversation = conversations != null && conversations.size > 0
        }
    }

    companion object {

        //endregion

        /**
         * Unknown tab id
         */
        const val ID_UNKNOWN_TAB = -1

        const val ID_PROFILE_SWITCHER_SHOWCASE = "profile_switcher_showcase"

        /**
         * Milliseconds the menu actions wait after the collapse call, used by performDelayedAction
         * and by the help button.
         */
        const val DELAYED_ACTION = 150

        @JvmField
        val TAG = HomeFragment::class.java.canonicalName
        /**
         * Tag of the tabs container, built from TAG, a colon and TabsContainerFragment.TAG.
         */
        @JvmField
        val TABS_FRAGMENT_TAG = TAG + ":" + TabsContainerFragment.TAG

        /**
         * Loader id for the notification badge, derived from TAG; unlike mHomeTabsLogicLoaderId,
         * it is the same for every instance.
         */
        @JvmField
        val NOTIFICATION_LOADER_ID = Authorities.createLoaderId(TAG, "loader.notification")

        /**
         * Bundle key under which onSaveInstanceState stores the last shown tab position.
         */
        @JvmField
        val KEY_LAST_VIEWED_TAB_TITLE = Authorities.createKeyConst(TAG, "lastViewedTab")

        //region Factory

        @JvmStatic
        fun newInstance(uri: Uri): HomeFragment {
            // setupInstance attaches the uri that requestedTabId, HomeTabsLogicLoader and the
            // module actions read.
            val fragment = HomeFragment()
            return BaseFragment.setupInstance(fragment, uri)
        }

        //endregion
    }
}
