/*
 * Holds the shipment being edited in a persistent view model, exposed as observable live data.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import androidx.lifecycle.MutableLiveData

import com.evvinex.caredroid.careapp.model.shipment.Shipment
import com.evvinex.caredroid.careapp.ui.common.viewmodel.PersistentViewModel

class ShipmentModifierViewModel : PersistentViewModel() {
    val shipmentLiveData = MutableLiveData<Shipment>()
}
