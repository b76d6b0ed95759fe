/*
 * Shows one person's medications in a RecyclerView, fed by a session list loader, and shows an
 * empty-state card with a hint on the add button when the list is empty. onCreate builds
 * everything that comes from the module URI: the query, the post-processor, the footer empty-state
 * card and four card presenters. onCreateView wires the toolbar, hint, add button, adapter and
 * swipe refresh. onViewCreated then creates a view delegate for each card and binds it to its
 * presenter, so the presenters must exist before the view is created. When a load finishes,
 * onLoadFinished switches between the list and the empty state. It also opens the first medication
 * in the viewer if that medication is active. All navigation goes through mCallback as module
 * URIs, and Otto sync events drive the refresh indicator.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications

import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.loader.content.Loader
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.utils.ModuleUtils

import butterknife.BindView

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.BaseCaredroidViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.amalia.ui.SimpleCardViewDelegate
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.loader.LoaderResult
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent
import com.evvinex.caredroid.careapp.events.sync.MedicationsSyncEvent
import com.evvinex.caredroid.careapp.events.sync.SyncEvent
import com.evvinex.caredroid.careapp.model.Medication
import com.evvinex.caredroid.careapp.model.MedicationReminder
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.State
import com.evvinex.caredroid.careapp.service.sync.SyncService
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.cards.MedicationsActiveCardEmptyState
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.adherence.progress.AdherenceProgressStatsViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalytics
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationProgressIndicationViewDelegate
import com.evvinex.caredroid.careapp.ui.cards.medicationscanstatus.MedicationScanStatusCardPresenter
import com.evvinex.caredroid.careapp.ui.cards.order.promo.OrderRefillPromoPresenter
import com.evvinex.caredroid.careapp.ui.cards.order.promo.OrderRefillViewDelegate
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbar
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarIconView
import com.evvinex.caredroid.careapp.ui.components.apptoolbar.AppToolbarMenuItemClickListener
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.ModulesProvider
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedReminder
import com.evvinex.caredroid.careapp.ui.modules.medications.pharmacysupport.PharmacySupportPresenter
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer
import com.evvinex.caredroid.careapp.ui.view.scrollable.RecyclerViewScrollableContainer
import com.evvinex.caredroid.careapp.utils.ListProcessor
import com.evvinex.caredroid.careapp.utils.ViewUtils
import com.evvinex.caredroid.pods.showcaseview.ShowcaseView
import com.getbase.floatingactionbutton.FloatingActionButton
import com.j256.ormlite.stmt.PreparedQuery
import com.squareup.otto.Subscribe
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.recyclerview.AmaliaCommonEvent

import org.json.JSONObject
import com.evvinex.caredroid.careapp.model.base.Reminder

/**
 * Module Fragment showing the medications list of a person.
 */
class MedicationsFragment : BaseProgressCollectionFragment<MedicationsAdapter.Item>(), ModuleCallback, View.OnClickListener, AppToolbarMenuItemClickListener {

    /**
     * Bound by ButterKnife during super.onCreateView, so it and the other bound views must not be
     * touched before that call returns.
     */
    @BindView(R.id.module_medication_toolbar) lateinit var mToolbar: AppToolbar

    @BindView(R.id.module_medications_fab) lateinit var mFloatingActionButton: FloatingActionButton
    @BindView(R.id.module_medication_list_swipe_refresh) lateinit var mSwipeRefreshLayout: SwipeRefreshLayoutExt
    /**
     * Gets its layout manager, decorations and scroll container in onCreateView each time the view
     * is created.
     */
    @BindView(R.id.module_medication_list) lateinit var mMedicationsList: RecyclerView
    /**
     * Host container for the footer cards of cardsWrapper; it is emptied and attached in
     * onCreateView and detached in onDestroyView.
     */
    @BindView(R.id.module_medication_no_content) lateinit var mNoContent: ViewGroup

    @BindView(R.id.module_medications_adherence_progress_card) lateinit var mAdherenceProgressCard: FrameLayout
    /**
     * Created in onCreate and bound in onViewCreated through bindForVisibility, so card events
     * also reach analytics.
     */
    lateinit var mAdherenceProgressCardPresenter: AdherenceProgressCardPresenter
    lateinit var mAdherenceProgressCardDelegate:SimpleCardViewDelegate

