/*
 * Runs the insurance-provider step of the onboarding flow by reusing the pharmacy
 * insurance-provider presenter and delegate. When the view is created, the delegate is built over
 * the view and connected to the card wrapper, the module callback and URI, and the back-press
 * interceptors, for each of those interfaces it implements. It is then bound to the presenter.
 * Presenter states are forwarded to this fragment, and a validated provider records an analytics
 * event and moves on to the preferences page.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleCallback
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowPageUiConfig
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderDelegate
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderPresenter
import com.evvinex.caredroid.careapp.ui.modules.flow.common.insuranceprovider.PharmacyInsuranceProviderViewState
import com.evvinex.caredroid.careapp.ui.modules.insurance.humana.humanaUser
import com.talmetec.amalia.core.ViewState

class OnboardingFlowInsuranceProviderFragment : BaseOnboardingFlowPageFragment() {

    companion object {
        val TAG = getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowInsuranceProviderFragment =
            BaseFragment.setupInstance(OnboardingFlowInsuranceProviderFragment(), uri)
    }

    // region Components
    private val presenter by presenterProviderExt { PharmacyInsuranceProviderPresenter() }

    private lateinit var delegate: PharmacyInsuranceProviderDelegate

    /**
     * Set only through onCurrentPersonLoaded and read only when a Humana provider is validated, so
     * that load must have happened first or the lateinit access throws.
     */
    private lateinit var person: Person
    // endregion

    // region Callbacks
    override fun getAnalyticsPageName(): String = "Insurance provider"

    /**
     * Swiping is locked in both directions, and the bottom buttons and pager bar are hidden, so
     * leaving forward relies on the navigation fired by a validated provider.
     */
    override fun getFlowPageUiConfig(): FlowPageUiConfig
        = super.getFlowPageUiConfig().toBuilder()
            .lockLeft(true)
            .lockRight(true)
            .hideBottomButtons(true)
            .pagerBarVisible(false)
            .build()

    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_insurance_providers

    override fun observeCurrentPerson(): Boolean = true

    override fun onCurrentPersonLoaded(person: Person) {
        this.person = person
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Each safe cast makes its wiring step optional: a delegate that lacks an interface simply
        // skips that setup.
        delegate = PharmacyInsuranceProviderDelegate(viewLifecycleOwner, view).apply {
            (this as? AmaliaCardComponents)?.setCardWrapperComponent(
                this@OnboardingFlowInsuranceProviderFragment.findCardWrapperComponent())
            (this as? AmaliaModuleCallback)?.let { moduleCallback ->
                moduleCallback.moduleCallback =
                    this@OnboardingFlowInsuranceProviderFragment.findClosestModuleCallback()
                moduleCallback.uri = this@OnboardingFlowInsuranceProviderFragment.findUri()
            }
            (this as? AmaliaBackPressInterceptor)?.let { backPressInterceptor ->
                backPressInterceptorsCache += backPressInterceptor
            }
        }

        // Binding comes after the delegate is fully wired, and propagateStatesTo then hands every
        // presenter state to onStateIntercepted.
        presenter.bind(delegate)
        presenter.propagateStatesTo(::onStateIntercepted)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    // endregion

    // region View state handling
    private fun onStateIntercepted(state: ViewState) {
        // Only InsuranceProviderValidated is acted on; any other state passes through with no
        // effect here.
        when (state) {
            is PharmacyInsuranceProviderViewState.InsuranceProviderValidated -> {

                // For a Humana provider the stored person is marked through humanaUser with the
                // lowercased string "onboarding".
                if(state.provider.isHumana()){
                    person.humanaUser("Onboarding".toLowerCase())
                }

                // The event records the chosen provider's code under the "Provider" key before the
                // flow moves to the preferences page.
                trackOnboardingActionEvent("Selected", mutableMapOf<String, Any>("Provider" to state.provider.code))
                mFlowInteractionCallback.navigateToPage(R.id.page_flow_onboarding_preferences, true)
            }
        }
    }
    // endregion
}
