/*
 * Hosts the dashboard module screen. When the view is created it builds a DashboardViewDelegate,
 * gives it the card wrapper, closest module callback and URI, registers it for back presses if it
 * can handle them, then binds the presenter to it. Module action requests are passed up to the
 * parent fragment.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaBackPressInterceptor
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

class DashboardFragment : BaseFragment(), ModuleCallback {

    lateinit var delegate: DashboardViewDelegate
    private val presenter by presenterProviderExt { DashboardPresenter() }
    /**
     * Cast on first use, so a parent that does not implement ModuleCallback fails only when an
     * action is first forwarded.
     */
    private val moduleCallback by lazy { parentFragment as ModuleCallback }

    override fun getLayoutId(): Int = R.layout.fragment_module_dashboard

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val viewDelegate = DashboardViewDelegate(viewLifecycleOwner, view)
        // Optional capabilities are wired only when the view delegate supports them
        val capabilities: Any = viewDelegate
        if (capabilities is AmaliaCardComponents) {
            capabilities.setCardWrapperComponent(findCardWrapperComponent())
        }
        viewDelegate.moduleCallback = findClosestModuleCallback()
        viewDelegate.uri = findUri()
        if (capabilities is AmaliaBackPressInterceptor) {
            backPressInterceptorsCache.add(capabilities)
        }
        // Reading delegate before onViewCreated throws, since it is lateinit.
        delegate = viewDelegate

        // Binding comes last so the presenter sees a delegate that is already fully wired.
        presenter.bind(delegate)
    }

    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

    companion object {
        @JvmField var TAG: String = DashboardFragment::class.java.simpleName

        /**
         * The URI given here is what findUri later returns in onViewCreated.
         */
        @JvmStatic fun newInstance(uri: Uri): DashboardFragment {
            return BaseFragment.setupInstance(DashboardFragment(), uri)
        }
    }
}