    @BindView(R.id.module_medications_med_scan_status_card) lateinit var mMedicationScanStatusCard: FrameLayout
    /**
     * Same life cycle as the adherence presenter: created in onCreate, bound with analytics
     * forwarding in onViewCreated.
     */
    lateinit var mMedicationScanStatusCardPresenter: MedicationScanStatusCardPresenter
    lateinit var mMedicationScanStatusCardDelegate:SimpleCardViewDelegate

    @BindView(R.id.module_medications_order_refill_promo_card) lateinit var mOrderRefillPromoCard: FrameLayout
    /**
     * Bound directly in onViewCreated, without analytics forwarding.
     */
    lateinit var mOrderRefillPromoPresenter: OrderRefillPromoPresenter
    lateinit var mOrderRefillCardDelegate:OrderRefillViewDelegate

    /**
     * Typed as a plain View; its delegate is a SimpleCardViewDelegate with no extra card view.
     */
    @BindView(R.id.module_medications_fulfillment_pharmacy_support) lateinit var mFulfillmentPharmacySupportCard: View
    lateinit var mPharmacySupportPresenter: PharmacySupportPresenter
    lateinit var mPharmacySupportDelegate:SimpleCardViewDelegate

    /**  Used to display shot to user when (s)he opens medication list for the first time.  */
    var mShowcaseView: ShowcaseView? = null

    /**
     * Starts as the fallback so that actions asked before setCallback, or with no parent fragment,
     * never hit a null callback.
     */
    var mCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    /**
     * May be null; onAddMedicationClicked then always chooses the manual form.
     */
    var mSettings: MedicationLocalSettings? = null
    /**
     * Only used to decide whether a confirmed update should trigger a sync.
     */
    var mSelectedPerson: Person? = null
    lateinit var mMedicationsAdapter: MedicationsAdapter
    /**
     * Must be built in onCreate before the loader starts, since getLoader reads it.
     */
    lateinit var mMedicationsQuery: PreparedQuery<Medication>
    /**
     * Besides post-processing loader results, it supplies mMedScannerActive, which picks between
     * form and scanner.
     */
    lateinit var mMedicationsPostProcessor: MedicationsAdapter.MedicationsPostProcessor

    lateinit var mLayoutManager: RecyclerView.LayoutManager
    /**
     * Created eagerly so getScrollableContainer works before the list exists; the RecyclerView is
     * attached in onCreateView.
     */
    val mRecyclerViewScrollableContainer = RecyclerViewScrollableContainer()

    override fun getContentType(): Int = 2

    override fun loadModuleUriComponents(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_medications
    }

    override fun getAdapter(): AdapterExt<List<MedicationsAdapter.Item>> {
        return mMedicationsAdapter
    }

    /**
     * The cast is unchecked, so a result of another element type would only fail later when items
     * are read.
     */
    override fun getCollectionFromResult(result: LoaderResult<*>): List<MedicationsAdapter.Item> {
        // Note cast to <T> cannot be checked at runtime, and should work since content is defined from loader
        return result.mPostProcessResult as List<MedicationsAdapter.Item>
    }

    override fun getLoader(id: Int, args: Bundle?): Loader<*> {
        // The post-processor's output becomes the result's mPostProcessResult, which
        // getCollectionFromResult hands to the adapter.
        return Content.get().getBaseDao(Medication::class.java).getSessionListLoader(activity, mMedicationsQuery, true, mMedicationsPostProcessor)
    }

    override fun getLoaderId(): Int {
        return MEDICATIONS_LOADER_ID
    }

    override fun getScrollableContainer(): BaseScrollableContainer<*, *> {
        return mRecyclerViewScrollableContainer
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The person id parsed from the module URI tells the base class which person's collection
        // load to wait for.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(uri))
    }

    override fun onBackButtonPressed(): Boolean {
        // Hide showcase view first if it is displayed
        if (mShowcaseView != null && mShowcaseView!!.hide()) {
            return true
        }
        return super.onBackButtonPressed()
    }

