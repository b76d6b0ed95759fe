/*
 * Base for screens that show their content as tabs inside a child TabsContainerFragment.
 * onCreateView either reuses the container already registered under containerTag in the child
 * fragment manager or creates one from uri. It places the container into containerLayoutId only
 * when there is no saved state. The subclass is then set as the container's listener, and its
 * onCreate(owner) callback forwards to onTabsContainerViewCreated. The listener and callback are
 * both cleared again in onDestroyView. Nearly every other member simply forwards to the container.
 */
package com.evvinex.caredroid.careapp.ui.common.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.ui.activity.BaseActivity
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer
import com.evvinex.caredroid.careapp.ui.modules.common.HeaderTabInfo
import com.evvinex.caredroid.careapp.ui.modules.common.TabsContainerFragment

abstract class BaseTabsFragment : BaseFragment(), HorizontalPagerFragmentContainer.OnPageChangedListener, TabsContainerFragment.ContainerLifecycleObserver {

    abstract val containerLayoutId: Int
    abstract val containerTag: String

    /**
     * Assigned on each onCreateView, so calling any forwarding method before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var tabsContainerFragment: TabsContainerFragment

    fun addTabs(tabs: List<HeaderTabInfo>) = tabsContainerFragment.addTabs(tabs)

    fun addTabs(vararg tabs: HeaderTabInfo) = tabsContainerFragment.addTabs(tabs.asList())

    override fun onCreate(owner: LifecycleOwner) = onTabsContainerViewCreated()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = super.onCreateView(inflater, container, savedInstanceState)
        val fm = childFragmentManager
        // After a configuration change the child fragment manager restores the container under
        // containerTag, so looking it up first avoids creating a second instance.
        val cachedFragment = fm.findFragmentByTag(containerTag)
        tabsContainerFragment = if (cachedFragment != null) {
            cachedFragment as TabsContainerFragment
        } else {
            TabsContainerFragment.newInstance(uri)
        }

        // With saved state the restored container is already attached, so the replace transaction
        // runs only on first creation and is committed immediately through
        // BaseActivity.commitNowSafely.
        if (savedInstanceState == null) {
            val fragmentTransaction = fm.beginTransaction()
            fragmentTransaction.replace(containerLayoutId, tabsContainerFragment, containerTag)
            BaseActivity.commitNowSafely(baseActivity, fragmentTransaction)
        }

        tabsContainerFragment.setListener(this)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        tabsContainerFragment.setListener(null)
        tabsContainerFragment.setCallback(null)
    }

    open fun selectTab(position: Int) = tabsContainerFragment.selectTab(position)

    fun showTabs(show: Boolean) {
        tabsContainerFragment.setShowTabs(show)
    }

    fun setSwipeLocked(lock: Boolean) {
        tabsContainerFragment.setLocked(lock)
    }

    fun getCurrentTabId(): Int = tabsContainerFragment.currentTabId
    fun getCurrentTabFragment(): BaseFragment? = tabsContainerFragment.currentTabFragment
    fun getPreviousTabFragment(): BaseFragment? = tabsContainerFragment.previousTabFragment

    fun getTabFragment(position: Int): BaseFragment? = tabsContainerFragment.getFragment(position)

    fun getTabIds(): List<Int> = tabsContainerFragment.tabIds

    /**
     * Treats the position as a tab id, so this holds only where ids and positions coincide.
     */
    fun isCurrentTab(position: Int): Boolean = getCurrentTabId() == position

    open fun onTabsContainerViewCreated() {
    }

    /**
     * Returns null when the container has no header info for the position, after printing its tab
     * map.
     */
    fun getAnalyticsName(position: Int): String? {
        val headerInfo = tabsContainerFragment.getHeaderInfo(position)
        return if (headerInfo != null) headerInfo.analyticsName else {
            tabsContainerFragment.printTabMap()
            null
        }
    }
}
