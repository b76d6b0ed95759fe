/*
 * Shows one tab of a person's shipments, past or upcoming as chosen by the subclass through
 * shipmentListType, in a RecyclerView backed by a FastAdapter. Once the person is loaded, a
 * ShipmentsListViewModel scoped to the activity is fetched or created. Its shipments LiveData
 * feeds the adapter through a diff, and its view-status LiveData drives the refresh spinner, error
 * toasts, the offline snackbar and the empty state. Swipe-to-refresh and a regained network
 * connection both call fetchNetwork. Row taps open the edit action for editable shipments, and the
 * track link opens a web view; both are sent as module URIs to the module callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import butterknife.BindDrawable
import butterknife.BindString
import butterknife.BindView
import com.evvinex.caredroid.CareDroidApplication
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.network.NetworkStatusChangeEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.shipment.Shipment
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.adapter.SimpleClickEventHook
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.ViewStateChange
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt
import com.evvinex.caredroid.careapp.ui.view.decorations.SeparatorItemDecoration
import com.evvinex.caredroid.ktx.snackbarProvider
import com.google.android.material.snackbar.Snackbar
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.commons.utils.FastAdapterDiffUtil
import com.squareup.otto.Subscribe
import com.evvinex.caredroid.ktx.activityOrThrow
import com.evvinex.caredroid.ktx.applyVisibility
import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.tacticalError
import com.evvinex.caredroid.ktx.toast

/**
 * Subclasses supply only shipmentListType, and every per-tab choice below (which list, which empty
 * text, which analytics labels) switches on it. The class also implements ModuleCallback so that
 * actions raised inside it are passed on to moduleCallback.
 */
abstract class BaseShipmentsListFragment : BaseFragment(), ModuleCallback, HeaderTabInfo.TabItem {

    /**
     * Picks which of the two lists in the view model's shipments data this fragment shows.
     */
    enum class ShipmentsListType {
        PAST,
        UPCOMING
    }

    @BindView(R.id.fragment_past_shipments_recyclerview_single_column)
    lateinit var recyclerView: RecyclerView

    @BindView(R.id.fragment_upcoming_shipments_empty_state_container)
    lateinit var emptyStateContainer: View

    @BindView(R.id.fragment_shipments_empty_state_body_textview)
    lateinit var emptyStateBody: TextView

    @BindView(R.id.fragment_shipments_cards_anchor)
    lateinit var cardsAnchor: FrameLayout

    @BindDrawable(R.drawable.deco_separator)
    lateinit var divider: Drawable

    @BindView(R.id.fragment_shipments_swipe_refresh_layout)
    lateinit var swipeRefreshLayout: SwipeRefreshLayoutExt

    @BindString(R.string.fragment_shipments_upcoming_empty_body)
    lateinit var emptyUpcomingBodyText: String

    @BindString(R.string.fragment_shipments_past_empty_body)
    lateinit var emptyPastBodyText: String

    @BindString(R.string.module_shipments_track_package)
    lateinit var trackPackage: String

    /**
     * Created by the snackbarProvider delegate and reused, so ensureInternetConnectivity shows
     * this one instance instead of building a new snackbar on each NoNetwork state.
     */
    private val networkSnackbar: Snackbar by snackbarProvider(R.string.module_shipments_error_no_internet)

    private lateinit var itemAdapter: ItemAdapter<ShipmentListItem>
    private lateinit var fastAdapter: FastAdapter<ShipmentListItem>
    /**
     * Assigned only in onSegmentPeopleLoaded, so onSwipeRefreshAsked, updateSwipeRefresh,
     * updateEmptyState and onConnectionChanged must not run before the person is loaded.
     */
    private lateinit var shipmentsViewModel: ShipmentsListViewModel
    private lateinit var shipmentItemResources: ShipmentItemResources
    /**
     * Starts as the fallback so calls always have a target; onAttach replaces it with the parent
     * fragment and setCallback can replace it again.
     */
    private var moduleCallback: ModuleCallback = ModuleCallback.Fallback.INSTANCE

