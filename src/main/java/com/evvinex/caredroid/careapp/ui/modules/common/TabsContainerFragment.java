/*
 * Hosts a strip of tabs over a horizontally paging fragment container and keeps the two in step.
 * onViewCreated creates the container, so it must run before addTab. For each HeaderTabInfo,
 * addTab creates a tab, records it in mTabMap under its id, adds the matching page to the
 * container and appends the tab to the strip. Selecting a tab moves the pager to that tab's
 * position. A page change scrolls the strip to the page index, relays the event to mListener and
 * tells the new page it is visible. Module actions are forwarded to the parent's ModuleCallback.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;

import butterknife.BindView;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.events.JalvibexLogLevel;
import com.evvinex.caredroid.android.support.design.widget.TabLayoutExt;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.events.lifecycle.LifecycleEventObserver;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.FragmentContainerFactory;
import com.evvinex.caredroid.careapp.ui.common.fragments.container.impl.HorizontalPagerFragmentContainer;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.google.android.material.tabs.TabLayout;

import java.util.List;

public class TabsContainerFragment extends BaseFragment implements ModuleCallback, HorizontalPagerFragmentContainer.OnPageChangedListener, TabLayout.OnTabSelectedListener, LifecycleEventObserver {

    /* Local types */
    public static interface ContainerLifecycleObserver extends LifecycleEventObserver{
        //Nothing fancy, just provide the same interface
    }

    /* Constants */
    public static final String                                     TAG = TabsContainerFragment.class.getCanonicalName();

    @BindView(R.id.module_base_tabs_pager_tabs_container)
    public TabLayoutExt                   mViewPagerTabs;

    /* Managed elements */
    public SparseArray<TabLayout.Tab>             mTabMap;

    /**
     * Optional. onCreate takes it from the parent fragment when the parent implements
     * ContainerLifecycleObserver; otherwise it stays null.
     */
    public ContainerLifecycleObserver               mContainerLifecycleObserver;
    public HorizontalPagerFragmentContainer         mContainer;

    /**
     * Both default to no-op implementations, so calls on them need no null checks.
     */
    @NonNull
    public ModuleCallback                           mCallback = ModuleCallback.Fallback.INSTANCE;
    @NonNull
    public HorizontalPagerFragmentContainer.OnPageChangedListener mListener = HorizontalPagerFragmentContainer.OnPageChangedListener.FALLBACK;

    /* Utils*/
    public static TabsContainerFragment newInstance(final Uri uri) {
        return setupInstance(new TabsContainerFragment(), uri);
    }

    /* Constructor */
    public TabsContainerFragment() {
        super();
        // Created in the constructor, so lookups work before any tab is added.
        mTabMap = new SparseArray<>();
    }

    /* Public methods */
    public void addTabs(@NonNull final List<HeaderTabInfo> tabs) {
        //Add all given tabs as sub-fragments and relevant map entries to enable direct access to them
        for (final HeaderTabInfo currTab : tabs) {
            addTab(currTab);
        }
    }

    public void addTabs(@NonNull final HeaderTabInfo... tabs) {
        //Add all given tabs as sub-fragments and relevant map entries to enable direct access to them
        for (final HeaderTabInfo currTab : tabs) {
            addTab(currTab);
        }
    }

    public void addTab(final HeaderTabInfo info){
        //Update view pager container
        final int tabId = info.getId();
        final TabLayout.Tab tab = mViewPagerTabs.newTab();
        tab.setText(info.getTitle());
        tab.setTag(info);
        Jalvibex.log("Storing tab id to cache: " + info.getTitle(), JalvibexLogLevel.Debug);
        mTabMap.put(tabId, tab);

        //Update fragment container
        Jalvibex.log("Committing fragment: " + info.getTitle(), JalvibexLogLevel.Debug);
        // Pages and tabs are appended in the same order, which keeps tab positions equal to page
        // indices; onTabSelected relies on this.
        mContainer.addPage(tabId, info.getClazz(), getUri());

        //Deal with tab selection
        Jalvibex.log("Adding tab to tab layout: " + info.getTitle(), JalvibexLogLevel.Debug);
        // Inserts at the end and selects the tab only when the strip is still empty, so the first
        // tab added starts selected.
        mViewPagerTabs.addTab(tab, mViewPagerTabs.getTabCount(), mViewPagerTabs.getTabCount() == 0);
    }

    @Nullable
    public BaseFragment getCurrentTabFragment() {
        return mContainer.getCurrentPageFragment();
    }

    public int getCurrentTabId() {
        return mContainer.getCurrentPage();
    }

    @Nullable
    public BaseFragment getFragment(final int tabId) {
        return mContainer.getPageFragment(tabId);
    }

    @Nullable
    public HeaderTabInfo getHeaderInfo(final int tabId) {
        final TabLayout.Tab tab = mTabMap.get(tabId);
        // addTab stored the HeaderTabInfo as the tab's tag. The result is null for an unknown id.
        return tab != null ? ((HeaderTabInfo) tab.getTag()) : null;
    }

    @Nullable
    public BaseFragment getPreviousTabFragment() {
        return mContainer.getPreviousPageFragment();
    }

    @NonNull
    public List<Integer> getTabIds() {
        return mContainer.getContainerEntryIds();
    }

    /* Lifecycle */
    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_base_tabs_container;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Get callback from parent
        setCallback((ModuleCallback) getParentFragment());
        if(getParentFragment() instanceof ContainerLifecycleObserver){
            setContainerLifecycleObserver((ContainerLifecycleObserver) getParentFragment());
        }
    }

    @Override
    public void onCreate(@NonNull final LifecycleOwner owner){
        // Links the tab strip to the container's pager view when an observed lifecycle reports
        // creation.
        mViewPagerTabs.setupWithHorizontalPagerViewGroup(mContainer.getHorizontalPagerViewGroup());
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Prepare container, don't forget the lifecycle callback if provided
        mContainer = FragmentContainerFactory.INSTANCE.create(this, HorizontalPagerFragmentContainer.class, R.id.module_base_tabs_pager_container, getUri());
        if(mContainerLifecycleObserver != null){
            mContainer.getViewLifecycle().addObserver(mContainerLifecycleObserver);
        }
        // Both sides are wired here: pager changes drive the tab strip, and tab selections drive
        // the pager.
        mContainer.setOnPageChangedListener(this);

        //Prepare tabs
        mViewPagerTabs.addOnTabSelectedListener(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        //Clear managed elements
        Jalvibex.log("Cleared tab map since view was destroyed", JalvibexLogLevel.Debug);
        // The tabs belonged to the destroyed view, so their entries are dropped and tabs must be
        // added again for a new view.
        mTabMap.clear();

        //Clean up
        final Lifecycle containerLifecycle = mContainer.getViewLifecycle();
        containerLifecycle.removeObserver(this);
        if(mContainerLifecycleObserver != null){
                mContainer.getViewLifecycle().removeObserver(mContainerLifecycleObserver);
        }
    }

    /* Listeners */

    @Override
    public void onModuleActionAsked(@NonNull final Uri actionId) {
        mCallback.onModuleActionAsked(actionId);
    }

    @Override
    public void onPageChanged(final int pageId, final int pageIdx, final int previousPageIdx) {
        //Force selection
        mViewPagerTabs.setScrollPosition(pageIdx, 0f, true, true);

        //Relay notification
        mListener.onPageChanged(pageId, pageIdx, previousPageIdx);

        //Refresh relevant page
        final BaseFragment modf = getCurrentTabFragment();
        // Pages that implement HeaderTabInfo.TabItem are told when they become the current page.
        if(modf instanceof HeaderTabInfo.TabItem){
            ((HeaderTabInfo.TabItem) modf).onModuleVisible();
        }
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
        //no-op
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        // Uses the tab's position as the page index.
        mContainer.setCurrentPage(tab.getPosition(), true);
    }

    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
        //no-op
    }

    /* Internal behavior */
    public void printTabMap() {
        //Detailed tab dump
        final StringBuilder stringBuilder = new StringBuilder();

        if (mTabMap == null || mTabMap.size() <= 0) {
            stringBuilder.append("{ EMPTY }");
        }

        stringBuilder.append("{\n");
        // Each entry is written roughly as {0={id=7, position=0}; the first number is the map
        // slot, not the tab id.
        for (int i = 0; i < mTabMap.size(); ++i) {
            if (i > 0) {
                stringBuilder.append(", ");
            }
            stringBuilder.append('{');
            stringBuilder.append(i);
            stringBuilder.append('=');
            final TabLayout.Tab tab = mTabMap.valueAt(i);
            if (tab != null) {
                stringBuilder.append('{');
                stringBuilder.append("id=");
                stringBuilder.append(mTabMap.keyAt(i));
                stringBuilder.append(", position=");
                stringBuilder.append(tab.getPosition());
                stringBuilder.append('}');
            }
        }
        stringBuilder.append('\n');
        stringBuilder.append('}');

        Jalvibex.log("Tabs maps status:" + stringBuilder.toString(), JalvibexLogLevel.Debug);
    }

    /* API - Getters / Setters */
    public boolean selectTab(final int index) {
        // The argument is used as a tab id key into mTabMap, not as a strip position. Returns
        // false when no tab has that id.
        final TabLayout.Tab tab = mTabMap.get(index);
        final boolean hasBeenSelected;
        if(tab != null){
            tab.select();
            hasBeenSelected = true;
        }
        else{
            hasBeenSelected = false;
        }

        return hasBeenSelected;
    }

    public void setCallback(@Nullable final ModuleCallback callback) {
        // A null callback maps to the fallback, so mCallback stays non-null.
        mCallback = callback == null ? Fallback.INSTANCE : callback;
    }

    private void setContainerLifecycleObserver(final ContainerLifecycleObserver containerLifecycleObservers) {
        mContainerLifecycleObserver = containerLifecycleObservers;
    }

    public void setListener(@Nullable final HorizontalPagerFragmentContainer.OnPageChangedListener listener) {
        if(listener == null){
            mListener = HorizontalPagerFragmentContainer.OnPageChangedListener.FALLBACK;
        }
        else{
            mListener = listener;
        }
    }

    public void setLocked(final boolean lock) {
        // Delegates to the container, so it works only after onViewCreated.
        mContainer.setLocked(lock);
    }

    public void setShowTabs(final boolean showTabs) {
        ViewUtils.toggleVisibility(showTabs, mViewPagerTabs);
    }
}
