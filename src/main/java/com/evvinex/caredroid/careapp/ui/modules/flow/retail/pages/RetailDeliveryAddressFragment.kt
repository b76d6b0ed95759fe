/*
 * Adds first name, last name and phone fields to the shared self-service delivery address page for
 * the retail flow. The base fragment runs the page and calls the overrides below. Through them
 * this subclass shows the extra fields only on the address entry page, prefills them from address
 * candidates, and validates them. It also adds them to the built address and the saved order, and
 * reports blank fields to analytics. Before moving to the next page, it asks the order flow
 * callback to update the order info from this fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.retail.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import butterknife.BindView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Order
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.SelfServiceDeliveryAddressFragment
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.evvinex.caredroid.careapp.utils.ViewUtils

import org.json.JSONArray

class RetailDeliveryAddressFragment : SelfServiceDeliveryAddressFragment() {
    companion object {
        val TAG = RetailDeliveryAddressFragment::class.java.canonicalName!!

        /**
         * Allocates a new instance of [RetailDeliveryAddressFragment] set up with the given uri
         * @param uri The intent uri
         * @return A newly allocated fragment
         */
        @JvmStatic
        fun newInstance(uri: Uri): RetailDeliveryAddressFragment {
            // The base class helper sets up the new fragment with the uri, and its result is
            // returned as this subclass type.
            return SelfServiceDeliveryAddressFragment.setupInstance(RetailDeliveryAddressFragment(), uri)
        }
    }

    //region View variables
    @BindView(R.id.retail_delivery_address_phone_number_container) lateinit var mPhoneNumberContainer: LinearLayout
    @BindView(R.id.retail_delivery_address_phone_number) lateinit var mPhoneNumber: TextInputLayoutExt
    @BindView(R.id.retail_delivery_address_first_name_last_name) lateinit var mNameContainer: LinearLayout
    @BindView(R.id.retail_delivery_address_first_name) lateinit var mFirstName: TextInputLayoutExt
    @BindView(R.id.retail_delivery_address_last_name) lateinit var mLastName: TextInputLayoutExt
    //endregion

    //region Lifecycle
    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // This runs after the base view setup. The name and phone rows are visible only while the
        // page is in address entry mode.
        ViewUtils.toggleVisibility(isAddressEntryPage(), mNameContainer, mPhoneNumberContainer)
        mTitle.setText(R.string.module_retail_delivery_address_title)
    }
    //endregion

    //region Analytics delegate methods
    override fun getAnalyticsPageName(): String {
        // View states 0 and 2 are the shipping form, any other state is the address verification
        val pageName = if (mViewState != 0 && mViewState != 2) {
            "Address verification"
        } else {
            "Shipping"
        }
        // For example, mViewState 1 reports "Address verification", while 0 or 2 reports
        // "Shipping".
        return pageName
    }
    //endregion

    //region SelfServiceDeliveryAddressFragment overrides
    override fun refreshAddressView(vararg addressCandidates: PharmacyFlowAddress) {
        super.refreshAddressView(*addressCandidates)
        // Each candidate fills only the fields that are still empty. User input is kept, and the
        // earliest candidate with a value for a field supplies it.
        for (addressCandidate in addressCandidates) {
            setFieldIfEmpty(mFirstName, addressCandidate.firstName)
            setFieldIfEmpty(mLastName, addressCandidate.lastName)
            setFieldIfEmpty(mPhoneNumber, addressCandidate.phone)
        }
    }

    override fun updatePageView(isAddressEntry: Boolean, isStateRestorationPass: Boolean) {
        super.updatePageView(isAddressEntry, isStateRestorationPass)
        // This keeps the name and phone rows in step with the page mode on every page update,
        // including a state restoration pass.
        ViewUtils.toggleVisibility(isAddressEntry, mNameContainer, mPhoneNumberContainer)
    }

    /**
     * Checks run in form order: first name, last name, the base address fields, then phone. Each
     * failure adds its label to analyticsFields and marks the field with markFirstInvalidField. A
     * bad phone number also records its trimmed length.
     */
    override fun onValidateFieldsAsked(analyticsFields: MutableList<String>, analyticsProperties: MutableMap<String, Any>) {
        if (!mFirstName.ensureNotEmptyWithHintAsError()) {
            analyticsFields.add("First name")
            markFirstInvalidField(mFirstName)
        }
        if (!mLastName.ensureNotEmptyWithHintAsError()) {
            analyticsFields.add("Last name")
            markFirstInvalidField(mLastName)
        }
        super.onValidateFieldsAsked(analyticsFields, analyticsProperties)
        if (!mPhoneNumber.ensureValidPhoneNumber(R.string.module_self_service_validation_phone_number)) {
            analyticsFields.add("Phone number")
            analyticsProperties.put("Phone number length", mPhoneNumber.trimmedLength)
            markFirstInvalidField(mPhoneNumber)
        }
    }

    override fun isFormComplete(address: PharmacyFlowAddress): Boolean {
        // The form counts as complete only when the address has both its full address and name and
        // the phone field holds a valid number.
        return address.hasFullAddressAndName() && mPhoneNumber.isValidPhoneNumber()
    }

    override fun buildPharmacyFlowAddress(): PharmacyFlowAddress {
        // This starts from the address built by the base class and layers the trimmed name and
        // phone onto a copy of it.
        val builder = super.buildPharmacyFlowAddress().buildUpon()
        return builder
                .firstName(mFirstName.trimmedText)
                .lastName(mLastName.trimmedText)
                .phone(mPhoneNumber.trimmedText)
                .build()
    }

    override fun onSaveOrderAsked(order: Order) {
        super.onSaveOrderAsked(order)
        // If ensureView fails, the order keeps its earlier name and phone values.
        if (ensureView()) {
            order.mFirstName = mFirstName.trimmedText
            order.mLastName = mLastName.trimmedText
            order.mDeliveryPhoneNumber = mPhoneNumber.trimmedText
        }
    }

    override fun navigateToNextPage() {
        // Order info is updated before the base navigation runs.
        mOrderFlowCallback.updateOrderInfo(this)
        super.navigateToNextPage()
    }

    override fun onTrackOfferInteractionAsked(page: String, action: String, properties: Analytics.Properties) {
        super.onTrackOfferInteractionAsked(page, action, properties)
        if (ensureView()) {
            // Labels of empty fields are gathered in form order and sent as a JSON array. For
            // example, an empty city and phone give ["City","Phone number"].
            val blankFields = mutableListOf<String>()
            if (mAddressLine1Container.isEmpty()) {
                blankFields.add("Address line 1")
            }
            if (mCityContainer.isEmpty()) {
                blankFields.add("City")
            }
            if (mStateContainer.isEmpty()) {
                blankFields.add("State")
            }
            if (mZipcodeContainer.isEmpty()) {
                blankFields.add("Zip")
            }
            if (mFirstName.isEmpty) {
                blankFields.add("First name")
            }
            if (mLastName.isEmpty) {
                blankFields.add("Last name")
            }
            if (mPhoneNumber.isEmpty) {
                blankFields.add("Phone number")
            }
            properties.blankFields(JSONArray(blankFields))
        }
    }
    //endregion
}
