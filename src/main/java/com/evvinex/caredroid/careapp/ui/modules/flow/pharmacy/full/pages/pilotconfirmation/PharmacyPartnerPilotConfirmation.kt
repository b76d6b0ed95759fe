/*
 * Fragment for the pharmacy pilot confirmation page of the self-service flow. When its view is
 * created, it builds a PilotConfirmationViewDelegate and gives it the card wrapper, the closest
 * module callback and the uri. It then registers the delegate as a back press interceptor and
 * binds it to the presenter. onDestroyView unregisters the delegate before the view goes away.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.pilotconfirmation

import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.flow.base.AbandonableFlowPage
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.base.BaseSelfServiceFlowPageFragment

class PharmacyPartnerPilotConfirmation : BaseSelfServiceFlowPageFragment(), AbandonableFlowPage {

    companion object {

        val TAG: String = PharmacyPartnerPilotConfirmation::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): PharmacyPartnerPilotConfirmation = BaseFragment.setupInstance(PharmacyPartnerPilotConfirmation(), uri)
    }

    private val presenter: PilotConfirmationPresenter by presenterProviderExt()
    /**
     * Only set in onViewCreated, so reading it before then throws.
     */
    lateinit var delegate: PilotConfirmationViewDelegate

    @LayoutRes
    override fun getLayoutId(): Int = R.layout.fragment_module_pharmacy_partner_pilot_confirmation

    override fun getAnalyticsPageName(): String = "Dispensing pharmacy"

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val newDelegate = PilotConfirmationViewDelegate(viewLifecycleOwner, view)
        // The card wrapper is only handed over when the delegate implements AmaliaCardComponents.
        if (newDelegate is AmaliaCardComponents) {
            newDelegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        newDelegate.moduleCallback = findClosestModuleCallback()
        newDelegate.uri = findUri()
        // Removed again in onDestroyView, so the cache keeps no delegate of a destroyed view.
        backPressInterceptorsCache.add(newDelegate)
        this.delegate = newDelegate
        // The delegate field is assigned before binding, so it already holds the instance that
        // onDestroyView will remove.
        presenter.bind(delegate)
    }

    override fun onDestroyView() {
        backPressInterceptorsCache.remove(delegate)
        super.onDestroyView()
    }

    override fun getAbandonedPageValue() = "page-pilot-confirmation"
}
