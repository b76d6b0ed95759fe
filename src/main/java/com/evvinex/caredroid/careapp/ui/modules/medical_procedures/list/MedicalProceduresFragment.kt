/*
 * Hosts the medical procedures module screen. On each view creation it builds a view delegate,
 * wires it to the surrounding card wrapper, module callback, uri and back-press handling, and then
 * binds it to a presenter. Module action requests that reach this fragment as a ModuleCallback are
 * passed on to its parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.medical_procedures.list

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
 * Fragment of the medical procedures module.
 */
class MedicalProceduresFragment : BaseFragment(), ModuleCallback {

    /**
     * Lazy cast: the parent fragment must implement ModuleCallback, otherwise the first forwarded
     * action throws ClassCastException.
     */
    private val moduleCallback by lazy { parentFragment as ModuleCallback }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    /**
     * Main presenter for this view.
     */
    private val presenter: MedicalProceduresPresenter by presenterProviderExt {
        MedicalProceduresPresenter()
    }

    /**
     * Main delegate for this view.
     */
    lateinit var delegate: MedicalProceduresViewDelegate

    override fun getLayoutId(): Int = R.layout.fragment_module_medical_procedures

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A new delegate is built for every created view and tied to viewLifecycleOwner rather
        // than to the fragment itself.
        delegate = MedicalProceduresViewDelegate(
            lifecycleOwner = viewLifecycleOwner,
            view = view
        ).apply {
            (this as? AmaliaCardComponents)
                ?.setCardWrapperComponent(
                    this@MedicalProceduresFragment.findCardWrapperComponent()
                )

            // Resolved by findClosestModuleCallback, a separate lookup from the parentFragment
            // cast used by onModuleActionAsked.
            moduleCallback = this@MedicalProceduresFragment.findClosestModuleCallback()

            uri = this@MedicalProceduresFragment.findUri()

            backPressInterceptorsCache.add(this)
        }

        // Binding comes after the delegate is fully configured, so the presenter receives it with
        // its callback and uri already set.
        presenter.bind(delegate)

        super.setDefaultAppToolbarOptions(
            delegate.appToolbar
        )
    }

    companion object {

        /** Simple class name of this fragment. */
        var TAG: String = MedicalProceduresFragment::class.java.simpleName

        /**
         * Arguments such as the uri are attached by the shared setup.
         */
        @JvmStatic
        fun newInstance(uri: Uri): MedicalProceduresFragment =
            BaseFragment.setupInstance(MedicalProceduresFragment(), uri)
    }
}
