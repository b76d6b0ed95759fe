package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

import android.net.Uri
import android.os.Bundle
import android.view.WindowManager

import com.evvinex.caredroid.ktx.hide
import com.evvinex.caredroid.ktx.show
import com.evvinex.caredroid.ktx.showAllowingStateLoss

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.FulfillmentPharmacy
import com.evvinex.caredroid.careapp.model.PharmacyPilot
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.BaseOrderFlowFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.LocalOrderDataChangedEvent
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.Pharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.pages.payment.SelfServicePaymentFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.CZPharmacyOrderFormFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaAddMedicationsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaAlreadyPatientFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaDonePageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaOrderFormFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.HumanaPharmacyContactFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerAbandonDialogFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerAddMedicationsFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerDeliveryAddressFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerDoneFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerIdentificationFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerInsuranceFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.PharmacyPartnerPharmacyContactFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.SamsAlreadyPatientFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.SamsDonePageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.ReconfigurationReason
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.insuranceprovider.PharmacyInsuranceProviderFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing.PharmacyPartnerMarketingFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.membercard.MemberCardFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.packingtype.PharmacyPartnerPackageTypeFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation.PharmacyPartnerPilotConfirmation
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.sorrycharlie.PharmacyPartnerSorryCharlieFragment
import com.evvinex.caredroid.careapp.utils.ViewUtils

import java.util.HashMap

class PharmacyPartnerFlowFragment : BaseOrderFlowFragment(), PharmacyPartnerDialogInteraction {

