/*
 * Lists the partner stores carried by the order in a RecyclerView and lets the user pick one,
 * which at once advances the flow. renderView builds the adapters once and refills the list from
 * the order; a tap records the store id, tracks it and calls nextPage. The next button stays
 * disabled, so this page's own ways off are tapping a store or the different-address link back.
 * onSaveOrderAsked writes the chosen id and the shown store list back into the order.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages

import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.model.PartnerStore
import com.evvinex.caredroid.careapp.model.PharmacyPartnerStoreList
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.PartnerStoreItem
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.IAdapter
import com.mikepenz.fastadapter.IItem
import com.mikepenz.fastadapter.adapters.ItemAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class PharmacyPartnerStoreSelectorFragment : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {
    @BindView(R.id.module_pharmacy_partner_store_selector_locations)
    lateinit var partnerStoreList: RecyclerView
    /**
     * Guards one-time adapter setup, and tells onTrackOfferInteractionAsked whether the lateinit
     * itemAdapter may be read yet.
     */
    private var adaptersInitialized = false
    private lateinit var itemAdapter: ItemAdapter<AbstractItem<*, *>>
    private lateinit var fastAdapter: FastAdapter<IItem<*, *>>
    private var selectedStoreId: String? = null
    private var availableStores: PharmacyPartnerStoreList = PharmacyPartnerStoreList()
    override fun getAbandonedPageValue(): String = "page-store-selector"
    override fun getAnalyticsPageName(): String = "Store selector"
    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_store_selector

    override fun renderView(order: Order) {
        initAdapter()
        // Requires the order to already hold a store list; a null list throws here.
        addStores(order.mPharmacyPartnerStores!!)
    }

    private fun initAdapter() {
        // renderView can run more than once; without this check each call would build new adapters
        // and replace the list's adapter.
        if (!adaptersInitialized) {
            itemAdapter = ItemAdapter()
            fastAdapter = FastAdapter.with(itemAdapter)
            // Every item is cast to PartnerStoreItem, which holds because addStores adds only
            // those; returning true marks the click as handled.
            fastAdapter.withOnClickListener { view: View?, adapter: IAdapter<IItem<*, *>>?, item: IItem<*, *>?, position: Int ->
                onPartnerStoreSelected((item as PartnerStoreItem).store)
                return@withOnClickListener true
            }
            partnerStoreList.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            partnerStoreList.adapter = fastAdapter
            adaptersInitialized = true
        }
    }

    override fun restoreState(savedInstanceState: Bundle) {
        selectedStoreId = savedInstanceState.getString(KEY_SELECTED_STORE_ID)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(KEY_SELECTED_STORE_ID, selectedStoreId)
        outState.putParcelable(KEY_AVAILABLE_STORES, availableStores)
    }

    override fun onPageVisible() {
        super.onPageVisible()
        // Clears any earlier pick each time the page shows, so returning here starts with no store
        // chosen and a save before a new tap writes a null id.
        selectedStoreId = null
    }

    override fun onSaveOrderAsked(order: Order) {
        super.onSaveOrderAsked(order)
        order.setPharmacyPartnerStoreId(selectedStoreId)
        order.mPharmacyPartnerStores = availableStores
    }

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Next is always disabled and right navigation locked; moving forward happens only through
        // onPartnerStoreSelected.
        return super.getFlowPageUiConfig().toBuilder()
                .nextButtonEnabled(false)
                .lockRight(true)
                .build()
    }

    @OnClick
    fun onDifferentAddressClicked() {
        trackAction("Edit address")
        // Goes back one page so the user can change the address, as the tracked action names it.
        onPreviousPageAsked()
    }

    private fun addStores(availableStores: PharmacyPartnerStoreList) {
        // Clearing first makes a re-render replace the rows rather than append; the list is also
        // kept for saving into the order and the Bundle.
        itemAdapter.clear()
        this.availableStores = availableStores
        for (store in availableStores) {
            itemAdapter.add(PartnerStoreItem(store))
        }
    }

    private fun onPartnerStoreSelected(store: PartnerStore) {
        trackAction("Store selected")
        selectedStoreId = store.id
        mFlowInteractionCallback.nextPage()
    }

    public override fun onTrackOfferInteractionAsked(page: String, action: String, properties: Analytics.Properties) {
        // Reports 0 when renderView has not run yet, since reading an uninitialized lateinit
        // adapter would throw.
        properties.customProperty("Stores presented", if (adaptersInitialized) itemAdapter.adapterItemCount else 0)
    }

    companion object {
        const val KEY_AVAILABLE_STORES = "available_stores"
        const val KEY_SELECTED_STORE_ID = "selected_store_id"
        val TAG: String = PharmacyPartnerStoreSelectorFragment::class.java.canonicalName!!
        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerStoreSelectorFragment {
            return BaseFragment.setupInstance(PharmacyPartnerStoreSelectorFragment(), uri)
        }
    }
}
