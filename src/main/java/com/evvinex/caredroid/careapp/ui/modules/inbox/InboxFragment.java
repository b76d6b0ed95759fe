/*
 * Shows the inbox module as a list that holds one empty-state card in its header. It binds its
 * views with ButterKnife and links pull-to-refresh to a sync for the person id taken from the
 * module URI. Otto sync events then drive the refresh indicator. It has no loader of its own:
 * getLoader and getCollectionFromResult both return null, and the adapter is a FakeAdapter. Module
 * actions are passed on to the parent fragment when it exists, otherwise to the fallback callback.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.cards.InboxCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.FakeAdapter;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import java.util.List;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.squareup.otto.Subscribe;

@ModuleFragment(name = "inbox", action = "view")
public class InboxFragment extends BaseProgressCollectionFragment implements SwipeRefreshLayout.OnRefreshListener, ModuleCallback {
    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constants
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static final String TAG = InboxFragment.class.getSimpleName();
    /**
     * Derived from the simple class name plus a key string; getLoaderId returns it to the base
     * class.
     */
    private static final int INBOX_LOADER_ID = Authorities.createLoaderId(TAG, "inbox.loaderId");

    public static final long CARD_EMPTY_STATE_ID = Authorities.createItemId();

    public static final int CARD_EMPTY_STATE_POSITION = 0;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////////////////////////

    private ModuleCallback mCallback;

    /**
     * Returned by getAdapterView and attached to the cards wrapper in onCreateView.
     */
    ListView mInboxList;

    /**
     * Its refreshing flag follows SyncService.isSyncing when the view is built, and sync events
     * after that.
     */
    SwipeRefreshLayoutExt mSwipeRefreshLayout;

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Constructors
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public InboxFragment() {
        // Starts with the fallback so mCallback is never null, even before onCreate runs.
        mCallback = ModuleCallback.Fallback.INSTANCE;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Setup
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public static InboxFragment newInstance(final Uri uri) {
        InboxFragment fragment = new InboxFragment();
        Bundle args = new Bundle();
        // The URI goes into the arguments bundle under the base class key; Android keeps fragment
        // arguments when it recreates the fragment.
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        fragment.setArguments(args);
        return fragment;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Setters
    ///////////////////////////////////////////////////////////////////////////////////////////////

    public void setCallback(ModuleCallback callback) {
        // Null is replaced by the fallback, so onModuleActionAsked can always call through.
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Lifecycle
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This card is built without an item id and takes a fragment in place of a front card.
        // onViewCreated later attaches it by the canonical class name of InboxCardEmptyState.
        getCardsWrapper().add(CardsWrapper.Builder.create()
            .inHeader().atPosition(CARD_EMPTY_STATE_POSITION).withFragment(InboxCardEmptyState.newInstance(getUri())));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent passes the cast and becomes the fallback; a parent that does not implement
        // ModuleCallback makes the cast throw ClassCastException.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public Loader getLoader(int i, Bundle bundle) {
        // No loader is supplied for INBOX_LOADER_ID.
        return null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View content = super.onCreateView(inflater, container, savedInstanceState);
        // Binding must happen before the swipe layout is touched below; the unbinder is kept so
        // onDestroyView can release the bindings.
        mUnbinder = ButterKnife.bind(this, content);

        // Taking the initial state from SyncService means a sync already running when the view is
        // rebuilt shows the spinner straight away.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mSwipeRefreshLayout.setLocked(true);

        // Links the cards wrapper to the inbox list so header cards such as the empty state can be
        // shown in it.
        getCardsWrapper().attach(mInboxList);
        return content;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The empty-state card is looked up by the canonical name of its class and attached only
        // after super.onViewCreated.
        getCardsWrapper().attachToView(InboxCardEmptyState.class.getCanonicalName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings after the base class has torn down the view.
        mUnbinder.unbind();
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // The person id is parsed from the module URI and passed to UiUtils.sync together with the
        // hosting activity.
        final long personId = ModuleUri.getPersonId(getUri());
        UiUtils.sync(getBaseActivity(), personId);
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // The spinner turns on only for a successful in-progress event at progress 0 and turns off
        // at 100. For example, progress 50 leaves it unchanged, while any event that is not
        // syncing or not successful turns it off.
        if (event.mIsSyncing && event.isSuccess()) {
            if (event.mProgress == 0) {
                mSwipeRefreshLayout.setRefreshing(true);
            } else if (event.mProgress == 100) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onModuleActionAsked(final Uri uri) {
        // Passes the URI on unchanged to the parent or fallback callback.
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public AdapterView getAdapterView() {
        // Gives the base class the same list that the cards wrapper was attached to.
        return mInboxList;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // BaseProgressCollectionFragment
    ///////////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public AdapterExt getAdapter() {
        // Returns a new adapter on each call.
        return new FakeAdapter();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_inbox;
    }

    @Override
    public int getContentType() {
        return 37;
    }

    @Override
    public int getLoaderId() {
        return INBOX_LOADER_ID;
    }

    @Override
    public List getCollectionFromResult(LoaderResult result) {
        // No loader of its own (getLoader gives null), so there is no collection to read.
        return null;
    }
}
