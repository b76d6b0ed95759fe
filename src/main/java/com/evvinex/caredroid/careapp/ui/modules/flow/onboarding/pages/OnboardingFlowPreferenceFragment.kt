/*
 * Runs the onboarding step where the user chooses how to start. onCreateView builds two preference
 * rows and hands them to the adapter, and the view also has a separate explore button. A row click
 * comes back through onPreferenceClicked, which picks a handler by comparing the item with the two
 * stored fields. Each row handler records an onboarding action event and an "Initial preference"
 * people property, sets a pharmacy UTM campaign, then opens its flow page. The explore button and
 * onMedicationDeliveryClicked leave the flow through the onboarding callback instead.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import butterknife.BindView
import butterknife.OnClick

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceItem
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.OnboardingPreferenceListAdapter
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.PharmacyFlowResolver
import com.evvinex.caredroid.careapp.ui.view.StaticListView

class OnboardingFlowPreferenceFragment : BaseOnboardingFlowPageFragment(), OnboardingPreferenceListAdapter.OnboardingPreferenceClickListener {
    /**
     * The adapter and both items are assigned only in onCreateView, so reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapter: OnboardingPreferenceListAdapter
    lateinit var trackMedsItem: OnboardingPreferenceItem
    lateinit var trackHealthItem: OnboardingPreferenceItem

    @BindView(R.id.module_onboarding_flow_preference_buttons)
    lateinit var buttonsList: StaticListView

    /**
     * Takes the base page config and turns on hiding of the bottom buttons and both lock flags.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig().toBuilder()
                .hideBottomButtons(true)
                .lockLeft(true)
                .lockRight(true)
                .build()
    }

    override fun getAnalyticsPageName() = "Preference"

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_onboarding_flow_preference
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The super call has to run first, because buttonsList is read below and must already be
        // bound; context!! throws if the fragment is not attached.
        val view = super.onCreateView(inflater, container, savedInstanceState)
        adapter = OnboardingPreferenceListAdapter(context!!, this)

        trackMedsItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_manage_medications, R.string.module_onboarding_flow_preference_button_manage_medications_subhead, R.drawable.ic_med_scan)

        trackHealthItem = OnboardingPreferenceItem(R.string.module_onboarding_flow_preference_button_track_health, R.string.module_onboarding_flow_preference_button_track_health_subhead, R.drawable.ic_tracker)

        // The list order sets the row order: medications first, then health tracking.
        adapter.setData(listOf<OnboardingPreferenceItem>(trackMedsItem, trackHealthItem))
        buttonsList.adapter = adapter

        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    @OnClick(R.id.module_onboarding_flow_preference_button_explore_this_app)
    fun onExploreThisApp() {
        trackOnboardingActionEvent("Skip")

        // The campaign is set before exitFlow, so it is already in place when the flow ends
        // without a target.
        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_explore")
        mOnboardingFlowCallback.exitFlow()
    }

    override fun onPreferenceClicked(preferenceItem: OnboardingPreferenceItem) {
        // The match uses equality; an item equal to neither field is ignored.
        when (preferenceItem) {
            trackMedsItem -> {
                onManageMedsClicked()
            }
            trackHealthItem -> {
                onTrackHealthClicked()
            }
        }
    }

    fun onMedicationDeliveryClicked() {
        trackOnboardingActionEvent("Pharmacy")
        Analytics.getInstance().setPeopleProperty("Initial preference", "Pharmacy")

        // Unlike the row handlers, this path sets no UTM campaign and exits with a perform-action
        // URI scoped to the current person's localId.
        val ciUri = PharmacyFlowResolver.generateSelfServiceOnboardingPreferencePageCiUri()

        mOnboardingFlowCallback.exitFlow(ModuleUri.performActionCiUri(ciUri.toString())
                .forPerson(mOnboardingFlowCallback.person.localId)
                .build())
    }

    fun onTrackHealthClicked() {
        trackOnboardingActionEvent("Tracking")
        Analytics.getInstance().setPeopleProperty("Initial preference", "Tracking")

        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_trackers")
        // The true argument is passed through to navigateToPage unchanged.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_health, true)
    }

    fun onManageMedsClicked() {
        trackOnboardingActionEvent("Medications")
        Analytics.getInstance().setPeopleProperty("Initial preference", "Medications")

        mOnboardingFlowCallback.setPharmacyUtmCampaign("onboarding_meds")
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_track_medications, true)
    }

    companion object {

        /**
         * The !! throws if the class has no canonical name.
         */
        val TAG = OnboardingFlowPreferenceFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowPreferenceFragment {
            // setupInstance receives the new fragment together with the given uri.
            return BaseFragment.setupInstance(OnboardingFlowPreferenceFragment(), uri)
        }
    }


}