    override fun onClick(view: View) {
        if (view.id == R.id.list_item_medication_root) {
            // Medication rows store their ExpandedReminder under the list_item_value tag; a row
            // with no tag or no parent is ignored.
            val value : ExpandedReminder<*>? = (view.getTag(R.id.list_item_value)) as ExpandedReminder<*>?
            if (value != null && value.mParent != null) {
                // The parent is cast to Medication, so only medication reminders are expected on
                // these rows.
                val medication = value.mParent!! as Medication
                // Open the medication viewer
                mCallback.onModuleActionAsked(
                    ModuleUri.performActionViewer().forPerson(uri)
                        .on("medications").withId(medication.localId).build())
            }
        } else if (view.id == R.id.list_item_medication_header_link) {
            // Header links store a Uri under the same tag key; this local shadows the fragment's
            // uri, hence this.uri below for the person.
            val uri = view.getTag(R.id.list_item_value) as Uri?
            if (uri != null) {
                // Open the content intent uri
                mCallback.onModuleActionAsked(ModuleUri.performActionCiUri(uri.toString()).forPerson(this.uri).build())
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The empty-state card is registered at footer position 0 but only placed on screen by
        // displayContent(false).
        cardsWrapper.add(CardsWrapper.Builder.create()
            .inFooter()
            .atPosition(CARD_EMPTY_STATE_POSITION)
            .withFragment(MedicationsActiveCardEmptyState.newInstance(uri)))
        // A null module setting stays null here; a non-null value must be a
        // MedicationLocalSettings.
        mSettings = ModulesProvider.getInstance().get("medications").getModuleSettings() as MedicationLocalSettings?
        mMedicationsQuery = MedicationsAdapter.buildMedicationsQuery(content(), uri)
        // Gets the person id and a provider that drops deleted reminders, so the list only shows
        // live reminders.
        mMedicationsPostProcessor =
            MedicationsAdapter.MedicationsPostProcessor(
                activity,
                ModuleUri.getPersonId(uri),
                ExpandedMedicationReminderProvider()
            )
        // With no parent fragment, setCallback falls back to ModuleCallback.Fallback.INSTANCE.
        setCallback(this.parentFragment as ModuleCallback?)
        // The presenters are created here, before any view exists, because onViewCreated binds
        // them straight away.
        mPharmacySupportPresenter = providePharmacySupportPresenter()
        mAdherenceProgressCardPresenter = provideAdherenceProgressCardPresenter()
        mMedicationScanStatusCardPresenter = provideMedicationScanStatusCardPresenter()
        mOrderRefillPromoPresenter = provideOrderRefillPromoPresenter()

    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        mToolbar.applyMenu(R.menu.toolbar_medication, this)
        // The %d in the prefix is filled with the person id, so the one-shot hint on the add
        // button is tracked per person.
        mShowcaseView = ShowcaseView.Builder(activity)
            .setTarget(mFloatingActionButton)
            .setDelay(ViewUtils.getMediumAnimTime(activity))
            .singleShot(String.format(SHOWCASE_SINGLE_SHOT_ID_PREFIX, ModuleUri.getPersonId(uri)))
             .setContentText(R.string.module_medication_list_showcase).build()
        // A tap both opens the add flow and dismisses the hint if it is showing.
        mFloatingActionButton.setOnClickListener{onAddMedicationClicked(); mShowcaseView?.hide()}
        mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // Receives this fragment, whose onClick handles taps on medication rows and header links.
        mMedicationsAdapter = MedicationsAdapter(requireContext(), uri, mLayoutManager, this)
        mMedicationsList.layoutManager = mLayoutManager
        // The adapter supplies its own item decorations; they are added to each newly created
        // RecyclerView.
        for (itemDecoration in mMedicationsAdapter.itemDecorations) {
            mMedicationsList.addItemDecoration(itemDecoration)
        }
        mRecyclerViewScrollableContainer.setScrollableView(mMedicationsList)
        // Starts from the global sync state, since sync events sent before this view existed were
        // not received here.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing())
        mSwipeRefreshLayout.setSwipeableChildren(*intArrayOf(R.id.module_medications_nested_scrollview_root))
        // A pull to refresh starts a sync; onSyncChanged later turns the indicator off.
        mSwipeRefreshLayout.setOnRefreshListener(this::sync)
        // Cleared before attaching so the cards are not added twice; onDestroyView detaches from
        // the same container.
        mNoContent.removeAllViews()
        cardsWrapper.attach(mNoContent)
        // Counts one view of the list each time the view is created, not each time data loads.
        Analytics.getInstance().incrementProperty("Medication list viewed", 1.0)
        // Analytics - show notification
        Analytics.getInstance().showNotification(activity)
        return view
    }

    override fun onDestroyView() {
        cardsWrapper.detach(mNoContent)
        super.onDestroyView()
    }

    /**
     * mCollectionCount is read after super.onLoadFinished has handled the new result, so the
     * branch reflects the new data.
     */
    override fun onLoadFinished(baseContent: Loader<LoaderResult<*>>, result: LoaderResult<*>) {
        super.onLoadFinished(baseContent, result)
        if (mCollectionCount != 0) {
            displayContent(true)
            var label : String? = "Medications inactive"
            // Only the first MedicationItem is checked. For example, with items [header, active
            // med 7], viewer 7 opens and the label is "Medications". If that first medication is
            // inactive, or there is none, the label stays "Medications inactive".
            for (item in mMedicationsAdapter.items) {
                if (item is MedicationsAdapter.MedicationItem) {
                    val medication = item.mMedicationExpandedReminder.mParent as Medication
                    if (medication.isActive) {
                        // Asks the callback to open the default viewer for the first medication
                        // whenever it is active.
                        onModuleActionAsked(ModuleUtils.makeDefaultViewerUri(uri, medication.localId))
                        label = "Medications"
                    }
                    break
                }
            }
            // Track index event Medications
            trackMedicationIndexViewed(label!!)
        } else {
            displayContent(false)
            // An empty list shows the add-button hint, which singleShot limits to once per person.
            mShowcaseView?.show()
            // Track index event Zero State Static
            trackMedicationIndexViewed("Zero state static")
        }
    }

    override fun onMenuItemClicked(view: AppToolbarIconView, menuItemId: Int) {
        // Only the share item is handled; other menu ids are ignored.
        if (menuItemId == R.id.menu_medication_share) {
            // Delegate to medications share previews module
            mCallback.onModuleActionAsked(ModuleUri.performActionView().modal().forPerson(uri)
                .on("medications_share_previews").build())
        }
    }

    /**
     * Forwarding lets this fragment act as the ModuleCallback of its children while still routing
     * to the parent.
     */
    override fun onModuleActionAsked(moduleUri: Uri?) {
        mCallback.onModuleActionAsked(moduleUri)
    }

    override fun onSegmentPeopleLoaded(currentSelectedPerson: Person?) {
        mSelectedPerson = currentSelectedPerson
    }

    @Subscribe
    override fun onSyncChanged(syncEvent: SyncEvent) {
        // On success, progress 0 turns the indicator on and 100 turns it off; values in between
        // leave it as is. Failure or a gone entity always turns it off.
        if (syncEvent.isSuccess && !syncEvent.mIsEntityGone) {
            // Handle visibility of swipe refresh layout
            if (syncEvent.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true)
            } else if (syncEvent.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false)
            }
        } else {
            // Cancel refresh in any case of failure
            mSwipeRefreshLayout.setRefreshing(false)
        }
    }

