/*
 * Shows an onboarding page offering a pharmacy service, using a Humana-specific layout when the
 * person has answered yes to the Humana insurance prompt and the standard layout otherwise. When
 * the page becomes visible, it inflates the chosen layout into the root frame, wires the try and
 * not-now buttons, and sends one "Page viewed" analytics event tagged with the flow's pharmacy UTM
 * campaign. The Humana variant can also reword its lines for someone caring for another person,
 * and it makes part of its disclaimer open a learn-more link in a web view bottom sheet. Both
 * buttons leave the flow through the onboarding callback, and only try passes an action that
 * starts self-service pharmacy onboarding.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.evvinex.caredroid.careapp.utils.getTagId
import butterknife.BindView
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.analytics.Analytics
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.PharmacyFlowResolver
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.hasAnsweredYesToHumanaInsurancePrompt
import com.evvinex.caredroid.careapp.ui.modules.webview.WebViewFragment
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView

class OnboardingFlowPharmacyMarketingFragment : BaseOnboardingFlowPageFragment() {

    @BindView(R.id.module_onboarding_pharmacy_marketing_root)
    lateinit var rootView: FrameLayout

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_onboarding_flow_pharmacy_marketing_root
    }

    /**
     * Starts from the base config and overrides only lockLeft, the bottom buttons and the pager
     * bar, so the page's own try and not-now buttons are what lead out of it.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        return super.getFlowPageUiConfig()
                .toBuilder()
                .lockLeft(true)
                .hideBottomButtons(true)
                .pagerBarVisible(false)
                .build()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onPageVisible() {
        super.onPageVisible()
        val person = mOnboardingFlowCallback.person
        val isHumanaInsurancePrompted = person.hasAnsweredYesToHumanaInsurancePrompt()
        // The prompt answer alone picks the layout; every id looked up below must exist in both
        // layouts, because the casts and text assignments assume it.
        val rootViewPart = when (isHumanaInsurancePrompted) {
            false -> R.layout.fragment_module_onboarding_flow_pharmacy_marketing
            true -> R.layout.fragment_module_onboarding_flow_pharmacy_marketing_humana
        }
        val view = CareDroidTheme.from(context)
                .inflate(rootViewPart, null)
        (view.findViewById<View>(R.id.module_onboarding_flow_pharmacy_marketing_try_button) as PillButton).setOnClickListener { onTryClicked() }
        (view.findViewById<View>(R.id.module_onboarding_flow_pharmacy_marketing_not_now_button) as PillButton).setOnClickListener { onNotNowClicked() }
        val line1 = view.findViewById<TextView>(R.id.module_onboarding_pharmacy_marketing_line_1)
        val line2 = view.findViewById<TextView>(R.id.module_onboarding_pharmacy_marketing_line_2)
        val line3 = view.findViewById<TextView>(R.id.module_onboarding_pharmacy_marketing_line_3)
        // Keeps the root to a single child: if it already holds a view, the view inflated on this
        // call is configured but never attached.
        if (rootView.childCount == 0) {
            rootView.addView(view)
        }
        // The event is built here and sent only at the end, so the Humana branch can add its
        // Partner property to the same event first.
        val analyticsEvent = Analytics
                .builder()
                .offerInteration()
                .page("Marketing")
                .action("Page viewed")
                .offerType("Pharmacy")
                .offerStatus("New patient lead")
                .offerName("pharmacy_partner")
                .utmSource("onboarding")
                .utmMedium("onboarding_flow")
                .utmCampaign(mOnboardingFlowCallback.pharmacyUtmCampaign)
        if (isHumanaInsurancePrompted) {
            if (!mOnboardingFlowCallback.person.isSelfCareBeloved) {
                line1.text = getString(R.string.module_onboarding_flow_pharmacy_marketing_humana_line_1_someone_else)
                line2.text = getString(R.string.module_onboarding_flow_pharmacy_marketing_humana_line_2_someone_else, mOnboardingFlowCallback.person.contact.bestFitName)
                line3.text = getString(R.string.module_onboarding_flow_pharmacy_marketing_humana_line_3_someone_else)
            }
            analyticsEvent.customProperty("Partner", "Humana")
            val clickifiedPart = getString(R.string.module_onboarding_flow_pharmacy_marketing_humana_disclaimer_clickable_part)
            val clickifiedPartLink = getString(R.string.module_onboarding_flow_pharmacy_marketing_humana_disclaimer_learn_more_link)
            // Any tap on the disclaimer reaches this listener, but only text equal to the
            // clickable part asks the module to open the learn-more URL in a web_view bottom sheet
            // for this fragment's uri.
            val clickifyListener = SpannableTextView.ClickifyListener { _, _, text ->
                if (text == clickifiedPart) {
                    mModuleCallback.onModuleActionAsked(ModuleUri.performActionView("open_bottom_sheet")
                            .withParcelableArgument(WebViewFragment.KEY_URL, Uri.parse(clickifiedPartLink))
                            .forPerson(uri)
                            .on("web_view")
                            .build())
                }
            }
            val disclaimerView = view.findViewById<View>(R.id.module_onboarding_flow_pharmacy_marketing_humana_disclaimer) as SpannableTextView
            disclaimerView.setText(R.string.module_onboarding_flow_pharmacy_marketing_humana_disclaimer)
            disclaimerView.clickify(CareDroidTheme.getInstance().primaryColor, clickifyListener, clickifiedPart)
        }
        analyticsEvent.trackEvent()
    }

    private fun onTryClicked() {
        trackOnboardingActionEvent("Get Started")
        // Uses the same UTM campaign as the analytics event, then wraps the resulting URI in a
        // perform-action URI for the person's localId, which exitFlow receives.
        val selfServiceOnboardingUri = PharmacyFlowResolver.generateSelfServiceOnboardingCiUri(mOnboardingFlowCallback.pharmacyUtmCampaign)
        val performActionUri = ModuleUri.performActionCiUri(selfServiceOnboardingUri.toString()).forPerson(mOnboardingFlowCallback.person.localId).build()
        mOnboardingFlowCallback.exitFlow(performActionUri)
    }

    private fun onNotNowClicked() {
        // Exits without an action, so nothing follows the flow.
        mOnboardingFlowCallback.exitFlow()
    }

    override fun getAnalyticsPageName(): String {
        return "Pharmacy"
    }

    override fun onBackButtonPressed(): Boolean = false

    companion object {
        @JvmStatic
        val TAG: String = OnboardingFlowPharmacyMarketingFragment.getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowPharmacyMarketingFragment =
                BaseFragment.setupInstance(OnboardingFlowPharmacyMarketingFragment(), uri)
    }
}
