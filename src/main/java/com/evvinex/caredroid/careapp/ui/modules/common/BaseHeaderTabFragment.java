/*
 * Base fragment for a list tab whose Uri identifies a person. setupInstance places the Uri in the
 * argument bundle before the fragment is used. onCreateView wraps the bound list view in a
 * scrollable container, which getScrollableContainer then exposes. Pull-to-refresh starts a sync
 * for the person id read from that Uri.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;

public abstract class BaseHeaderTabFragment extends BaseProgressCollectionFragment implements SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.module_home_list_tab_base_listview) protected DelegateNonScrollEventListView mListView;

    // Properties
    //
    private BaseScrollableContainer mScrollableContainer;

    // Public methods
    //

    /**
     * <strong>Call this instead of</strong> an instance Creator. It will setup the instance internal.
     *
     * @param baseHeaderTabFragment the instance that we try to setup
     * @param uri                   the uri to associate with this fragment
     * @param <T>                   the type of {@link com.evvinex.caredroid.careapp.ui.modules.common.BaseHeaderTabFragment}
     *
     * @return baseHeaderTabFragment well initialized.
     */
    public static <T extends BaseHeaderTabFragment> T setupInstance(T baseHeaderTabFragment, Uri uri) {
        // A fresh bundle replaces any arguments set earlier. Call this before the fragment is
        // added, because onRefresh later reads the person id back through getUri().
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        baseHeaderTabFragment.setArguments(args);
        return baseHeaderTabFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_home_list_tab;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The container is built after super.onCreateView returns, so it wraps the mListView
        // instance present once that call has inflated getLayoutId().
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // A new container is made on each view creation. Until the first onCreateView,
        // getScrollableContainer returns null.
        mScrollableContainer = new ListViewScrollableContainer();
        mScrollableContainer.setScrollableView(mListView);
        return rootView;
    }

    @Override
    protected int getContentType() {
        return 0;
    }

    // Contract : SwipeRefreshLayout.OnRefreshListener
    //
    @Override
    public void onRefresh() {
        // The sync is scoped to the person id parsed from this fragment's Uri, so refreshing one
        // tab only asks for that person's data.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }
}