    @Subscribe
    fun onSyncMedicationsChanged(syncEvent: MedicationsSyncEvent) {
        // Forwards medication-specific sync results to the base class's collection handling.
        onSyncCollectionChange(syncEvent.mLocalId, syncEvent.mResult, syncEvent.mProgress)
    }

    @Subscribe
    fun onTapConfirmOperationEvent(contentOperationEvent: ContentOperationEvent?) {
        // Only successful operations whose loader id equals MEDICATION_CONFIRM_UPDATE_ID (compared
        // as Long) count; null events are ignored.
        if (contentOperationEvent != null && contentOperationEvent.isSuccess && contentOperationEvent.mLoaderId == MedicationUtils.MEDICATION_CONFIRM_UPDATE_ID.toLong()) {
            // Sync after a confirmed update when a person is selected
            if (mSelectedPerson != null) {
                sync()
            }
        }
    }

    /**
     * Each of the four cards gets a delegate, and safe casts attach the card wrapper, module
     * callback, URI and back-press interception only where the delegate implements them. Adherence
     * and scan status are bound through bindForVisibility; pharmacy support and order refill are
     * bound directly.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        //--------------------
        // Fulfillment- Pharmacy
        //--------------------

        var pharmacySupportDelegate: BaseViewDelegate = SimpleCardViewDelegate(
            viewLifecycleOwner,
            mFulfillmentPharmacySupportCard,
            null
        )

        (pharmacySupportDelegate as? AmaliaCardComponents)
            ?.setCardWrapperComponent(findCardWrapperComponent())

        (pharmacySupportDelegate as? AmaliaModuleCallback)?.let {
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
        }

        (pharmacySupportDelegate as? AmaliaBackPressInterceptor)?.let {
            // Registers the delegate so back presses can first be offered to the card.
            backPressInterceptorsCache.add(it)
        }

        // This cast succeeds because the delegate was built as a SimpleCardViewDelegate just
        // above.
        mPharmacySupportDelegate = pharmacySupportDelegate  as SimpleCardViewDelegate
        mPharmacySupportPresenter.bind(mPharmacySupportDelegate)

        //--------------------
        // Adherence
        //--------------------
        val adherenceProgressCardDelegate = AdherenceProgressStatsViewDelegate(
            viewLifecycleOwner,
            mAdherenceProgressCard
        )

        (adherenceProgressCardDelegate as? AmaliaCardComponents)
            ?.setCardWrapperComponent(findCardWrapperComponent())

        (adherenceProgressCardDelegate as? AmaliaModuleCallback)?.let {
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
        }

        (adherenceProgressCardDelegate as? AmaliaBackPressInterceptor)?.let {
            backPressInterceptorsCache.add(it)
        }

        mAdherenceProgressCardDelegate = adherenceProgressCardDelegate
        // Routed through bindForVisibility so card actions and appearances are reported to
        // analytics.
        bindForVisibility(mAdherenceProgressCardPresenter, mAdherenceProgressCardDelegate)

        //--------------------
        // Medication Scanner Info
        //--------------------
        val medicationScannerDelegate = MedicationProgressIndicationViewDelegate(
            viewLifecycleOwner,
            mMedicationScanStatusCard
        )
        (medicationScannerDelegate as? AmaliaCardComponents)
            ?.setCardWrapperComponent(findCardWrapperComponent())

        (medicationScannerDelegate as? AmaliaModuleCallback)?.let {
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
        }

        (medicationScannerDelegate as? AmaliaBackPressInterceptor)?.let {
            backPressInterceptorsCache.add(it)
        }

        mMedicationScanStatusCardDelegate = medicationScannerDelegate
        bindForVisibility(mMedicationScanStatusCardPresenter, mMedicationScanStatusCardDelegate)

        //--------------------
        // Order Promo
        //--------------------
        val orderRefillViewDelegate = OrderRefillViewDelegate(
            viewLifecycleOwner,
            mOrderRefillPromoCard
        )

        (orderRefillViewDelegate as? AmaliaCardComponents)
            ?.setCardWrapperComponent(findCardWrapperComponent())

        (orderRefillViewDelegate as? AmaliaModuleCallback)?.let {
            it.moduleCallback = findClosestModuleCallback()
            it.uri = findUri()
        }

        (orderRefillViewDelegate as? AmaliaBackPressInterceptor)?.let {
            backPressInterceptorsCache.add(it)
        }

        mOrderRefillCardDelegate = orderRefillViewDelegate
        // Bound without event forwarding, so this card's events are not tracked by trackCardEvent.
        mOrderRefillPromoPresenter.bind(mOrderRefillCardDelegate)

    }

    override fun provideAppToolbar() : AppToolbar{
        return mToolbar
    }

    fun setCallback(callback: ModuleCallback?) {
        // A null argument restores the fallback, so mCallback is never null.
        mCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    /**
     * Display content view (list or no content view)
     *
     * @param hasContent [boolean] Has content to display or not
     */
    private fun displayContent(hasContent: Boolean) {
        // Exactly one of the list or the no-content container is visible; the empty-state card is
        // attached only in the empty case.
        if (hasContent) {
            //Hide Active Card Zero State
            cardsWrapper.detachFromView(MedicationsActiveCardEmptyState.TAG)
            mNoContent.visibility = View.GONE
            mSwipeRefreshLayout.visibility = View.VISIBLE
        } else {
            mSwipeRefreshLayout.visibility = View.GONE
            mNoContent.visibility = View.VISIBLE
            //Attach Active Card Zero State
            cardsWrapper.attachToView(MedicationsActiveCardEmptyState.TAG)
        }
    }

