package com.evvinex.caredroid.careapp.ui.modules.home.common;

import butterknife.ButterKnife$Finder;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

/**
 * Binds the swipe layout and list from the inflated layout into the fragment, and clears them on
 * reset.
 */
public class BaseHomeTabFragment$$ViewInjector {

    public static void inject(ButterKnife$Finder finder, BaseHomeTabFragment target, Object source) {
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) finder.a(source, R.id.module_home_tab_swipe_refresh, "field 'mSwipeRefreshLayout'");
        target.mListView = (DelegateNonScrollEventListView) finder.a(source, R.id.module_home_tab_list, "field 'mListView'");
    }
    public static void reset(BaseHomeTabFragment target) {
        target.mSwipeRefreshLayout = null;
        target.mListView = null;
    }

}
