/*
 * Shows one person's notes as a grid and turns user actions on them into module URIs for the
 * parent. onCreate builds the note query from the fragment URI, registers the empty-state card and
 * creates the adapter. The superclass drives a loader from getLoader, whose results pass through
 * NotesAdapter.PostProcessor and reach the adapter through getCollectionFromResult and getAdapter.
 * onLoadFinished then switches between the grid and the empty-state card, and asks for the first
 * unlocked note to be opened. Taps, long presses, the add button and navigation all go through
 * mCallback, while sync events drive the pull-to-refresh spinner.
 */
package com.evvinex.caredroid.careapp.ui.modules.notes;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import androidx.appcompat.widget.Toolbar;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;
import butterknife.OnItemClick;
import butterknife.OnItemLongClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.sync.NotesSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.model.Note;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.NotesCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.ExpandedNote;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.GridViewScrollableContainer;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.j256.ormlite.stmt.PreparedQuery;
import com.squareup.otto.Subscribe;

public class NotesFragment extends BaseProgressCollectionFragment implements View.OnClickListener,
        ModuleCallback, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Also used as the name part of NOTES_LIST_LOADER_ID.
     */
    public static final String TAG = NotesFragment.class.getSimpleName();

    // Loaders
    public static final int NOTES_LIST_LOADER_ID = Authorities.createLoaderId(
            TAG, "notesListLoader");

    /**
     * Footer slot given to the empty-state card in addCards.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    ///////////////////////////////////////////////////////////////////////////
    // Views
    ///////////////////////////////////////////////////////////////////////////

    @BindView(R.id.module_note_toolbar)
    public Toolbar                mToolbar;
    @BindView(R.id.module_note_list)
    public GridView               mNotesGrid;
    /**
     * Container that the cards wrapper attaches to; onLoadFinished shows it only when there are no
     * notes.
     */
    @BindView(R.id.module_note_no_content)
    public ViewGroup              mNoContent;
    @BindView(R.id.module_note_quick_return)
    public QuickReturnLayout      mQuickReturnLayout;
    @BindView(R.id.module_note_swipe_refresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    ///////////////////////////////////////////////////////////////////////////
    // Members
    ///////////////////////////////////////////////////////////////////////////

    public final GridViewScrollableContainer mGridViewScrollableContainer = new GridViewScrollableContainer();

    /**
     * Built once in onCreate from the fragment URI and reused by every loader created in
     * getLoader.
     */
    public PreparedQuery<Note> mNoteQuery;
    /**
     * Never null: it starts at Fallback.INSTANCE and setCallback swaps a null callback for the
     * same fallback.
     */
    public ModuleCallback      mCallback = ModuleCallback.Fallback.INSTANCE;
    public NotesAdapter        mNotesAdapter;

    ///////////////////////////////////////////////////////////////////////////
    // Static
    ///////////////////////////////////////////////////////////////////////////

    public static NotesFragment newInstance(Uri uri) {
        return setupInstance(new NotesFragment(), uri);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Fragment implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        addCards();
        mNoteQuery = NoteQuery.buildNotesQuery(content(), getUri());
        // The parent fragment must implement ModuleCallback or this cast throws; with no parent
        // fragment, setCallback receives null and keeps the fallback.
        setCallback((ModuleCallback) getParentFragment());
        Analytics.getInstance().trackModuleViewed("Note", ModuleUri.isEveryone(getUri()));
        // Created here, before any view exists, so getAdapter has an adapter to return once
        // loading starts.
        mNotesAdapter = new NotesAdapter(getContext());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The person id comes from the same fragment URI that built mNoteQuery.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every bound view field used below must be set by the time the superclass call returns.
        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Adds the sticky bottom view and wires its add button to onClick, which turns the press
        // into an add action.
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.note_sticky_view);
        FloatingActionButton button = (FloatingActionButton)
                mQuickReturnLayout.findQuickReturnBottomView(R.id.note_sticky_view_action_add);
        button.setOnClickListener(this);

        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner at once if a sync is already running when the view is created;
        // onSyncChanged updates it afterwards.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());
        // Empties the container before the cards wrapper attaches, so the wrapper starts from an
        // empty container each time a view is created.
        mNoContent.removeAllViews();

        getCardsWrapper().attach(mNoContent);

        // Grid scroll events drive the quick-return layout, and the scrollable container exposes
        // the grid through getScrollableContainer.
        mNotesGrid.setOnScrollListener(mQuickReturnLayout);
        mGridViewScrollableContainer.setScrollableView(mNotesGrid);
        // Both the grid and the empty container can start a swipe, so pull-to-refresh also works
        // when no notes are shown.
        mSwipeRefreshLayout.setSwipeableChildren(new int[]{
                R.id.module_note_list,
                R.id.module_note_no_content
        });
        // The navigation button asks for a cancelled edit-close action for this person instead of
        // leaving the fragment itself.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCallback.onModuleActionAsked(
                        ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build());
            }
        });

        return v;
    }

    @Override
    public void onDestroyView() {
        // Undoes the attach made in onCreateView before the superclass tears the view down.
        getCardsWrapper().detach(mNoContent);
        super.onDestroyView();
    }

    ///////////////////////////////////////////////////////////////////////////
    // LoaderManager.LoaderCallbacks implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public int getContentType() {
        // onRefresh passes this same value to the sync request.
        return 4;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_note;
    }

    @Override
    public int getLoaderId() {
        return NOTES_LIST_LOADER_ID;
    }

    @Override
    public Loader getLoader(int loaderId, Bundle args) {
        // Loads notes through the Note DAO with the query built in onCreate, and attaches the
        // adapter's post processor so results reach getCollectionFromResult as expanded notes.
        return Content.get().getBaseDao(Note.class)
                .getSessionListLoader(
                        getActivity(), mNoteQuery, true, new NotesAdapter.PostProcessor());
    }

    @Override
    public NoteQuery.AdapterResult getCollectionFromResult(LoaderResult loaderResult) {
        // The cast relies on PostProcessor returning a NoteQuery.AdapterResult.
        return (NoteQuery.AdapterResult) loaderResult.mPostProcessResult;
    }

    @Override
    public AdapterExt getAdapter() {
        return mNotesAdapter;
    }

    @Override
    public void onLoadFinished(final Loader loader, final LoaderResult loaderResult) {
        // The inherited mCollectionCount is checked only after the superclass has handled this
        // result.
        super.onLoadFinished(loader, loaderResult);

        // Any notes: show the grid, hide the empty container and detach the empty-state card.
        if (mCollectionCount != 0) {
            mNotesGrid.setVisibility(View.VISIBLE);
            mNoContent.setVisibility(View.GONE);
            getCardsWrapper().detachFromView(NotesCardEmptyState.TAG);

            // Open first not locked note as default.
            for (int i = 0; i < mNotesAdapter.getCount(); i++) {
                final Note note = mNotesAdapter.getItem(i).mParent;
                if (!note.isLocked()) {
                    mCallback.onModuleActionAsked(ModuleUtils.makeDefaultViewerUri(getUri(), note.getLocalId()));
                    break;
                }
            }
        } else {
            // No notes: hide the grid and show the empty-state card in its place.
            mNotesGrid.setVisibility(View.GONE);
            mNoContent.setVisibility(View.VISIBLE);
            getCardsWrapper().attachToView(NotesCardEmptyState.TAG);
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // View.OnClickListener implementation
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onClick(View v) {
        // Only the sticky add button routes here; it asks to add to notes for this person.
        if (v.getId() == R.id.note_sticky_view_action_add) {
            mCallback.onModuleActionAsked(ModuleUri.performActionAdd().forPerson(getUri()).on("notes").build());
        }
    }

    ///////////////////////////////////////////////////////////////////////////
    // SwipeRefreshLayout.OnRefreshListener
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public void onRefresh() {
        // Requests a sync for this person with the same value getContentType returns.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{4});
    }

    ///////////////////////////////////////////////////////////////////////////
    // Events
    ///////////////////////////////////////////////////////////////////////////

    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Failure or a gone entity always stops the spinner; on success, progress 0 starts it, 100
        // stops it, and any other progress leaves it unchanged.
        if (!event.isSuccess() || event.mIsEntityGone) {
            mSwipeRefreshLayout.setRefreshing(false);
        } else {
            switch (event.mProgress) {
                case 0:
                    mSwipeRefreshLayout.setRefreshing(true);
                    break;
                case 100:
                    mSwipeRefreshLayout.setRefreshing(false);
                    break;
            }
        }
    }

    @Subscribe
    public void onSyncNotesChanged(NotesSyncEvent event) {
        String message = "onSyncNotesChanged(): event: " + event;
        // Hands the note's local id, result and progress to the inherited collection sync handler.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    ///////////////////////////////////////////////////////////////////////////
    // OnItemClick - Long press
    ///////////////////////////////////////////////////////////////////////////

    @OnItemClick(value = R.id.module_note_list)
    public void onNoteGridItemClicked(int position) {
        // getItem returns null past the end of the results, so both the note and its parent are
        // checked before use.
        ExpandedNote note = mNotesAdapter.getItem(position);
        if (note != null) {
            Note rawNote = note.mParent;
            if (rawNote != null) {
                // Unlocked notes open in the viewer; locked ones only show an info toast.
                if (!rawNote.isLocked()) {
                    mCallback.onModuleActionAsked(ModuleUri.performActionViewer().forPerson(getUri())
                            .on("notes").withId(rawNote.getLocalId()).build());
                } else {
                    CareDroidToast.showText(getBaseActivity(), R.string.module_note_locked_unsupported,
                            CareDroidToast.Style.INFO);
                }
            }
        }
    }

    @OnItemLongClick(value = R.id.module_note_list)
    public boolean OnNoteGridItemLongClicked(int position) {
        ExpandedNote note = mNotesAdapter.getItem(position);
        if (note != null) {
            Note rawNote = note.mParent;
            if (rawNote != null) {
                // The fragment passes itself as the action mode's callback, so actions from the
                // mode reach mCallback through onModuleActionAsked.
                startActionMode(new NoteActionMode(
                        getActivity(), ModuleUri.performResult().forPerson(getUri())
                        .on("notes").withId(rawNote.getLocalId()).build(),
                        this));
            }
        }
        // Always true, so the long press counts as handled even when no action mode started.
        return true;
    }

    ///////////////////////////////////////////////////////////////////////////
    // Public API
    ///////////////////////////////////////////////////////////////////////////

    @Override
    public Uri getUri() {
        // Every URI-based step (query, person id, cards, actions) reads the URI stored in the
        // arguments under this key.
        return getArguments().getParcelable(BaseFragment.KEY_FRAGMENT_URI_ARG);
    }

    public void setCallback(ModuleCallback callback) {
        mCallback = callback != null ? callback : ModuleCallback.Fallback.INSTANCE;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mGridViewScrollableContainer;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        // Lets objects given this fragment as their callback, such as the action mode, reach the
        // parent callback.
        mCallback.onModuleActionAsked(uri);
    }

    ///////////////////////////////////////////////////////////////////////////
    // Private
    ///////////////////////////////////////////////////////////////////////////

    private void addCards() {
        // Registers the empty-state card for this URI in the footer; onLoadFinished later attaches
        // or detaches it by NotesCardEmptyState.TAG.
        getCardsWrapper().add(
                CardsWrapper.Builder.create()
                        .inFooter()
                        .atPosition(CARD_EMPTY_STATE_POSITION)
                        .withFragment(NotesCardEmptyState.newInstance(getUri()))
        );
    }
}
