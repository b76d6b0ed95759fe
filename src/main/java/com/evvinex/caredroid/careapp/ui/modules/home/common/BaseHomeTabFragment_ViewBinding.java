package com.evvinex.caredroid.careapp.ui.modules.home.common;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;

/**
 * Binds the swipe layout and list from the inflated layout into the fragment, and clears them on
 * reset.
 */
public class BaseHomeTabFragment_ViewBinding implements Unbinder {

    private BaseHomeTabFragment target;

    public BaseHomeTabFragment_ViewBinding(final BaseHomeTabFragment target, View source) {
        this.target = target;
        target.mSwipeRefreshLayout = (SwipeRefreshLayoutExt) Utils.findRequiredView(source, R.id.module_home_tab_swipe_refresh, "field 'mSwipeRefreshLayout'");
        target.mListView = (DelegateNonScrollEventListView) Utils.findRequiredView(source, R.id.module_home_tab_list, "field 'mListView'");
    }
    @Override
    public void unbind() {
        BaseHomeTabFragment target = this.target;
        target.mSwipeRefreshLayout = null;
        target.mListView = null;
    }

}
