/*
 * Shows the closing thank-you page of the pharmacy discount flow. When the view is created, it
 * picks a self-care or someone-else description from the flow callback's person and contact.
 * Finish exits the flow with no URI. The learn-more button builds a make-offer URI tagged with
 * this flow's UTM values, wraps it in a module URI for this page's uri, and exits the flow with
 * it.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.owlcard

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.base.BaseFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig

class PharmacyDiscountFlowThankYouFragment : BasePharmacyDiscountFlowPageFragment() {

    @BindView(R.id.frag_mod_pharmacy_discount_thank_you_description)
    lateinit var mDescription: TextView

    /**
     * Keeps the base settings, locks leftward navigation, hides the previous button and labels
     * next with the finish string.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true)
                .prevButtonVisible(false)
                .nextButtonResId(R.string.finish)
                .build()
    }

    /**
     * Finish exits the flow without a destination URI.
     */
    override fun onNextPageAsked() {
        pharmacyDiscountFlowCallback.exitAsked()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_pharmacy_discount_thank_you
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val person = pharmacyDiscountFlowCallback.person
        // A null person counts as self-care, so the self-care description is used.
        val isForSomeoneElse = person != null && !person.isSelfCareBeloved

        // handle mDescription
        val description: CharSequence = if (isForSomeoneElse) {
            val contact = pharmacyDiscountFlowCallback.contact
            // If contact is null, a null value takes the place of the first name in the format.
            getString(R.string.module_pharmacy_discount_thank_you_new_lead_description_someone_else,
                    contact?.firstName)
        } else {
            getString(R.string.module_pharmacy_discount_thank_you_new_lead_description_self_care)
        }

        mDescription.text = description
    }

    /**
     * ButterKnife binds this handler to the learn-more button in the layout.
     */
    @OnClick(R.id.frag_mod_pharmacy_discount_thank_you_learn_more_btn)
    fun onLearnMoreClicked() {
        // Exit asked with brand scheme uri
        val uriAsString = FlowResolver.generateMakeOfferCiUri(
                "self_service",
                UTM_SOURCE,
                UTM_MEDIUM,
                UTM_CAMPAIGN).toString()
        // forPerson(uri) ties the action to this page's own uri.
        val brandeUri = ModuleUri.performActionCiUri(uriAsString).forPerson(uri).build()
        // Unlike Finish, this exit carries the make-offer destination.
        pharmacyDiscountFlowCallback.exitAsked(brandeUri)
    }

    override fun getAnalyticsPageName(): String {
        return "Done"
    }

    companion object {
        val TAG: String = PharmacyDiscountFlowThankYouFragment::class.java.canonicalName

        /**
         * All three UTM values are the same flow name.
         */
        const val UTM_SOURCE = "pharmacy_discount_flow"
        const val UTM_MEDIUM = "pharmacy_discount_flow"
        const val UTM_CAMPAIGN = "pharmacy_discount_flow"

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyDiscountFlowThankYouFragment {
            return BaseFlowPageFragment.setupInstance(PharmacyDiscountFlowThankYouFragment(),
                    uri)
        }
    }
}
