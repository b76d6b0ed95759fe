/*
 * Hosts the achievements module screen. Each time its view is created, it builds a new view
 * delegate tied to the view lifecycle. It gives that delegate the card wrapper component, the
 * nearest module callback and this fragment's URI, and registers it as a back-press interceptor.
 * Only then does it bind the delegate to a presenter obtained through presenterProviderExt.
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.os.Bundle
import android.view.View

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.utils.getTagId
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback

class AchievementsViewFragment : BaseFragment() {

    /*
     * Fields
     */

    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }
    /**
     * It is only assigned in onViewCreated, so reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var delegate: AchievementsViewViewDelegate

    /*
     * Presenters / View Models
     */

    val presenter by presenterProviderExt { AchievementsViewPresenter() }

    /*
     * Life cycle
     */

    override fun getLayoutId() = R.layout.fragment_module_achievements

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // viewLifecycleOwner is used rather than the fragment itself, so anything the delegate
        // observes follows the view's lifetime and not the fragment's.
        val delegate = AchievementsViewViewDelegate(
            lifecycleOwner = viewLifecycleOwner,
            rootView = view
        )
        (delegate as? AmaliaCardComponents)?.setCardWrapperComponent(findCardWrapperComponent())
        delegate.moduleCallback = findClosestModuleCallback()
        delegate.uri = findUri()
        backPressInterceptorsCache.add(delegate)

        this.delegate = delegate

        // Binding comes last, after the callback, the URI and back-press registration are already
        // in place on the delegate.
        presenter.bind(this.delegate)
    }

    /*
     * Companions
     */

    companion object {

        val TAG = getTagId()

        /*
         * Static methods
         */

        @JvmStatic
        fun newInstance(uri: Uri): AchievementsViewFragment = setupInstance(AchievementsViewFragment(), uri)
    }
}