    abstract val shipmentListType: ShipmentsListType

    override fun getLayoutId() = R.layout.fragment_module_shipment_list

    override fun loadModuleUriComponents() = true

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast requires this fragment to be nested in a parent fragment that implements
        // ModuleCallback.
        moduleCallback = parentFragment as ModuleCallback
    }

    // ------------------------------------------------------
    // region LifeCycle
    // ------------------------------------------------------

    override fun onModuleVisible() {
        // A page-view event is sent each time the module becomes visible, labelled with the tab
        // name from analyticsTabName.
        trackPageViewed()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Paired with the detach in onDestroyView on the same cardsAnchor view, so each created
        // view is attached once and released before it is destroyed.
        cardsWrapper.attach(cardsAnchor)
        itemAdapter = ItemAdapter()
        fastAdapter = FastAdapter.with(itemAdapter)
        // Stable ids work because updateAdapterData gives every item the shipment's localIdLong as
        // its identifier.
        fastAdapter.setHasStableIds(true)
        // Hooks are registered before the adapter is set on the RecyclerView, so they are in place
        // when the first view holders are created.
        applyAdapterListeners()
        recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        recyclerView.isNestedScrollingEnabled = false
        recyclerView.addItemDecoration(SeparatorItemDecoration())
        recyclerView.adapter = fastAdapter
        // Built once per view and shared by every ShipmentListItem created in updateAdapterData.
        shipmentItemResources = ShipmentItemResources(requireContext())
    }

    override fun onDestroyView() {
        cardsWrapper.detach(cardsAnchor)
        super.onDestroyView()
    }

    override fun onSegmentPeopleLoaded(person: Person) {
        super.onSegmentPeopleLoaded(person)
        // The provider is scoped to the activity, so the factory runs only when no
        // ShipmentsListViewModel exists there yet. Any later fragment in the same activity gets
        // that instance, built with the first person, and setApplication and registerListeners run
        // only at that creation.
        shipmentsViewModel = ViewModelProviders.of(activityOrThrow(), object : ViewModelProvider.Factory {
            override fun <VM : ViewModel> create(viewModelClazz: Class<VM>): VM {
                return ShipmentsListViewModel(person).apply {
                    setApplication(activityOrThrow().application as CareDroidApplication)
                    registerListeners()
                } as VM
            }
        }).get(ShipmentsListViewModel::class.java)
        // Each emission holds both past and upcoming lists; only the one for this tab is passed to
        // the adapter.
        shipmentsViewModel.shipmentsLiveData.observe(this, Observer {
            val shipments = when (shipmentListType) {
                ShipmentsListType.PAST -> it!!.pastShipments
                ShipmentsListType.UPCOMING -> it!!.upcomingShipments
            }
            updateAdapterData(shipments)
        })
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                onSwipeRefreshAsked()
            }
        })
        // Error shows a toast and NoNetwork may show the snackbar; for every state the spinner and
        // empty state are then recomputed from the LiveData's current value.
        shipmentsViewModel.viewStatusLiveData.observe(this, Observer<ViewStateChange> {
            when (it) {
                is ViewStateChange.Error -> toast(it.errorMessage)
                is ViewStateChange.NoNetwork -> ensureInternetConnectivity()
                else -> {}
            }
            updateSwipeRefresh()
            updateEmptyState()
        })
    }

    fun setCallback(callback: ModuleCallback?) {
        // A null callback falls back to the shared fallback instance instead of leaving the field
        // unset.
        moduleCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    /**
     * Open so subclasses can change what a pull-to-refresh does; by default it asks the view model
     * for a network fetch.
     */
    open fun onSwipeRefreshAsked() = shipmentsViewModel.fetchNetwork()

    // ------------------------------------------------------
    // region UI helpers
    // ------------------------------------------------------

    private fun applyAdapterListeners() {
        fastAdapter.withEventHook(trackPackageClickEventHook)
        fastAdapter.withEventHook(shipmentClickEventHook)
    }

    private fun updateSwipeRefresh() {
        // The spinner runs only while the status equals Fetching; any other value, including null
        // before the first emission, stops it.
        swipeRefreshLayout.isRefreshing = shipmentsViewModel.viewStatusLiveData.value == ViewStateChange.Fetching
    }

    private fun ensureInternetConnectivity() {
        // Display message if no internet is available
        if (NetworkController.getInstance().isOffline && !networkSnackbar.isShownOrQueued) {
            networkSnackbar.show()
        }
    }

    // ------------------------------------------------------
    // region Data & Adapter
    // ------------------------------------------------------

    /**
     * Update the [RecyclerView.Adapter] wrapped by this [BaseShipmentsListFragment] with the provided shipments.
     * Use the [DiffUtil] api to apply the minimal animation to display the changes happened to the shown items.
     *
     * @param newShipments Non null [List] of [Shipment] to display in the [RecyclerView]
     */
    private fun updateAdapterData(newShipments: List<Shipment>) {
        // Show/Hide the RecyclerView if data is empty or not
        recyclerView.applyVisibility(newShipments.isNotEmpty())
        // Wrap data into ShipmentListItem
        val mappedShipments = newShipments
                .map {
                    // The identifier is the shipment's localIdLong, which backs the stable ids;
                    // withIdentifier returns the item typed generically, hence the cast.
                    ShipmentListItem(it, shipmentItemResources)
                            .withIdentifier(it.localIdLong) as ShipmentListItem
                }.toList()
        // Set modified list, and let the diffCallback handle differences
        FastAdapterDiffUtil.set(itemAdapter, mappedShipments, ShipmentsDiffCallback())

    }

    /**
     * Finds the row whose shipment id equals the modified one by scanning the whole list, so with
     * duplicate ids the last match wins. For ids [7, 9, 12] and a modified id of 9, index 1 is
     * found, its item gets the new shipment and only row 1 is rebound. With no match,
     * tacticalError is reported and nothing changes.
     */
    fun renderShipmentChanges(modifiedShipment: Shipment) {
        var shipmentIndex: Int = -1
        itemAdapter.adapterItems.forEachIndexed { index, shipmentListItem ->
            if (modifiedShipment.id == shipmentListItem.shipment.id) {
                shipmentIndex = index
            }
        }
        if (shipmentIndex == -1) {
            tacticalError("Unable to find the modified shipment in the existing list")
        } else {
            itemAdapter.getAdapterItem(shipmentIndex).shipment = modifiedShipment
            itemAdapter.fastAdapter.notifyAdapterItemChanged(shipmentIndex)
        }

    }

    /**
     * Skipped while Fetching so the empty view does not change during a refresh; the next status
     * change re-evaluates it. The state comes from the view model's data, not from the adapter's
     * items. The upcoming tab counts as not empty when shipments are on hold, even with no
     * upcoming shipments.
     */
    private fun updateEmptyState() {
        if (shipmentsViewModel.viewStatusLiveData.value != ViewStateChange.Fetching) {
            when (shipmentListType) {
                ShipmentsListType.PAST -> if (!shipmentsViewModel.hasPastShipments()) showEmptyState() else hideEmptyState()
                ShipmentsListType.UPCOMING -> if (!shipmentsViewModel.hasUpcomingShipments() && !shipmentsViewModel.shipmentsOnHold()) showEmptyState() else hideEmptyState()
            }
        }
    }

    private fun hideEmptyState() {
        emptyStateContainer.hide()
    }

    /**
     * Configure and display empty state if no data is available for current shipments list
     */
    private fun showEmptyState() {
        // The body text is set on each show, since the same layout serves both tabs.
        emptyStateBody.text = when (shipmentListType) {
            ShipmentsListType.PAST -> emptyPastBodyText
            ShipmentsListType.UPCOMING -> emptyUpcomingBodyText
        }
        emptyStateContainer.show()
    }

    // ------------------------------------------------------
    // region Click management
    // ------------------------------------------------------

    private fun onShipmentDetailsRequested(shipment: Shipment) {
        // Non-editable shipments ignore the tap: no cache change, no analytics and no navigation.
        if (!shipment.editable()) {
            // Do nothing
        } else {
            ShipmentCacheController.clearStopFillRequestId(shipment.id)
            Analytics.builder()
                    .featureUsed("Edit shipment")
                    .action("Clicked")
                    .trackEvent()
            // The edit URI is built for the current uri and carries the shipment id, which must be
            // non-null here because of the non-null assertion.
            moduleCallback.onModuleActionAsked(ModuleUri.performActionEdit()
                    .forPerson(uri)
                    .on(uri)
                    .withId(shipment.id!!)
                    .build())
        }
    }

    /**
     * Forwards to moduleCallback; the track-package hook calls this method, so its web-view action
     * reaches the same callback as edit actions.
     */
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    private val trackPackageClickEventHook = object : SimpleClickEventHook<ShipmentListItem>() {
        override fun onBind(viewHolder: RecyclerView.ViewHolder): TextView? {
            // Only ShipmentListItem view holders get a click listener on their track-package view;
            // other holders return null and get none.
            return if (viewHolder is ShipmentListItem.ViewHolder) {
                viewHolder.trackPackage
            } else null
        }

        override fun onClick(item: ShipmentListItem) {
            Analytics.builder()
                    .featureUsed("Track package")
                    .source(analyticsFeatureSource())
                    .trackEvent()
            // Builds an open_bottom_sheet view action on web_view that carries the tracking URL,
            // parsed into a Uri, and the localized track-package title.
            val uri = ModuleUri.performActionView("open_bottom_sheet")
                    .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(item.shipment.trackingUrl))
                    .withStringArgument(WebViewFragment.KEY_TITLE, trackPackage)
                    .forPerson(getUri())
                    .on("web_view")
                    .build()
            onModuleActionAsked(uri)
        }
    }

    private val shipmentClickEventHook = object : SimpleClickEventHook<ShipmentListItem>() {
        override fun onBindMany(viewHolder: RecyclerView.ViewHolder): MutableList<View>? {
            return if (viewHolder is ShipmentListItem.ViewHolder) {
                // Both the edit button and the row's root view lead to onShipmentDetailsRequested,
                // so tapping anywhere on a row acts as an edit request.
                mutableListOf(viewHolder.editBtn, viewHolder.rootView)
            } else {
                null
            }
        }

        override fun onClick(item: ShipmentListItem) {
            onShipmentDetailsRequested(item.shipment)
        }
    }

    // ------------------------------------------------------
    // region Tracking
    // ------------------------------------------------------

    private fun analyticsFeatureSource() = when (shipmentListType) {
        ShipmentsListType.PAST -> "Past shipments"
        ShipmentsListType.UPCOMING -> "Upcoming shipments"
    }

    /**
     * Short tab label used as the view name in trackPageViewed; analyticsFeatureSource above gives
     * the longer source name sent with track-package events.
     */
    private fun analyticsTabName() = when (shipmentListType) {
        ShipmentsListType.PAST -> "Past"
        ShipmentsListType.UPCOMING -> "Upcoming"
    }

    private fun trackPageViewed() {
        Analytics.builder()
                .indexViewed()
                .type("Shipment")
                .view(analyticsTabName())
                .trackEvent()
    }

    // ------------------------------------------------------
    // region Network Events
    // ------------------------------------------------------

    @Subscribe
    fun onConnectionChanged(event: NetworkStatusChangeEvent) {
        // A fetch is started only when the connection is regained, not when it is lost; the view
        // model must already be set by onSegmentPeopleLoaded.
        if (event.mIsConnected) {
            shipmentsViewModel.fetchNetwork()
        }
    }
}
