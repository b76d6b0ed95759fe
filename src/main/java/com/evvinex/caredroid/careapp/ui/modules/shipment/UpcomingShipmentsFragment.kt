/*
 * Shows the upcoming shipments list with a patient-on-hold card in its header, and updates the
 * list when shipments are edited. BaseShipmentsListFragment provides the list, and the UPCOMING
 * type selects which one. This fragment adds the header card in onCreate. Once the view exists, it
 * passes each non-null shipment from the modifier view model to renderShipmentChanges.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.lifecycle.Observer

import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.persistentViewModelProvider
import com.evvinex.caredroid.careapp.utils.ViewUtils

class UpcomingShipmentsFragment : BaseShipmentsListFragment() {

    companion object {

        val TAG = UpcomingShipmentsFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): UpcomingShipmentsFragment {
            return BaseFragment.setupInstance(UpcomingShipmentsFragment(),
                    uri)
        }
    }

    /**
     * Created through persistentViewModelProvider from this factory lambda; destroyed in
     * onDestroyView.
     */
    private val shipmentModifierViewModel by persistentViewModelProvider { ShipmentModifierViewModel() }

    override val shipmentListType: ShipmentsListType get() {
        return ShipmentsListType.UPCOMING
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val patientOnHoldCardFragmentFragment = PatientOnHoldCardFragment.newInstance(uri)
        // Header card at CARD_PATIENT_ON_HOLD_POSITION (0), animated over the platform's long
        // animation time. Adding it in onCreate registers it before the view is built.
        cardsWrapper.add(CardsWrapper.Builder.createWithAnimation(ViewUtils.getLongAnimTime(context).toLong()).inHeader().atPosition(CARD_PATIENT_ON_HOLD_POSITION).withFragment(patientOnHoldCardFragmentFragment))
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Runs after super, so the view model is torn down each time the view goes.
        shipmentModifierViewModel.destroy()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner removes the observer when the view is destroyed, so a
        // recreated view adds no duplicates. Null emissions are skipped.
        shipmentModifierViewModel.shipmentLiveData.observe(viewLifecycleOwner, Observer { updatedShipment ->
            updatedShipment?.let { renderShipmentChanges(it) }
        })
    }
}
