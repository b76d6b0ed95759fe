/*
 * Hosts the notification-sounds screen by inflating its layout, building a
 * NotificationSoundsViewDelegate over the created view, and then binding it to a
 * NotificationSoundsPresenter obtained through presenterProviderExt. Before binding, the delegate
 * gets a card wrapper, the closest module callback, the URI and a place in the back-press
 * interceptors.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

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

class NotificationSoundsFragment : BaseFragment() {

    companion object {

        val TAG = NotificationSoundsFragment::class.java.canonicalName

        @JvmStatic
        fun newInstance(uri: Uri): NotificationSoundsFragment {
            return BaseFragment.setupInstance(NotificationSoundsFragment(), uri)
        }
    }

    val presenter by presenterProviderExt { NotificationSoundsPresenter() }

    lateinit var delegate: NotificationSoundsViewDelegate

    /**
     * Resolved on first access and throws if there is no parent fragment or it does not implement
     * ModuleCallback.
     */
    val moduleCallback by lazy { parentFragment as ModuleCallback }

    override fun getLayoutId(): Int = R.layout.fragment_module_notification_sounds

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Inside apply, moduleCallback and uri set the delegate's properties, not this fragment's
        // lazy moduleCallback.
        delegate = NotificationSoundsViewDelegate(viewLifecycleOwner, view).apply {
            if (this is AmaliaCardComponents) {
                setCardWrapperComponent(this@NotificationSoundsFragment.findCardWrapperComponent())
            }
            moduleCallback = this@NotificationSoundsFragment.findClosestModuleCallback()
            uri = this@NotificationSoundsFragment.findUri()
            backPressInterceptorsCache.add(this)
        }

        // Binding comes last so the presenter gets a delegate that already has its callback and
        // URI.
        presenter.bind(delegate)
    }
}
