package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.model.SimpleAddMed
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.FlowNavigation
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds.SimpleAddMedPresenter
import com.evvinex.caredroid.careapp.ui.modules.flow.onboarding.pages.simpleaddmeds.SimpleAddMedViewDelegate

/**
 * Onboarding page where the user types the names of their medications, each with its reminder
 * times; the presenter saves them and tells the page when to move on.
 */
class OnboardingFlowSimpleAddMedsFragment : BaseOnboardingFlowPageFragment() {

    private val presenter by presenterProviderExt { SimpleAddMedPresenter() }

    private lateinit var delegate: SimpleAddMedViewDelegate

    override fun getAnalyticsPageName(): String = "Add medications"

    override fun getLayoutId(): Int = R.layout.fragment_module_onboarding_flow_simple_add_meds

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = SimpleAddMedViewDelegate(viewLifecycleOwner, view, R.id.module_onboarding_flow_simple_add_meds_list)
        savedInstanceState?.getParcelableArray(SimpleAddMed.SAVED_STATE_KEY)?.let { presenter.restore(it) }
        presenter.bind(delegate)
        presenter.flowNavigationLiveData.observe(viewLifecycleOwner, Observer {
            if (it == FlowNavigation.Next) {
                mFlowInteractionCallback.nextPage()
            }
        })
    }

    /**
     * The presenter decides: it saves the named medications and moves on, or asks the user first.
     */
    override fun onNextPageAsked() {
        delegate.handleNextPageRequest()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if (::delegate.isInitialized) {
            delegate.onSaveInstanceState(outState)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): OnboardingFlowSimpleAddMedsFragment =
            BaseFragment.setupInstance(OnboardingFlowSimpleAddMedsFragment(), uri)
    }
}
