/*
 * Displays the insurance edit module. When its view is created, it builds an
 * InsuranceEditViewDelegate and wires it to the card wrapper, the closest module callback, the
 * fragment's uri and the back-press interceptors. It then binds the presenter to that delegate.
 * Module actions raised by children are forwarded to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

class InsuranceEditFragment : BaseFragment(), ModuleCallback {


    internal lateinit var delegate: InsuranceEditViewDelegate
    /**
     * Resolved on first use, so the parent fragment must implement ModuleCallback or the cast
     * throws at that moment.
     */
    private val moduleCallback: ModuleCallback by lazy {
        parentFragment as ModuleCallback
    }

    private val presenter: InsuranceEditPresenter by presenterProviderExt {
        InsuranceEditPresenter()
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        InsuranceEditViewDelegate(viewLifecycleOwner, view).apply {

            // The card wrapper is wired only when the delegate's type implements
            // AmaliaCardComponents.
            if (this is AmaliaCardComponents) {
                setCardWrapperComponent(this@InsuranceEditFragment.findCardWrapperComponent())
            }
            moduleCallback = this@InsuranceEditFragment.findClosestModuleCallback()
            uri = this@InsuranceEditFragment.findUri()
            backPressInterceptorsCache.add(this)
            delegate = this
        }
        // Runs after delegate is assigned, since reading the lateinit field earlier would throw.
        presenter.bind(delegate)
    }

    override fun getLayoutId(): Int = R.layout.fragment_module_insurance_edit

    class Parameters {
        companion object {
            @JvmField
            val KEY_LABEL: String = Authorities.createKeyConst(TAG, "label")
        }
    }

    companion object {

        /**
         * Also serves as the prefix passed to Authorities.createKeyConst for the Parameters keys.
         */
        @JvmField
        var TAG: String = InsuranceEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): InsuranceEditFragment =
                setupInstance(InsuranceEditFragment(), uri)
    }
}
