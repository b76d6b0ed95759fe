/*
 * Hosts the drugstore module screen. When the view is created, it builds a DrugstoreViewDelegate,
 * connects it to the surrounding card wrapper, module callback, URI and back-press cache, and then
 * binds the presenter to it. When the module URI carries launch_retail set to true, the delegate
 * starts the retail flow right after binding. Module actions raised here go up to the parent
 * fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri

class DrugstoreViewFragment : BaseFragment(), ModuleCallback {

    private val presenter by presenterProviderExt { DrugstorePresenter() }
    /**
     * Resolved on first use; the cast throws if the parent fragment is absent or does not
     * implement ModuleCallback.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }
    internal lateinit var delegate: DrugstoreViewDelegate

    // Set by DrugstoreViewFragment_ViewBinding when the layout is bound.
    @JvmField var mCardAnchor: FrameLayout? = null

    override fun getLayoutId(): Int = R.layout.fragment_module_drugstore

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Optional capabilities are checked by type, so a delegate that is not an
        // AmaliaCardComponents or an AmaliaBackPressInterceptor skips that wiring.
        delegate = DrugstoreViewDelegate(viewLifecycleOwner, view).apply {
            if (this is AmaliaCardComponents) {
                this.setCardWrapperComponent(this@DrugstoreViewFragment.findCardWrapperComponent())
            }
            this.moduleCallback = this@DrugstoreViewFragment.findClosestModuleCallback()
            this.uri = this@DrugstoreViewFragment.findUri()
            if (this is AmaliaBackPressInterceptor) {
                backPressInterceptorsCache.add(this)
            }
        }
        // Binding comes before launchRetail, so the retail launch always runs on a delegate the
        // presenter is already bound to.
        presenter.bind(delegate)
        // A missing launch_retail argument counts as false, so a plain drugstore URI opens without
        // the retail flow.
        if (ModuleUri.getBooleanArgument(getUri(), Parameters.LAUNCH_RETAIL, false)) {
            delegate.launchRetail()
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(uri: Uri): DrugstoreViewFragment =
            BaseFragment.setupInstance(DrugstoreViewFragment(), uri)
    }

    class Parameters {
        companion object {
            val LAUNCH_RETAIL = "launch_retail"
            val SOURCE_CIURI = "source_ciuri"
        }
    }
}
