/*
 * Copies an address entered in the pharmacy flow onto the current person's customer detail as its
 * shipping address, then stores that detail as a draft through the syncable DAO.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.deliveryaddress

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.CustomerDetail
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.model.ShippingAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress

class SelfServiceDeliveryAddressPresenter : BasePersonCareDroidPresenter() {

    /**
     * Left empty; saveShipmentAddress reads currentPerson each time it is called.
     */
    override fun onPersonInitialized(person: Person) {
    }

    fun saveShipmentAddress(pharmacyAddress: PharmacyFlowAddress, isValidated : Boolean){
        var customerDetail = currentPerson.customerDetail
        // With no existing detail, one is built from the person's id and localId, so there is
        // always a detail to fill and save.
        if(customerDetail == null){
            customerDetail = CustomerDetail(currentPerson.id, currentPerson.localId)
        }
        // Guarantees the apply block below runs instead of being skipped by the safe call.
        if(customerDetail.shippingAddress == null) {
            customerDetail.shippingAddress = ShippingAddress()
        }
        customerDetail.shippingAddress?.apply {
            addressLine1 = pharmacyAddress.addressLine1
            addressLine2 = pharmacyAddress.addressLine2
            city = pharmacyAddress.city
            state = pharmacyAddress.state
            postalCode = pharmacyAddress.zipcode
            phoneNumber = pharmacyAddress.phone
            // Only validated addresses get "auto"; any other call marks them "unverified".
            verified = if(isValidated) "auto" else "unverified"
        }
        customerDetail.setIsDraft(true)
        Content.get().getSyncableDao(CustomerDetail::class.java, true).createOrUpdate(customerDetail)
    }
}