    /** Called when the add button is tapped, opens either the form or the scanner.  */
    private fun onAddMedicationClicked() {
        // The manual form is used when settings are missing, manual typing is preferred, or the
        // scanner is inactive; otherwise the scanner opens. The source is the URI's source, or
        // "Medication" when it is null or empty.
        if (mSettings == null || mSettings!!.isTypeItManually || !mMedicationsPostProcessor.mMedScannerActive) {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Form")
            mCallback.onModuleActionAsked(
                ModuleUri.performActionAdd().withSource(if (TextUtils.isEmpty(ModuleUri.getSource(uri))) "Medication" else ModuleUri.getSource(uri)!!).forPerson(uri).on("medications").build())
        } else {
            Analytics.getInstance().trackItemInitialized("Medication", "Plus Button", "Medications", "Camera")
            // Use scanner to add the medication
            mCallback.onModuleActionAsked(
                ModuleUri.performActionScanMedication().withSource(if (TextUtils.isEmpty(ModuleUri.getSource(uri))) "Medication" else ModuleUri.getSource(uri)!!).forPerson(uri).on("medications").build()
            )
        }
    }

    /**
     * Track index event depending on view context
     *
     * @param view View in which index is tracked
     */
    private fun trackMedicationIndexViewed(view: String) {
        // Sends a single "View" key with the given label, plus whether the URI targets everyone.
        val data = JSONObject()
        Analytics.put(data, "View", view)
        //Track event module index viewed
        Analytics.getInstance().trackModuleViewed("Medication", ModuleUri.isEveryone(uri), data)
    }

