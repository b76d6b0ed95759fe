/*
 * Shows one person's journals as a list, with the loader id and loader defined here and the
 * progress, collection and cards handling in BaseProgressCollectionFragment. onCreate registers
 * the empty-state card, takes the parent fragment as the module callback and builds the adapter;
 * onCreateView then wires the bound views, the add button, the list listeners and a padding
 * footer. Every navigation step (viewing, adding, closing) is a ModuleUri built from getUri() and
 * passed to mCallback. Sync events drive the pull-to-refresh spinner, and each finished load
 * either shows the empty-state card or asks the callback to open the first journal.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.JournalCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * Fragment allowing to browse journals.
 */
public class JournalsFragment extends BaseProgressCollectionFragment<JournalsAdapter.ExpandedJournal> implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ModuleCallback, JournalsAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Tag
     */
    public final static String TAG = JournalsFragment.class.getSimpleName();
    /**
     * Position of the empty-state card within the footer group of the cards wrapper; only addCards
     * uses it.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Loader id for the journals list
     */
    public final static int JOURNALS_LIST_LOADER_ID =
            Authorities.createLoaderId(TAG, "journalsListLoader");

    /**
     * Journals adapter
     */
    public JournalsAdapter mJournalsAdapter;

    /**
     * List.
     */
    @BindView(R.id.module_journal_list)
    public ListView mJournalsList;

    /**
     * Return layout
     */
    @BindView(R.id.module_journal_quick_return)
    public QuickReturnLayout mQuickReturnLayout;

    /**
     * Toolbar.
     */
    @BindView(R.id.module_journal_toolbar)
    public Toolbar mToolbar;

    /**
     * Swipe refresh layout
     */
    @BindView(R.id.module_journal_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    /**
     * Async task tracker
     */
    public final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /**
     * Scrollable container wrapping the journals list.
     */
    public final ListViewScrollableContainer mListViewScrollableContainer = new ListViewScrollableContainer();

    /**
     * The module callback
     */
    public ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /**
     * Registers the empty-state card, built from the same content URI; onLoadFinished later shows
     * or hides it by its TAG.
     */
    private void addCards() {
        CardsWrapper cardsWrapper = getCardsWrapper();

        CardsWrapper.Builder builder = CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(JournalCardEmptyState.newInstance(getUri()));
        cardsWrapper.add(builder);
    }

    /**
     * Create a new instance of fragment
     *
     * @param uri the fragment content URI
     * @return a new instance of fragment
     */
    public static JournalsFragment newInstance(Uri uri) {
        final JournalsFragment journalsFragment = new JournalsFragment();
        return setupInstance(journalsFragment, uri);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_journal;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    /**
     * Returns null until onCreate has built the adapter.
     */
    @Override
    public AdapterExt getAdapter() {
        return mJournalsAdapter;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mListViewScrollableContainer;
    }

    @Override
    public Uri getUri() {
        // Reads the URI from the fragment arguments under KEY_FRAGMENT_URI_ARG; if the arguments
        // lack that key this returns null, and if there are no arguments at all it throws.
        return getArguments().getParcelable(KEY_FRAGMENT_URI_ARG);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<JournalsAdapter.ExpandedJournal> getCollectionFromResult(LoaderResult loaderResult) {
        // Relies on the journals loader putting a List of ExpandedJournal into mPostProcessResult;
        // a list of another element type is not caught here and fails only when an element is
        // used.
        return (List<JournalsAdapter.ExpandedJournal>) loaderResult.mPostProcessResult;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Ignores id and args; the loader is always scoped to the person id carried by the
        // fragment URI.
        return JournalsAdapter.createJournalsLoader(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    @Override
    public int getLoaderId() {
        return JOURNALS_LIST_LOADER_ID;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before delegating to the superclass, so the person id is already in place during the
        // superclass's activity-created handling.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cards are registered here, before onCreateView attaches the wrapper to the list.
        addCards();

        // A parent fragment that is not a ModuleCallback throws ClassCastException here; with no
        // parent the cast yields null, which setCallback replaces with the fallback.
        setCallback((ModuleCallback) getParentFragment());

        Analytics.getInstance().trackModuleViewed("All Journals", ModuleUri.isEveryone(getUri()));

        // Built here so getAdapter is non-null before the views are created; the fragment itself
        // serves as the adapter's Callback.
        mJournalsAdapter = new JournalsAdapter(getBaseActivity(), this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so the superclass must have
        // inflated the layout and bound them by now.
        final View view = super.onCreateView(inflater, container, savedInstanceState);

        // Setup sticky view
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.journal_sticky_view);

        // Setup refresh
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // The spinner starts in the current global sync state, since a sync may already be
        // running; swiping calls onRefresh.
        mSwipeRefreshLayout.setOnRefreshListener(this);

        // Setup action add button
        final FloatingActionButton mActionAdd = (FloatingActionButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_sticky_view_action_add);
        // The add button belongs to the sticky view attached above, so it is found through the
        // quick-return layout; tapping it asks for an add action on journal for this person.
        mActionAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("journal").build());
            }
        });


        // Single choice mode keeps at most one row checked, and the quick-return layout receives
        // scroll events to show or hide the sticky bottom view.
        mJournalsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mJournalsList.setOnItemClickListener(this);
        mJournalsList.setOnItemLongClickListener(this);
        mJournalsList.setOnScrollListener(mQuickReturnLayout);

        mListViewScrollableContainer.setScrollableView(mJournalsList);

        // The cards wrapper is attached before the padding footer is added; passing false makes
        // that footer unselectable, so it takes no clicks.
        getCardsWrapper().attach(mJournalsList);
        mJournalsList.addFooterView(createBottomPaddingView(), null, false);

        // Toolbar navigation asks the callback to close the module as a cancelled edit instead of
        // popping the fragment itself.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Close the module as a cancelled edit
                mCallback.onModuleActionAsked(ModuleUri
                        .performActionEditCloseCancelled()
                        .forPerson(getUri())
                        .build());
            }
        });

        return view;
    }

    @Override
    public void onDestroy() {
        // Tracked async tasks are cancelled before the superclass teardown.
        mTracker.cancellAllInterrupt();
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // ListView positions count header views and adapter positions do not; with one header, row
        // position 1 maps to adapter item 0.
        position -= mJournalsList.getHeaderViewsCount();

        final JournalsAdapter.ExpandedJournal expandedJournal = mJournalsAdapter.getItem(position);
        // A position that yields no item is ignored.
        if (expandedJournal != null) {
            mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(expandedJournal.getJournal().getLocalId()).build());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
        position -= mJournalsList.getHeaderViewsCount();

        final JournalsAdapter.ExpandedJournal expandedJournal = mJournalsAdapter.getItem(position);
        if (expandedJournal != null) {
            // A non-deletable journal only gets an info toast; a deletable one starts a
            // JournalActionMode whose result URI targets that journal's local id.
            if (!expandedJournal.getJournal().isDeletable()) {
                CareDroidToast.showText(getBaseActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
            } else {
                startActionMode(new JournalActionMode(getActivity(), ModuleUri.performResult().forPerson(getUri()).on("journal").withId(expandedJournal.getJournal().getLocalId()).build(), this));
            }
        }

        // Returns true even when nothing was done, so the long press is always consumed and no
        // item click follows it.
        return true;
    }

    @Override
    public void onJournalViewerAsked(long journalLocalId) {
        // Viewer requests from the adapter use the same URI shape as a row click.
        mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri()).on("journal").withId(journalLocalId).build());
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @Override
    public void onRefresh() {
        // Syncs only this module's person; the sync events that follow drive the spinner.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{1});
    }

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent syncEvent) {
        // Events may arrive after the view is gone, so they are ignored unless the fragment is
        // added and its views exist.
        if (getView() != null && isAdded() && mQuickReturnLayout != null) {
            if (!syncEvent.isSuccess() || syncEvent.mIsEntityGone) {
                // The sync failed or the entity is gone
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                // Only the end points change the spinner: 0 turns it on and 100 turns it off,
                // while a value in between, such as 40, leaves it as it is.
                if (syncEvent.mProgress == 0) {
                    mSwipeRefreshLayout.setRefreshing(true);
                } else if (syncEvent.mProgress == 100) {
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        }
    }

    @Subscribe
    public void onSyncJournalEntriesChanged(final JournalsSyncEvent syncEvent) {
        String message = "onSyncJournalEntriesChanged(): event: " + syncEvent;
        // Hands the journal sync result, keyed by the event's local id, to the superclass
        // collection handling.
        onSyncCollectionChange(syncEvent.mLocalId, syncEvent.mResult, syncEvent.mProgress);
    }

    /**
     * Setter.
     *
     * @param callback user callback.
     */
    public void setCallback(ModuleCallback callback) {
        // A null callback falls back to Fallback.INSTANCE, so mCallback is never null.
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult loaderResult) {
        super.onLoadFinished(loader, loaderResult);
        // An empty load shows the empty-state card. Otherwise the card is hidden and the first
        // adapter item becomes the default viewer entity, so every non-empty load asks the
        // callback to show the top journal.
        if (mCollectionCount == 0) {
            getCardsWrapper().attachToView(JournalCardEmptyState.TAG);
        } else {
            getCardsWrapper().detachFromView(JournalCardEmptyState.TAG);
            JournalsAdapter.ExpandedJournal item = mJournalsAdapter.getItem(0);
            long localId = item.getJournal().getLocalId();
            Uri uriWithDefaultEntityId = ModuleUtils.makeDefaultViewerUri(getUri(), localId);
            mCallback.onModuleActionAsked(uriWithDefaultEntityId);
        }
    }
}