    private var localOrderData = LocalOrderData()
    private var defaultSoftInputMode = 0

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerFlowFragment {
            return BaseFragment.setupInstance(
                PharmacyPartnerFlowFragment(),
                uri
            )
        }
    }

    override fun getFlowModule(): String {
        return "pharmacy_partner_flow"
    }

    override fun getAnalyticsOfferType(): String {
        return "Pharmacy"
    }

    override fun getLocalOrderData(): LocalOrderData? {
        return localOrderData
    }

    override fun setFlowInitialized() {
        // No op.
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Adds the pages matching the fulfillment pharmacy, or else the desired pharmacy, of the flow parameters.
     */
    override fun onAddPagesRequested() {
        // A known fulfillment pharmacy wins over the desired pharmacy, and its branch adds only
        // the already-patient page, with the banner hidden.
        if (mOrderFlowParameters.fulfillmentPharmacy == FulfillmentPharmacy.Types.HUMANA) {
            configureFlowForPharmacy(HumanaPharmacy, false)

            // Force addition of Humana confirmation page only.
            addPage(R.id.page_flow_partner_already_patient, HumanaAlreadyPatientFragment::class.java)
        } else if (mOrderFlowParameters.fulfillmentPharmacy == FulfillmentPharmacy.Types.SAMS_CLUB) {
            configureFlowForPharmacy(SamsClubPharmacy, false)

            // Force addition of Sams confirmation page only.
            addPage(R.id.page_flow_partner_already_patient, SamsAlreadyPatientFragment::class.java)
        } else if (mOrderFlowParameters.desiredPharmacy is SamsClubPharmacy) {
            addSamsPharmacyPages()
        } else if (mOrderFlowParameters.desiredPharmacy is HumanaPharmacy) {
            addHumanaPages()
        } else if (mOrderFlowParameters.desiredPharmacy is EvviNexPharmacy) {
            // If the insurance provider is unknown, display the provider selection
            if (!mOrderFlowParameters.insuranceProviderKnown) {
                addPage(R.id.page_flow_partner_insurance_providers, PharmacyInsuranceProviderFragment::class.java)
            } else {
                addCZPharmacyPages()
            }
        }
    }

    private fun addHumanaPages() {
        // When adding pages, we make some decisions based on the flow parameters. Be sure to set the correct initial pharmacy.
        configureFlowForPharmacy(HumanaPharmacy)

        // Hide the partner flow marketing page if asked to skip it.
        if (!mOrderFlowParameters.skipMarketingPage) {
            addPage(R.id.page_flow_partner_marketing, PharmacyPartnerMarketingFragment::class.java)
        }

        // Member Card
        addPage(R.id.page_flow_partner_member_card, MemberCardFragment::class.java)

        // If at least one of the meds isn't serviceable, add medication page
        if (!mOrderFlowParameters.hasServiceableMeds) {
            addPage(R.id.page_flow_partner_add_medications, HumanaAddMedicationsFragment::class.java)
        }

        // If Humana doesn't have this information, we need to ask the user
        if (!mOrderFlowParameters.hasPrescriberInfo) {
            addPage(R.id.page_flow_partner_pharmacy_contact, HumanaPharmacyContactFragment::class.java)
        }

        // Add the order form
        addPage(R.id.page_flow_partner_order_form, HumanaOrderFormFragment::class.java)

        // Add the "Done" page
        addPage(R.id.page_flow_partner_done, HumanaDonePageFragment::class.java)
    }

    private fun addSamsPharmacyPages() {
        // With the pilot disabled, Sams orders fall back to the full EvviNex page set, banner and
        // all.
        if (!PharmacyPilot.PHARMACY_PILOT_EXPERIENCE_ENABLED) {
            addCZPharmacyPages()
            return
        }

        // This runs before any page is added, so the pharmacy change is posted and the banner
        // shown first.
        configureFlowForPharmacy(SamsClubPharmacy)

        // Hide the partner flow marketing page if asked to skip it.
        if (!mOrderFlowParameters.skipMarketingPage) {
            addPage(R.id.page_flow_partner_marketing, PharmacyPartnerMarketingFragment::class.java)
        }

        // user can still change the delivery address
        addPage(R.id.page_flow_partner_delivery_address, PharmacyPartnerDeliveryAddressFragment::class.java)

        // Skip identification selection.
        addPage(R.id.page_flow_self_service_insurance, PharmacyPartnerInsuranceFragment::class.java)

        // Payment page
        addPage(R.id.page_flow_self_service_payment, SelfServicePaymentFragment::class.java)

        // If at least one of the meds isn't serviceable, add medication page
        if (!mOrderFlowParameters.hasServiceableMeds) {
            addPage(R.id.page_flow_partner_add_medications, PharmacyPartnerAddMedicationsFragment::class.java)
        }

        // If Sams doesn't have this information, we need to ask the user
        if (!mOrderFlowParameters.hasPrescriberInfo && !mOrderFlowParameters.hasPharmacyContactInfo) {
            addPage(R.id.page_flow_partner_pharmacy_contact, PharmacyPartnerPharmacyContactFragment::class.java)
        }

        // Skip packaging type.

        // Add the order form
        addPage(R.id.page_flow_self_service_order_form, CZPharmacyOrderFormFragment::class.java)

        // Add the "Done" page - a dedicated one is used
        addPage(R.id.page_flow_partner_done, SamsDonePageFragment::class.java)
    }

    /**
     * Page order matters: reconfiguration later inserts pages relative to delivery address and
     * insurance, so both must stay in this list.
     */
    private fun addCZPharmacyPages() {
        configureFlowForPharmacy(EvviNexPharmacy)

        // Hide the partner flow marketing page if asked to skip it.
        if (!mOrderFlowParameters.skipMarketingPage) {
            addPage(R.id.page_flow_partner_marketing, PharmacyPartnerMarketingFragment::class.java)
        }

        // user can still change the delivery address
        addPage(R.id.page_flow_partner_delivery_address, PharmacyPartnerDeliveryAddressFragment::class.java)

        // packaging type page
        addPage(R.id.page_flow_partner_packaging_type, PharmacyPartnerPackageTypeFragment::class.java)

        addPage(R.id.page_flow_self_service_insurance, PharmacyPartnerInsuranceFragment::class.java)

        // User needs to identify themselves
        addPage(R.id.page_flow_self_service_identification, PharmacyPartnerIdentificationFragment::class.java)

        // Payment page
        addPage(R.id.page_flow_self_service_payment, SelfServicePaymentFragment::class.java)

        // If at least one of the meds isn't serviceable, add medication page
        if (!mOrderFlowParameters.hasServiceableMeds) {
            addPage(R.id.page_flow_partner_add_medications, PharmacyPartnerAddMedicationsFragment::class.java)
        }

        // If this information is missing, we need to ask the user
        if (!mOrderFlowParameters.hasPrescriberInfo && !mOrderFlowParameters.hasPharmacyContactInfo) {
            addPage(R.id.page_flow_partner_pharmacy_contact, PharmacyPartnerPharmacyContactFragment::class.java)
        }

        // Add the order form
        addPage(R.id.page_flow_self_service_order_form, CZPharmacyOrderFormFragment::class.java)

        // Add the "Done" page
        addPage(R.id.page_flow_partner_done, PharmacyPartnerDoneFragment::class.java)
    }

    /**
     * Pages are rebuilt from saved state, so only the pharmacy and banner need reapplying; the
     * banner follows the restored pharmacy, not the saved showBanner flag.
     */
    override fun onFlowRestored() {
        // Restores the proper theme with the banner (if any).
        configureFlowForPharmacy(localOrderData.pharmacy)
    }

    override fun onPageChanged(pageId: Int, screenIndex: Int, screenCount: Int) {
        super.onPageChanged(pageId, screenIndex, screenCount)

        // Only this page pans instead of resizing for the keyboard; every other page returns to
        // the mode captured in onCreate.
        if (pageId == R.id.page_flow_self_service_add_medications) {
            ViewUtils.setSoftInputMode(activity!!, WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN)
        } else {
            ViewUtils.setSoftInputMode(activity!!, defaultSoftInputMode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Save the default soft input mode.
        defaultSoftInputMode = requireActivity().window.attributes.softInputMode
    }

    /**
     * Restores the state of this fragment from the Bundle.
     *
     * @param savedInstanceState The Bundle saved when onSaveInstanceState() was called.
     */
    override fun restoreState(savedInstanceState: Bundle) {
        super.restoreState(savedInstanceState)

        // A missing entry falls back to empty order data rather than failing the restore.
        localOrderData = savedInstanceState.getParcelable<LocalOrderData>("LocalOrderData") ?: LocalOrderData()
    }

    /**
     * Called to retrieve per-instance state from an fragment before being killed, so that the state can be restored in
     * [.onCreate] or [.onActivityCreated].
     *
     * @param outState the bundle to save the state to
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        // The key must match the one read in restoreState.
        outState.putParcelable("LocalOrderData", localOrderData)
    }

    override fun shouldShowHeaderView(): Boolean {
        return localOrderData.showBanner
    }

    /**
     * Configures the flow according to the choice of a pharmacy.
     *
     * @param pharmacy The pharmacy chose.
     */
    private fun configureFlowForPharmacy(pharmacy: Pharmacy, fireUpDataChanged: Boolean = true) {

        // Notify the various pages of the pharmacy change.
        if (localOrderData.pharmacy != pharmacy) {
            EventProvider.BUS.post(LocalOrderDataChangedEvent.PharmacyChanged(pharmacy))
        }

        // Assigned after the comparison above; assigning first would make every check equal and
        // suppress the event.
        localOrderData.pharmacy = pharmacy

        // Show the header as appropriate.
        configureBanner(pharmacy, fireUpDataChanged)
    }

    /**
     * Shows or hides the partner banner for the given pharmacy.
     *
     * @param pharmacy            The pharmacy whose banner may be shown.
     * @param shouldChangeCurrent Set to false to always hide the banner.
     */
    private fun configureBanner(pharmacy: Pharmacy, shouldChangeCurrent: Boolean = true) {
        // False hides the banner whatever the pharmacy is; the known fulfillment branches use
        // this.
        if (!shouldChangeCurrent) {
            localOrderData.showBanner = false
            mPartnerHeaderView.hide()

            // Clearing the drawable keeps a stale logo from showing if the header is shown again.
            mPartnerHeaderImage.background = null

            // All done here.
            return
        }

        // Only Sams has branding; every other pharmacy hides the header and records showBanner as
        // false for restore.
        if (pharmacy is SamsClubPharmacy) {
            // Show the Sams logo.
            localOrderData.showBanner = true
            mPartnerHeaderView.show()
            mPartnerHeaderImage.setBackgroundResource(R.drawable.ic_logo_samsclub)
        } else {
            // No branding.
            localOrderData.showBanner = false
            mPartnerHeaderView.hide()
            mPartnerHeaderImage.background = null
        }
    }

    override fun requestFlowReconfiguration(reason: ReconfigurationReason) {
        if (reason is ReconfigurationReason.PrimaryInsuranceProviderSelected) {
            // The none flag is stored before pages are rebuilt, so the new pages can read it.
            localOrderData.insuranceProviderSelectedAsNone = reason.belovedsInsuranceProviders.isNone()
            removeAllPages()
            // Only the "humana" code gets Humana pages; any other code, including none, gets the
            // EvviNex pages.
            when (reason.belovedsInsuranceProviders.code) {
                "humana" -> addHumanaPages()
                else -> addCZPharmacyPages()
            }
            // After rebuilding, the flow restarts at the first page and that page is told it is
            // visible.
            mContainer.setFirstScreen()
            notifyCurrentPageVisible()
        } else if (reason is ReconfigurationReason.OptOutOfInsuranceProvider) {
            // If the user explicitly opted out of a flow, we should add the CZPharmacyPages
            removeAllPages()
            addCZPharmacyPages()
            mContainer.setFirstScreen()
            notifyCurrentPageVisible()
        } else if (reason is ReconfigurationReason.PaymentRequired) {
            // The event fires only when the flag changes; the copy is taken either way.
            if (!localOrderData.paymentRequired) {
                EventProvider.BUS.post(LocalOrderDataChangedEvent.PaymentRequirementChanged(true))
            }
            localOrderData = localOrderData.copy(paymentRequired = true)
        } else if (reason is ReconfigurationReason.PaymentNotRequired) {
            if (localOrderData.paymentRequired) {
                EventProvider.BUS.post(LocalOrderDataChangedEvent.PaymentRequirementChanged(false))
            }
            localOrderData = localOrderData.copy(paymentRequired = false)
        } else if (reason is ReconfigurationReason.SamsAlreadyQualified) {
            configureFlowForPharmacy(SamsClubPharmacy)
            // No pages change here; the flow just moves on with Sams branding.
            mContainer.nextPage(true)
        } else if (reason is ReconfigurationReason.SamsNewlyQualified) {
            configureFlowForPharmacy(SamsClubPharmacy)

            // Add welcome page
            if (!pageAdded(R.id.page_flow_partner_pilot_promo)) {
                // The promo goes before the delivery address page.
                insertPage(R.id.page_flow_partner_pilot_promo, PharmacyPartnerPilotConfirmation::class.java, R.id.page_flow_partner_delivery_address)

                // Remove the identification and packaging type pages
                removePage(R.id.page_flow_self_service_identification)
                removePage(R.id.page_flow_partner_packaging_type)

                // Redo the done page
                removePage(R.id.page_flow_partner_done)

                // Use the Sams done page.
                addPage(R.id.page_flow_partner_done, SamsDonePageFragment::class.java)
            }

            mContainer.nextPage(true)
        } else if (reason is ReconfigurationReason.SamsNotEligible) {
            // Revert to a EvviNex flow
            configureFlowForPharmacy(EvviNexPharmacy)

            // Remove the promo
            removePage(R.id.page_flow_partner_pilot_promo)

            // Add back identification and storage pages if need be
            if (!mContainer.containsPageId(R.id.page_flow_self_service_identification)) {
                insertPage(R.id.page_flow_self_service_identification, PharmacyPartnerIdentificationFragment::class.java, R.id.page_flow_self_service_insurance)
            }

            if (!mContainer.containsPageId(R.id.page_flow_partner_packaging_type)) {
                // Packaging type returns before delivery address, and identification before
                // insurance.
                insertPage(R.id.page_flow_partner_packaging_type, PharmacyPartnerPackageTypeFragment::class.java, R.id.page_flow_partner_delivery_address)
            }

            // Redo the done page
            removePage(R.id.page_flow_partner_done)

            // Add the done Page
            addPage(R.id.page_flow_partner_done, PharmacyPartnerDoneFragment::class.java)

            // Show the next page
            mContainer.nextPage(true)
        } else if (reason is ReconfigurationReason.SamsDisqualified) {
            // Only a flow already running as Sams ends on the dead-end page; otherwise it reverts
            // to EvviNex and moves on.
            if (localOrderData.pharmacy is SamsClubPharmacy) {
                // Sorry Charlie
                removeAllPages()
                addPage(R.id.page_flow_partner_sorry_charlie, PharmacyPartnerSorryCharlieFragment::class.java)
                // This page is the only one left, so it is shown directly.
                mContainer.setCurrentPage(R.id.page_flow_partner_sorry_charlie, true)
            } else {
                // Revert to EvviNex
                configureFlowForPharmacy(EvviNexPharmacy)
                mContainer.nextPage(true)
            }
        }
    }

    /**
     * Shows a dialog to exit the partner flow.
     */
    override fun showAbandonFlowDialog() {
        // Always track partner flow interaction.
        trackOfferInteraction("Abandoned offer panel", "Page viewed")
        val exitDialog = PharmacyPartnerAbandonDialogFragment()
        // Allowing state loss lets the dialog open even after state was saved, where a plain show
        // would throw.
        exitDialog.showAllowingStateLoss(childFragmentManager, PharmacyPartnerAbandonDialogFragment.TAG)
    }

    /**
     * Triggered when the user has chosen to leave the partner flow.
     */
    override fun onExitClicked() {
        // Always track partner flow interaction.
        val properties: MutableMap<String, Any?> = HashMap()
        // Records the page being left and whether a submit had failed, before the flow is closed.
        properties["Abandoned page"] = abandonedPageValue
        properties["Submitted with error"] = mSubmittedWithError
        trackOfferInteraction("Abandoned offer panel", "Cancel offer", properties)
        exitFlow()
    }

    /**
     * Triggered when the user has chosen to continue with the partner flow.
     */
    override fun onResumeClicked() {
        // Always track partner flow interaction.
        trackOfferInteraction("Abandoned offer panel", "Continue offer")
    }
}
