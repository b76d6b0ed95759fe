/*
 * Onboarding page that asks whether the person in the flow is a member of a specific insurance
 * provider. Once the base view exists, it hides the debug skip button and picks a title based on
 * whether the person cares for themselves. The yes and no handlers record the answer on the shared
 * person from the onboarding callback, send an analytics event, then both go to the preferences
 * page. Swiping and the default bottom buttons are turned off, so the page's own buttons are the
 * only way forward.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evvinex.caredroid.careapp.utils.getTagId
import butterknife.BindView
import butterknife.OnClick
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.humanaUser
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.setNotHumanaUser
import com.evvinex.caredroid.careapp.ui.view.PillButton
import java.util.Collections

class OnboardingFlowHumanaSelfIdentificationFragment : BaseOnboardingFlowPageFragment() {

    @BindView(R.id.module_onboarding_flow_humana_self_identification_cta_member_debug_skip)
    lateinit var ctaDebugSkipButton: PillButton
    @BindView(R.id.module_onboarding_flow_humana_self_identification_title)
    lateinit var titleView: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The bound fields are read only after this call, because reading a lateinit field before
        // it is assigned throws.
        val view = super.onCreateView(inflater, container, savedInstanceState)

        // Hardcode the debug button visibility to hide it
        ctaDebugSkipButton.visibility = View.GONE

        val person = mOnboardingFlowCallback.person
        // A self-care person gets the fixed title. Anyone else gets the other string, with the
        // contact's bestFitName filled into its format argument.
        val title = if (person.isSelfCareBeloved) {
            getString(R.string.module_onboarding_flow_humana_self_identification_title_self_care)
        } else {
            getString(R.string.module_onboarding_flow_humana_self_identification_title_someone_else,
                    mOnboardingFlowCallback.person.contact.bestFitName)
        }
        titleView.text = title

        return view
    }

    //region FlowPageUiConfig
    override fun getFlowPageUiConfig(): FlowPageUiConfig {
        // Starts from the inherited config and overrides only these four settings, so swiping
        // can't bypass the answer buttons.
        return super.getFlowPageUiConfig().toBuilder()
                .lockLeft(true) // Don't allow left navigation
                .lockRight(true) // Don't allow right navigation
                .hideBottomButtons(true) // Hide the default CTA ? We use active input CTAS
                .pagerBarVisible(false)
                .build()
    }
    //endregion

    //region Clicks
    @OnClick
    fun onHumanaMemberNoClickAsked() {
        val person = mOnboardingFlowCallback.person
        // The source passed here is "onboarding", since "Onboarding".toLowerCase() yields that
        // value. The yes handler passes the same source.
        person.setNotHumanaUser("Onboarding".toLowerCase())
        trackOnboardingActionEvent("Skip")
        next()
    }

    @OnClick
    fun onHumanaMemberYesClickAsked() {
        val person = mOnboardingFlowCallback.person
        person.humanaUser("Onboarding".toLowerCase())
        // The yes path sends "Selected" with a single-entry Provider property. The no path sends
        // "Skip" with no extra properties.
        trackOnboardingActionEvent("Selected", Collections.singletonMap<String, Any>("Provider", "humana"))
        next()
    }

    @OnClick
    fun onHumanaMemberDebugSkipClickAsked() {
        // Moves on without changing the person or tracking anything. Its button is hidden in
        // onCreateView.
        next()
    }

    fun next() {
        // Yes, no and debug skip all land on the same preferences page.
        mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences, true)
    }
    //endregion

    //region BaseFragment
    override fun getLayoutId() = R.layout.fragment_module_onboarding_flow_humana_self_identification
    //endregion

    //region Analytics
    override fun getAnalyticsPageName(): String? {
        return "Insurance provider"
    }
    //endregion

    companion object {

        val TAG: String = getTagId()

        //region Static
        @JvmStatic
        fun newInstance(uri: Uri)
                = BaseFragment.setupInstance(OnboardingFlowHumanaSelfIdentificationFragment(), uri) as OnboardingFlowHumanaSelfIdentificationFragment
        //endregion
    }

}
