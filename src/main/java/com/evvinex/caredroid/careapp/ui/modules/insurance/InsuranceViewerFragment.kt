/*
 * Hosts the insurance viewer screen, created with a Uri through newInstance. Each time the view is
 * created it builds a view delegate, gives it the card wrapper, the closest module callback and
 * the fragment's uri, registers it in backPressInterceptorsCache, then binds it to the presenter.
 * Module actions it receives go to the parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance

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

class InsuranceViewerFragment : BaseFragment(), ModuleCallback {

    private val moduleCallback: ModuleCallback by lazy {
        // Cast runs on the first forwarded action and throws if the parent fragment is not a
        // ModuleCallback.
        parentFragment as ModuleCallback
    }

    private val presenter: InsuranceViewerPresenter by presenterProviderExt {
        InsuranceViewerPresenter()
    }

    lateinit var delegate: InsuranceViewerViewDelegate

    companion object {
        @JvmField
        var TAG: String = InsuranceViewerFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): InsuranceViewerFragment =
            BaseFragment.setupInstance(InsuranceViewerFragment(), uri)
    }

    override fun getLayoutId() = R.layout.fragment_module_insurance_viewer

    override fun onModuleActionAsked(
        uri: Uri
    ) = moduleCallback.onModuleActionAsked(uri)

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        // A new delegate replaces the old one for each created view; reading it before
        // onViewCreated throws.
        delegate = InsuranceViewerViewDelegate(viewLifecycleOwner, view).apply {
            (this as? AmaliaCardComponents)?.setCardWrapperComponent(
                this@InsuranceViewerFragment.findCardWrapperComponent()
            )
            moduleCallback = this@InsuranceViewerFragment.findClosestModuleCallback()
            uri = this@InsuranceViewerFragment.findUri()
            backPressInterceptorsCache.add(this)
        }
        // Binding comes last so the presenter gets a fully configured delegate.
        presenter.bind(delegate)
    }
}
