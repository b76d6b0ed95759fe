/*
 * Shows one person's inbox conversations as a list fed by a loader, with an empty-state card in
 * the list header. onCreate builds the person-scoped query, the post-processor, the card and the
 * callback taken from the parent fragment; onCreateView then wires the list, swipe-to-refresh, the
 * adapter and a footer. getLoader combines the query and the post-processor,
 * getCollectionFromResult reads the post-processed result, and onLoadFinished shows or hides the
 * empty-state card. A tap opens the messages of the chosen conversation, a long press starts an
 * action mode for it, and sync events drive the refresh spinner and reload the list.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.cards.InboxConversationsCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.DelegateNonScrollEventListView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;

public class InboxConversationsFragment extends BaseProgressCollectionFragment<ExpandedConversation>
        implements SwipeRefreshLayout.OnRefreshListener, ModuleCallback {

    public static final String TAG = InboxConversationsFragment.class.getSimpleName();

    // --- Properties

    public static final int CARD_EMPTY_STATE_POSITION = 0;

    public static final int INBOX_LOADER_ID = Authorities.createLoaderId(TAG, "inbox.loader.id");

    /**
     * Created once per fragment; onCreateView points it at the list view.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    public InboxConversationsAdapter mAdapter;

    /**
     * Built once in onCreate and reused by every getLoader call, so the person filter stays fixed
     * for the fragment's lifetime.
     */
    public PreparedQuery<InboxConversation> mConversationQuery;

    /**
     * Starts at the fallback instance and setCallback substitutes it for null, so mCallback is
     * never null.
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    @Nullable
    public InboxConversationsAdapter.PostProcessor mPostProcessor;

    // --- Views

    @BindView(R.id.module_inbox_conversations_list)
    public DelegateNonScrollEventListView mInboxList;

    @BindView(R.id.module_inbox_conversations_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefresh;

    // --- Real action

    public static InboxConversationsFragment newInstance(Uri uri) {
        final InboxConversationsFragment fragment = new InboxConversationsFragment();
        return BaseFragment.setupInstance(fragment, uri);
    }

    // --- Fragment

    /**
     * Add cards to the inbox conversations fragment.
     */
    private void addCards() {
        // The card sits in the header at position 0 and is looked up later by its tag when
        // onLoadFinished attaches or detaches it.
        getCardsWrapper().add(CardsWrapper.Builder.createWithAnimation(ViewUtils.getLongAnimTime(getContext()))
                .inHeader()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(InboxConversationsCardEmptyState.newInstance(getUri()))
        );
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_inbox_conversations;
    }

    @Override
    public int getContentType() {
        return 46;
    }

    @Override
    public AdapterExt getAdapter() {
        return mAdapter;
    }

    @Override
    public int getLoaderId() {
        return INBOX_LOADER_ID;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Relies on mConversationQuery and mPostProcessor, both set in onCreate, so the loader
        // must not be created before onCreate has run.
        return Content.get().getSyncableDao(InboxConversation.class, true)
                .getSessionListLoader(getActivity(), mConversationQuery, true, mPostProcessor);
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public InboxConversationsAdapter.AdapterResult getCollectionFromResult(@NonNull LoaderResult result) {
        // The cast holds only while the loader is built with this fragment's PostProcessor, whose
        // post-process result is an AdapterResult.
        return ((InboxConversationsAdapter.AdapterResult) result.mPostProcessResult);
    }

    @OnItemClick(R.id.module_inbox_conversations_list)
    public void onConversationClickAsked(AdapterView<?> adapterView, View view, int position, long id) {
        // The list has a header card, so positions are shifted by one
        final ExpandedConversation expandedConversation = (ExpandedConversation) mAdapter.getItem(position > 0 ? position - 1 : 0);
        // A null item means nothing is opened.
        if (expandedConversation != null) {
            // The resulting viewer Uri names the person, the inbox module, the conversation's
            // local id and the inbox_messages view, and it is handed to the parent through
            // mCallback.
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer()
                    .forPerson(getUri())
                    .on("inbox")
                    .withId(expandedConversation.mConversation.getLocalId())
                    .on("inbox_messages")
                    .build());
        }
    }

    @OnItemLongClick(R.id.module_inbox_conversations_list)
    public boolean onConversationLongClickAsked(AdapterView<?> adapterView, View view, int position, long id) {
        final ExpandedConversation expandedConversation = (ExpandedConversation) mAdapter.getItem(position > 0 ? position - 1 : 0);
        if (expandedConversation != null) {
            // The action mode receives a result Uri naming this conversation and this fragment as
            // its callback, so its actions reach the parent through onModuleActionAsked.
            final InboxConversationsActionMode actionMode = new InboxConversationsActionMode(getActivity(),
                    ModuleUri.performResult().forPerson(getUri()).on("inbox").withId(expandedConversation.mConversation.getLocalId()).build(),
                    this);
            startActionMode(actionMode);
            // Returning true consumes the long press, so no ordinary click is delivered after it.
            return true;
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addCards();

        mPostProcessor = new InboxConversationsAdapter.PostProcessor(getActivity());

        final Content content = Content.get();
        mConversationQuery = buildConversationsQuery(content, getUri());

        // The parent fragment must implement ModuleCallback or this cast throws; with no parent
        // fragment, setCallback falls back to the default instance.
        setCallback((ModuleCallback) getParentFragment());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = super.onCreateView(inflater, container, savedInstanceState);
        mListViewScrollableContainer.setScrollableView(mInboxList);
        mSwipeRefresh.setSwipeableChildren(new View[]{mInboxList});
        // The spinner starts in whatever state a sync already running at view creation implies.
        mSwipeRefresh.setRefreshing(SyncService.isSyncing());
        mSwipeRefresh.setOnRefreshListener(this);

        // The adapter is created with each view, so getAdapter returns null until onCreateView has
        // run.
        mAdapter = new InboxConversationsAdapter(getActivity());

        getCardsWrapper().attach(mInboxList);

        // The footer is passed as not selectable and only adds padding below the last
        // conversation.
        mInboxList.addFooterView(createBottomPaddingView(), null, false);
        return view;
    }

    @Override
    public void onModuleActionAsked(@NonNull Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onRefresh() {
        // A pull starts a full sync; the spinner is stopped later by onSyncChanged, not here.
        UiUtils.fullSync(requireContext());
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // A failed sync or a gone entity stops the spinner whatever the progress value is.
        if (!event.isSuccess() || event.mIsEntityGone) {
            mSwipeRefresh.setRefreshing(false);
        } else {
            final int progress = event.mProgress;
            // Only progress 0 starts and progress 100 stops the spinner; values in between leave
            // it unchanged, so 0, 40, 100 shows it spinning until the last event.
            if (progress == 0) {
                mSwipeRefresh.setRefreshing(true);
            } else if (progress == 100) {
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onSyncInboxChanged(InboxSyncEvent event) {
        // Only a finished and successful inbox sync restarts the loader for the person in this
        // fragment's Uri; partial or failed syncs keep the current list.
        if (event.mProgress == 100) {
            if (CareDroidException.isSuccess(event.mResult)) {
                // Update list content
                restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
            }
        }
    }

    public void setCallback(@Nullable ModuleCallback callback) {
        mCallback = callback == null ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult data) {
        super.onLoadFinished(loader, data);

        // mCollectionCount is expected to be updated by super.onLoadFinished, which is why the
        // super call comes first; with no conversations the card is shown on the background color,
        // otherwise the list turns white and the card is removed.
        if (mCollectionCount == 0) {
            mInboxList.setBackgroundColor(getResources().getColor(R.color.background));
            getCardsWrapper().attachToView(InboxConversationsCardEmptyState.TAG);
        } else {
            mInboxList.setBackgroundColor(Color.WHITE);
            getCardsWrapper().detachFromView(InboxConversationsCardEmptyState.TAG);
        }
    }

    // --- Queries

    public static PreparedQuery<InboxConversation> buildConversationsQuery(Content content, Uri uri) {
        try {
            QueryBuilder<InboxConversation, Long> qb = ((InboxConversationDao) content.getBaseDao(InboxConversation.class)).queryBuilder();

            // Conversations are ordered newest updated_at first, restricted to the Uri's person
            // and to rows not flagged is_deleted.
            qb.orderBy("updated_at", false)
                    .where()
                    .eq("person_local_id", ModuleUri.getPersonId(uri))
                    .and()
                    .eq("is_deleted", false);

            return qb.prepare();
        } catch (SQLException e) {
            // Wrapping the SQLException as unchecked makes onCreate fail outright instead of
            // running without a query.
            throw new RuntimeException(e);
        }
    }

}
