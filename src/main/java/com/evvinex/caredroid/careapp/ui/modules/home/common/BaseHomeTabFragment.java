/*
 * Base class for home tab fragments with a pull-to-refresh list tied to background sync.
 * setupInstance stores the module URI as the fragment's argument. onCreate takes the parent
 * fragment as host wrapper, which onCreateView then needs. onCreateView binds the views, sets the
 * refresh indicator from the current sync state, makes a swipe start a sync for the URI's person,
 * and passes the host's listener to the list. onSyncChanged, called by the event bus, keeps the
 * indicator in step with sync progress.
 */
package com.evvinex.caredroid.careapp.ui.modules.home.common;

import android.net.Uri;
import android.os.Bundle;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.squareup.otto.Subscribe;

public abstract class BaseHomeTabFragment extends BaseProgressCollectionFragment
        implements SwipeRefreshLayout.OnRefreshListener {

    protected SwipeRefreshLayoutExt mSwipeRefreshLayout;
    protected DelegateNonScrollEventListView mListView;

    /**
     * Starts as the fallback, so the wrapper is never null even before onCreate assigns one.
     */
    private BaseHomeTabFragment$HostTabWrapper mHostTabWrapper = BaseHomeTabFragment$HostTabWrapper$Fallback.INSTANCE;

    // ================================================================================================================
    // BaseHomeTabFragment contract
    // ================================================================================================================

    public static <T extends BaseHomeTabFragment> T setupInstance(T fragment, Uri uri) {
        // Returns the same fragment it was given, so a subclass factory can create, configure and
        // return it in one expression.
        final Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    // ================================================================================================================
    // Lifecycle
    // ================================================================================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no parent fragment the cast of null passes and the fallback is used. A parent that
        // does not implement the wrapper interface makes the cast throw ClassCastException.
        setHostTabWrapper((BaseHomeTabFragment$HostTabWrapper) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // Binding fills mSwipeRefreshLayout and mListView, so it must come before the lines that
        // use them. The unbinder is kept for onDestroyView.
        mUnbinder = ButterKnife.bind(this, v);

        // Reads the current sync state so a sync started before this view existed still shows as
        // refreshing.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // This relies on onCreate having run first, which leaves either the parent's wrapper or
        // the fallback here.
        mListView.setNonScrollableEventListener(mHostTabWrapper.getNonScrollableEventListener());

        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the view is destroyed, while the fragment itself may live
        // on.
        mUnbinder.unbind();
    }

    // ================================================================================================================
    // SwipeRefreshLayout$OnRefreshListener
    // ================================================================================================================

    @Override
    public void onRefresh() {
        // Syncs for the person id taken from this fragment's URI.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    // ================================================================================================================
    // BaseFragment
    // ================================================================================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_module_home_tab;
    }

    @Override
    protected int getContentType() {
        return 0;
    }

    @Override
    public AdapterView getAdapterView() {
        return mListView;
    }

    // ================================================================================================================
    // Events
    // ================================================================================================================

    @Override
    @Subscribe
    @SuppressWarnings("unused") // Used implicitly by the event bus
    public void onSyncChanged(SyncEvent event) {
        // Only a running, successful sync can turn the indicator on. Progress 0 shows it, 100
        // hides it, and a value such as 50 leaves it as it is. A stopped or failed sync always
        // hides it.
        if(event.mIsSyncing && event.isSuccess()) {
            switch(event.mProgress) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case 100:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
                default:
                    break;
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    // ================================================================================================================
    // Internal
    // ================================================================================================================

    private void setHostTabWrapper(BaseHomeTabFragment$HostTabWrapper hostWrapper) {
        // A null host is replaced with the fallback instance.
        mHostTabWrapper = hostWrapper == null ? BaseHomeTabFragment$HostTabWrapper$Fallback.INSTANCE : hostWrapper;
    }

}
