/*
 * Shows an onboarding page offering three preferences in a static list and routes the user
 * according to the choice. onCreateView builds the adapter and the three items and keeps the items
 * in fields, so onPreferenceClicked can match the clicked item back to a handler. Each preference
 * handler logs an onboarding action and records the "Initial preference" people property. Two
 * handlers set a pharmacy UTM campaign and navigate to another page. The delivery handler exits
 * the flow with a perform-action URI for the current person. The explore action sets a campaign
 * and navigates without recording a people property.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.v2

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.FlowResolver
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.BaseOnboardingFlowPageFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter
import com.evvinex.caredroid.careapp.ui.view.StaticListView

class OnboardingFlowPreferenceFragment : BaseOnboardingFlowPageFragment(), OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {

    /**
     * buttonsList is used right after super.onCreateView returns, so it must already be bound at
     * that point.
     */
    @BindView(R.id.module_onboarding_flow_preference_buttons)
    lateinit var buttonsList: StaticListView
    lateinit var adapter: OnboardingPreferenceListAdapter

    /**
     * These are kept as fields so that onPreferenceClicked can compare the clicked item against
     * them; they are only initialised in onCreateView.
     */
    lateinit var trackMedsItem: OnboardingPreferenceItem
    lateinit var trackHealthItem: OnboardingPreferenceItem
    lateinit var medsDeliveryItem: OnboardingPreferenceItem

    companion object {
        val TAG: String = OnboardingFlowPreferenceFragment::class.java.canonicalName!!
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowPreferenceFragment {
            // setupInstance returns the base type, so the result is cast back to this class.
            return (BaseOnboardingFlowPageFragment.setupInstance(OnboardingFlowPreferenceFragment(), uri) as OnboardingFlowPreferenceFragment)
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_preference

    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Starts from the base configuration and overrides only the bottom-button and lock
        // settings.
        return (super.getFlowPageUiConfig().toBuilder().hideBottomButtons(true).lockLeft(true).lockRight(true).build())
    }

    override fun getAnalyticsPageName(): String {
        return "Preference"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // The fragment must be attached, because a null context throws here.
        adapter = OnboardingPreferenceListAdapter(context!!, this)

        trackMedsItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_manage_medications, R.string.module_onboarding_flow_preference_button_manage_medications_subhead,
                R.drawable.ic_med_scan)
        trackHealthItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_track_health, R.string.module_onboarding_flow_preference_button_track_health_subhead,
                R.drawable.ic_tracker)
        medsDeliveryItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_medication_delivery, R.string.module_onboarding_flow_preference_button_medication_delivery_subhead,
                R.drawable.flow_delivery_truck_circle)

        // The list order sets the order in which the buttons appear.
        adapter.setData(listOf(trackMedsItem, trackHealthItem, medsDeliveryItem))

        buttonsList.adapter = adapter

        return view
    }

    override fun onPreferenceClicked(preferenceItem: OnboardingPreferenceItem) {
        // Matching uses equals against the stored items; an item that matches none of them is
        // ignored.
        if (preferenceItem == trackMedsItem) { onManageMedsClicked() }
        else if (preferenceItem == trackHealthItem) { onTrackHealthClicked() }
        else if (preferenceItem == medsDeliveryItem) { onMedicationDeliveryClicked() }
    }

    fun onManageMedsClicked() {
        trackOnboardingActionEvent("Medications")

        // Record the people attribute
        Analytics.getInstance().setPeopleProperty("Initial preference", "Medications")

        // Update pharmacy campaign
        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_meds")

        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications, true)
    }

    fun onTrackHealthClicked() {
        trackOnboardingActionEvent("Tracking")

        // Record the people attribute
        Analytics.getInstance().setPeopleProperty("Initial preference", "Tracking")

        // Update pharmacy campaign
        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_trackers")

        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_health, true)
    }

    fun onMedicationDeliveryClicked() {
        trackOnboardingActionEvent("Pharmacy")

        // Record the people attribute
        Analytics.getInstance().setPeopleProperty("Initial preference", "Pharmacy")

        // Get the self service with preference CI
        val ciUri = FlowResolver.generateSelfServiceOnboardingPreferencePageCiUri()

        // Generate the Perform Action for Effective Person
        val performActionUri = ModuleUri.performActionCiUri(ciUri.toString())

        // Exit the flow with the perform action for the person
        val effectivePerson = mOnboardingFlowCallback.person
        // Instead of navigating within the flow, this leaves it, with the action URI scoped to the
        // effective person's localId.
        mOnboardingFlowCallback.exitFlow(performActionUri.forPerson(effectivePerson.localId).build())
    }

    @OnClick
    fun onExploreThisApp() {
        // Unlike the other choices, this one sets no "Initial preference" people property.
        trackOnboardingActionEvent("Skip")

        // Update pharmacy campaign
        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_explore")

        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_pharmacy_marketing, false)
    }
}
