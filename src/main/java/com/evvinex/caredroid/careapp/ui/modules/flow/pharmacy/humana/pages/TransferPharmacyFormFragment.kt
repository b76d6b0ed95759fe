/*
 * A pharmacy-transfer flow page that collects a name and phone number. The header text and banner
 * come from the flow configuration, and the fields are prefilled from the current person's
 * contact. Submission starts from the button or the keyboard's Go action on the phone field. Both
 * fields are validated, and then either the flow callback submits the request or an invalid-form
 * event is tracked. When the flow builds the request, populateTransferRequest copies the trimmed
 * field text into it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.pages

import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana.TransferPharmacyRequest
import com.evvinex.caredroid.careapp.ui.view.TextInputLayoutExt
import com.squareup.picasso.Picasso

import org.json.JSONArray

class TransferPharmacyFormFragment : BaseTransferPharmacyFlowPageFragment() {

    companion object {

        /**
         * The `!!` cannot fail here, because a named top-level class always has a canonical name.
         */
        val TAG: String = TransferPharmacyFormFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): TransferPharmacyFormFragment {
            return BaseFragment.setupInstance(TransferPharmacyFormFragment(), uri)
        }

    }

    @BindView(R.id.module_transfer_pharmacy_flow_form_banner) lateinit var banner: ImageView
    @BindView(R.id.module_transfer_pharmacy_flow_form_title) lateinit var title: TextView
    @BindView(R.id.module_transfer_pharmacy_flow_form_subheading) lateinit var subHeading: TextView
    @BindView(R.id.module_transfer_pharmacy_flow_form_name) lateinit var fullName: TextInputLayoutExt
    @BindView(R.id.module_transfer_pharmacy_flow_form_phone_number) lateinit var phoneNumber: TextInputLayoutExt
    @BindView(R.id.module_transfer_pharmacy_flow_form_submit) lateinit var submitBtn: Button

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_transfer_pharmacy_flow_form
    }

    override fun observeCurrentPerson(): Boolean {
        return true
    }

    override fun analyticsPageName(): String {
        return "Form"
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The `!!` throws if the phone layout holds no EditText, even though the extension itself
        // accepts null.
        phoneNumber.editText!!.applyActionGoListener()
        submitBtn.setOnClickListener { onSubmitClicked() }
    }

    /**
     * Locks both swipe directions and hides the shared bottom buttons, so submitBtn and the Go
     * action are what move this page forward.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true)
                .lockRight(true)
                .hideBottomButtons(true)
                .build()
    }

    /**
     * Copies trimmed text as it stands, without validation, so callers should rely on
     * onSubmitClicked having checked the fields first.
     */
    override fun populateTransferRequest(builder: TransferPharmacyRequest) {
        builder.fullName = fullName.trimmedText
        builder.phoneNumber = phoneNumber.trimmedText
    }

    override fun onCurrentPersonLoaded(person: Person) {
        val contact = person.contact
        fullName.setTextIfEmpty(contact.fullNameOrCalledBy)
        phoneNumber.setTextIfEmpty(contact.preferredPhoneNumber)
    }

    override fun renderConfiguration(configuration: TransferPharmacyConfig) {
        title.setText(configuration.title)
        subHeading.setText(configuration.subHeading)
        Picasso.with(requireContext()).load(configuration.bannerImage).into(banner, null)
    }

    /**
     * Adds a JSON array of labels for the empty fields, for example ["Name","Phone number"] when
     * both are empty or [] when both are filled.
     */
    override fun onCollectAdditionalPageProperties(pageName: String?, action: String, properties: Analytics.Properties) {
        super.onCollectAdditionalPageProperties(pageName, action, properties)

        // The fields are read only when ensureView returns true.
        if (ensureView()) {
            val blank = ArrayList<String>()

            ensureValidAnalyticsField(fullName, "Name", blank)
            ensureValidAnalyticsField(phoneNumber, "Phone number", blank)

            properties.customProperty("Blank fields", JSONArray(blank))
        }
    }

    private fun EditText?.applyActionGoListener() {
        this?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    onSubmitClicked()
                }
                // Returning false leaves the editor's default action handling in place after the
                // submit attempt.
                return false
            }
        })
    }

    /**
     * Adds the label to the list only when the field is empty.
     */
    private fun ensureValidAnalyticsField(editText: TextInputLayoutExt, value: String, collection: MutableList<String>) {
        if (editText.isEmpty) collection.add(value)
    }

    private fun onSubmitClicked() {
        // Collects labels of the fields that failed their checks. Both checks always run, so every
        // failing field is recorded. For example, an empty name with a valid phone gives ["Name"]
        // and a "Form invalid" event.
        val validFields = ArrayList<String>()
        if (!fullName.ensureNotEmptyWithHintAsError()) {
            validFields.add("Name")
        }
        if (!phoneNumber.ensureValidPhoneNumber(R.string.module_insurance_flow_form_error_phone)) {
            validFields.add("Phone number")
        }

        // Submits only when no check failed, and tracks "Submit" before calling
        // submitTransferRequest.
        if (validFields.isEmpty()) {
            flowCallback.trackPageAction(analyticsPageName(), "Submit")
            flowCallback.submitTransferRequest()
        } else {
            val details = HashMap<String, Any>()
            details.put("Fields", JSONArray(validFields))
            flowCallback.trackPageAction(analyticsPageName(), "Form invalid", details)
        }
    }

}
