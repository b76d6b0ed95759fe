/*
 * Hosts the shipments module: a toolbar and a tabs container with upcoming and past shipment
 * lists, and it passes module actions on to whoever owns it. On attach it takes its parent
 * fragment as the callback. Both the toolbar's navigation button and the child tabs, through
 * onModuleActionAsked, send their action URIs to that callback. The base tabs class finds the
 * container through containerLayoutId and containerTag, and onTabsContainerViewCreated is where
 * the two tabs are added.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View

import androidx.appcompat.widget.Toolbar

import butterknife.BindString
import butterknife.BindView

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseTabsFragment
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment
import com.evvinex.caredroid.ktx.snackbarWhenOffline

class ShipmentsRootFragment : BaseTabsFragment(), ModuleCallback {

    /**
     * Non-null. It starts at the fallback instance, and setCallback falls back to it on null, so
     * callers never need a null check.
     */
    private var moduleCallback : ModuleCallback = ModuleCallback.Fallback.INSTANCE

    @BindView(R.id.module_shipments_toolbar) lateinit var toolbar : Toolbar
    @BindString(R.string.module_shipments_tab_past_shipments) lateinit var mPastShipmentsTabTitle: String
    @BindString(R.string.module_shipments_tab_upcoming_shipments) lateinit var mUpcomingShipmentsTabTitle: String

    companion object {

        val TAG = ShipmentsRootFragment::class.java.canonicalName!!

        @JvmStatic
        fun newInstance(uri: Uri): ShipmentsRootFragment {
            return BaseFragment.setupInstance(ShipmentsRootFragment(),
                    uri)
        }

        /**
         * Combines this class's canonical name, a colon and TabsContainerFragment.TAG, so the
         * container's tag carries this fragment's name.
         */
        val TABS_FRAGMENT_TAG = TAG + ":" + TabsContainerFragment.TAG
    }

    override val containerLayoutId: Int get() {
        return R.id.module_shipments_root_tabs_root
    }

    override val containerTag: String get() {
        return TABS_FRAGMENT_TAG
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_module_shipments_root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Requires a parent fragment that implements ModuleCallback; otherwise this cast throws.
        // It also replaces any callback set earlier through setCallback.
        moduleCallback = parentFragment as ModuleCallback
    }

    override fun onTabsContainerViewCreated() {
        super.onTabsContainerViewCreated()
        // Tab order matches the position constants: upcoming at POSITION_UPCOMING (0), past at
        // POSITION_PAST (1).
        addTabs(
                HeaderTabInfo(UpcomingShipmentsFragment::class.java, mUpcomingShipmentsTabTitle, POSITION_UPCOMING),
                HeaderTabInfo(PastShipmentsListFragment::class.java, mPastShipmentsTabTitle, POSITION_PAST)
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Asks the owner to close the module as cancelled, for the person taken from this
        // fragment's uri.
        toolbar.setNavigationOnClickListener { moduleCallback.onModuleActionAsked(
                ModuleUri.performActionEditCloseCancelled().forPerson(uri).build()) }
        this.snackbarWhenOffline(R.string.module_shipments_error_no_internet)
    }

    override fun onPageChanged(position: Int, positionOffset: Int, positionOffsetPixels: Int) {
    }

    fun setCallback(callback: ModuleCallback?) {
        // A null argument resets to the fallback. The next onAttach overwrites whatever is set
        // here with the parent fragment.
        moduleCallback = callback ?: ModuleCallback.Fallback.INSTANCE
    }

    /**
     * Action URIs from child fragments pass unchanged to the current owner callback.
     */
    override fun onModuleActionAsked(uri: Uri) {
        moduleCallback.onModuleActionAsked(uri)
    }

}
