/*
 * Shows an achievements viewer inside a parent module. When the view is created, it builds a view
 * delegate, gives it the card wrapper, the closest module callback and the uri, and registers it
 * for back presses. It then routes the delegate's events to onViewEvent and binds the presenter to
 * it. After a call-to-action click sets a flag, onResume calls sync().
 */
package com.evvinex.caredroid.careapp.ui.modules.achievements

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.findCardWrapperComponent
import com.evvinex.caredroid.careapp.amalia.findClosestModuleCallback
import com.evvinex.caredroid.careapp.amalia.findUri
import com.evvinex.caredroid.careapp.amalia.presenterProviderExt
import com.evvinex.caredroid.careapp.amalia.ui.AmaliaCardComponents
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.utils.getTagId
import com.talmetec.amalia.core.ViewEvent

class AchievementsViewerFragment : BaseFragment() {

    /**
     * The cast is lazy, so a parent that is not a ModuleCallback fails with ClassCastException on
     * first access, not when the fragment attaches.
     */
    val moduleCallback: ModuleCallback by lazy { parentFragment as ModuleCallback }

    private lateinit var delegate: AchievementsViewerViewDelegate

    /**
     * Set once a call to action was clicked, so the viewer syncs on resume.
     */
    private var shouldSyncOnResume = false

    private val presenter by presenterProviderExt { AchievementsViewerPresenter() }

    override fun getLayoutId(): Int = R.layout.fragment_module_achievements_viewer

    override fun onResume() {
        super.onResume()
        if (shouldSyncOnResume) {
            sync()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        delegate = AchievementsViewerViewDelegate(viewLifecycleOwner, view).apply {
            // Inside apply, this is the delegate, so the card wrapper and the moduleCallback and
            // uri assignments below go to the delegate, not to the fragment.
            if(this is AmaliaCardComponents) {
                setCardWrapperComponent(findCardWrapperComponent())
            }
            moduleCallback = findClosestModuleCallback()
            uri = findUri()

            backPressInterceptorsCache.add(this)
        }

        delegate.propagateEventsTo(::onViewEvent)

        presenter.bind(delegate)
    }

    fun onViewEvent(event: ViewEvent) {
        // Only CtaClicked is acted on; any other event falls through the when and is ignored.
        when (event) {
            is AchievementsViewerViewEvent.CtaClicked -> {
                shouldSyncOnResume = true
            }
        }
    }

    companion object {
        val TAG = getTagId()

        @JvmStatic
        fun newInstance(uri: Uri): AchievementsViewerFragment {
            return setupInstance(AchievementsViewerFragment(), uri)
        }
    }
}