    /**
     * Returns the medication's reminders except those whose pending edition operation is DELETED.
     */
    class ExpandedMedicationReminderProvider : ExpandedReminder.ReminderProvider<Medication> {
        override fun getReminders(parent: Medication): List<Reminder> {
            val parentMedication = parent as Medication
            val processor = ListProcessor.on(parentMedication.reminders)
            processor.filter(ListProcessor.ListFilter<MedicationReminder> { item ->
                item.edition.operation !== State.Operation.DELETED
            })
            return processor.asList()
        }
    }

    companion object {

        /**
         * Footer slot for the empty-state card registered in onCreate.
         */
        const val CARD_EMPTY_STATE_POSITION = 0

        @JvmField
        val TAG = MedicationsFragment::class.java.canonicalName

        @JvmField
        val SHOWCASE_SINGLE_SHOT_ID_PREFIX = Authorities.createTokenConst(TAG, "showcasePlusButton.%d")

        /**
         * Derived from TAG and returned by getLoaderId for the medications loader.
         */
        @JvmField
        val MEDICATIONS_LOADER_ID = Authorities.createLoaderId(TAG, "medications.loader.id")

        @JvmStatic
        fun newInstance(uri: Uri): MedicationsFragment {
            // The module URI passed here is the source of every person id, source and query used
            // in this fragment.
            return BaseFragment.setupInstance(MedicationsFragment(), uri)
        }

        @JvmStatic
        fun trackCardEvent(presenter: BaseCareDroidPresenter, event: ViewEvent) {
            if (event is CardViewItemEvent) {
                (presenter as CardConfigAnalytics).onCardConfigAction(0, event)
            }
            if (event is AmaliaCommonEvent.NewVisibleItemsDetected) {
                for(item in event.visibleItems){
                    if (item is CardConfig) {
                        (presenter as CardConfigAnalytics).onCardConfigDidAppear(0, item as CardConfig)
                    }
                }
            }
        }

    }

    private fun bindForVisibility(presenter: BaseCareDroidPresenter, delegate:BaseCaredroidViewDelegate){
        // Forwarding is set up before bind, so events the delegate emits once bound already reach
        // trackCardEvent.
        delegate.propagateEventsTo { event -> trackCardEvent(presenter, event) }
        presenter.bind(delegate)
    }
}
