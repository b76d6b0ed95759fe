/*
 * Shows the self-service payment module. onViewCreated wraps the inflated view in a new
 * PaymentViewDelegate, gives it the card wrapper, the closest module callback and the uri, adds it
 * to the back-press interceptors and binds it to the presenter. A new delegate is built each time
 * the view is created.
 */
package com.evvinex.caredroid.careapp.ui.modules.payment

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

/**
 * Self-service Payment module.
 */
class PaymentFragment : BaseFragment() {

    /**
     * Assigned in onViewCreated, so reading it before then throws.
     */
    private lateinit var paymentViewDelegate: PaymentViewDelegate

    /**
     * Resolved on first use and then cached; it throws if the parent fragment is null or is not a
     * ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    private val paymentPresenter: PaymentPresenter by presenterProviderExt { PaymentPresenter() }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_payment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val delegate = PaymentViewDelegate(viewLifecycleOwner, view)
        if (delegate is AmaliaCardComponents) {
            delegate.setCardWrapperComponent(findCardWrapperComponent())
        }
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        backPressInterceptorsCache.add(delegate)
        paymentViewDelegate = delegate
        // The delegate is bound only after its callback and uri have been set.
        paymentPresenter.bind(paymentViewDelegate)

    }

    companion object {

        @JvmStatic
        fun newInstance(uri: Uri): PaymentFragment {
            // setupInstance attaches the uri to the fragment.
            return setupInstance(PaymentFragment(), uri)
        }
    }
}
