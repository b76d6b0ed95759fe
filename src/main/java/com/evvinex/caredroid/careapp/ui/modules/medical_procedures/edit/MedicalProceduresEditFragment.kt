/*
 * Hosts the medical procedures edit screen: once the view exists, it builds a view delegate, gives
 * it the card wrapper, module callback and uri found through the fragment, registers it for back
 * presses and binds it to the presenter. Module actions sent to this fragment are passed on to the
 * parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.edit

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

class MedicalProceduresEditFragment : BaseFragment(), ModuleCallback {

    lateinit var delegate: MedicalProceduresEditViewDelegate

    /**
     * Resolved on first use, so this throws only when an action arrives while the parent is
     * missing or isn't a ModuleCallback.
     */
    private val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    private val presenter: MedicalProceduresEditPresenter by presenterProviderExt { MedicalProceduresEditPresenter() }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    companion object {
        var TAG: String = MedicalProceduresEditFragment::class.java.simpleName

        @JvmStatic
        fun newInstance(uri: Uri): MedicalProceduresEditFragment = setupInstance(MedicalProceduresEditFragment(), uri)
    }

    override fun getLayoutId() = R.layout.fragment_module_medical_procedures_edit

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val lifecycleOwner = viewLifecycleOwner
        val rootView = view
        // A fresh delegate is built for each view, tied to the view's lifecycle rather than the
        // fragment's.
        delegate = MedicalProceduresEditViewDelegate(lifecycleOwner, rootView).apply {
            // The card wrapper is only set when the delegate implements AmaliaCardComponents.
            if (this is AmaliaCardComponents) setCardWrapperComponent(this@MedicalProceduresEditFragment.findCardWrapperComponent())
            moduleCallback = this@MedicalProceduresEditFragment.findClosestModuleCallback()
            uri = this@MedicalProceduresEditFragment.findUri()
        }

        // Registered so back presses can reach the delegate.
        backPressInterceptorsCache += delegate
        presenter.bind(delegate)
    }
}
