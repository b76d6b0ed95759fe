package com.evvinex.caredroid.careapp.ui.modules.todos;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import butterknife.BindView;
import butterknife.OnClick;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.loader.OrmliteLoader;
import com.evvinex.caredroid.careapp.content.loader.OrmliteSessionListLoader;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.RestoreContentEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.events.sync.TodosSyncEvent;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Helper;
import com.evvinex.caredroid.careapp.model.Todo;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.cards.TodosCardEmptyState;
import com.evvinex.caredroid.careapp.ui.cards.TodosNotCompletedCardEmptyState;
import com.evvinex.caredroid.careapp.ui.common.HelperPickerDialogFragment;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.cards.CardsWrapper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.HelperAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnSelectorView;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.ui.view.scrollable.BaseScrollableContainer;
import com.evvinex.caredroid.careapp.ui.view.scrollable.ListViewScrollableContainer;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.pods.dslv.DragSortController;
import com.evvinex.caredroid.pods.dslv.DragSortListView;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is itself the callback for the adapter, helper picker, swipe refresh and selector,
 * so each of those components writes straight back into this fragment's fields.
 */
public class TodosFragment extends BaseProgressCollectionFragment<Todo> implements TodosAdapter.Callback,
        ModuleCallback,
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener,
        HelperPickerDialogFragment.Callback,
        SwipeRefreshLayout.OnRefreshListener,
        QuickReturnSelectorView.Callback {

    // #### CONSTANTS ####
    public static final String TAG = TodosFragment.class.getCanonicalName();

    public static final int QUICK_RETURN_SELECTOR_COMPLETED_POSITION = 1;
    public static final int QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION = 0;

    /**
     * Both empty-state cards are registered at this same footer position, and onLoadFinished keeps
     * at most one of them attached at a time.
     */
    public static final int CARD_EMPTY_STATE_POSITION = 0;

    /**
     * Loader ids are derived from the class tag plus a name, so the helpers, assignee and list
     * loaders get distinct ids.
     */
    public static final int HELPERS_LOADER_ID = Authorities.createLoaderId(TAG, "helpersLoader");
    public static final int ASSIGN_PERSON_LOADER_ID = Authorities.createLoaderId(TAG, "assignPersonLoader");
    public static final int TODOS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "todoListLoader");

    /**
     * Shared by new to-do stores and completion toggles, so onStoreEvent treats both the same way:
     * it resets the composer and schedules a sync after either.
     */
    public static final long TODO_SAVER_ID = Authorities.createLoaderId(TAG, "todoSaverId");

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    public static final String KEY_ASSIGN_CONTACT_FOR_PERSON_ID = Authorities.createKeyConst(TAG, "assignContactPersonId");
    public static final String KEY_IS_NEED_VOLUNTEER = Authorities.createKeyConst(TAG, "isNeedVolunteer");
    public static final String KEY_IS_NEED_ASSIGNEMENT = Authorities.createKeyConst(TAG, "isNeedAssignement");
    public static final String KEY_QUERY_STATE = Authorities.createKeyConst(TAG, "query.state");


    // #### VIEWS ####

    @BindView(R.id.todo_list)
    public DragSortListView mTodoList;

    /**
     * Shown only while the helpers loader returns at least one row, and its text reflects the
     * current assignment choice.
     */
    @BindView(R.id.todo_assign_bton)
    public Button mTodoAssignBton;

    @BindView(R.id.todo_edit_txt)
    public ClearEditText mTodoEditTxt;

    @BindView(R.id.swiperefresh)
    public SwipeRefreshLayoutExt mSwipeRefreshLayout;

    @BindView(R.id.quick_return_layout)
    public QuickReturnLayout mQuickReturnLayout;

    @BindView(R.id.toolbar)
    public Toolbar mToolbar;


    // #### DATA ####

    public String mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
    public boolean mIsNeedVolunteer = false;
    public boolean mIsAssignementRequired = false;

    /**
     * Built once in onCreate; getLoader picks one of the two by mState.mNotCompleted, so switching
     * tabs only restarts the loader and never rebuilds a query.
     */
    public PreparedQuery<Todo> mCompletedTodosQuery;
    public PreparedQuery<Todo> mUncompletedTodosQuery;

    /**
     * Backs the HELPERS_LOADER_ID loader, whose row count toggles the assign button.
     */
    public PreparedQuery<Helper> mHelperQuery;

    /**
     * Runs on the list loader's result; onLoadFinished reads its output as a Long, and 0 there
     * switches to the general empty state.
     */
    public TodosAdapter.TodosPostLoaderProcessor mTodosPostLoaderProcessor;

    public TodosAdapter mAdapter;

    /**
     * Never null: setCallback replaces a null callback with Fallback.INSTANCE, so callers can
     * invoke mCallback without checks.
     */
    public ModuleCallback mCallback = Fallback.INSTANCE;

    /**
     * Assigned in onCreateView, either restored from the bundle or new, before getLoader or the
     * selector callbacks read it.
     */
    public State mState;

    /**
     * Created fresh for each view; it is attached to the quick-return layout only when the load
     * has data.
     */
    public QuickReturnSelectorView mSelectorView;

    /**
     * Holds at most one pending SyncTodosTask, because onStoreEvent cancels the old timer before
     * scheduling a new one.
     */
    public Timer mTimer;

    /**
     * Re-found by tag in onActivityCreated after recreation, given this fragment as callback in
     * onResume, and cleared in onDestroyView.
     */
    public HelperPickerDialogFragment mHelperPickerDialogFragment;

    /**
     * Final, so getScrollableContainer never returns null; onCreateView points it at the list.
     */
    public final ListViewScrollableContainer mScrollableContainer = new ListViewScrollableContainer();

    // #### ANDROID ####

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_todo;
    }

    /**
     * Override onCreate to instantiate core objects as adapter, queries, etc.
     */
    @Override
    public void onCreate(@Nullable final Bundle onSavedInstanceState) {
        super.onCreate(onSavedInstanceState);

        // Cards are registered before any view exists; onCreateView later attaches them to the
        // list through getCardsWrapper().attach.
        addCards();

        // Passing this makes completion checkbox changes arrive in onTodoCompletedInListAsked.
        mAdapter = new TodosAdapter(getBaseActivity(), this);

        // A null parent falls back to Fallback.INSTANCE, while a parent that does not implement
        // ModuleCallback throws ClassCastException here.
        setCallback((ModuleCallback) getParentFragment());

        Analytics.getInstance().trackModuleViewed("To-do", ModuleUri.isEveryone(getUri()));

        // Build queries once...
        final String currentSessionPersonId = SessionController.getInstance().getPersonId();
        // The target person from the fragment uri scopes both to-do queries, while the helper
        // query uses it together with the session person.
        final long targetPersonId = ModuleUri.getPersonId(getUri());

        mHelperQuery = HelperAdapter.prepareHelpersQuery(targetPersonId, currentSessionPersonId);
        mCompletedTodosQuery = TodosAdapter.prepareTodosQuery(true, targetPersonId);
        mUncompletedTodosQuery = TodosAdapter.prepareTodosQuery(false, targetPersonId);

        // The processor is built from the same content() and uri, so its count covers the same
        // person as the queries.
        mTodosPostLoaderProcessor = new TodosAdapter.TodosPostLoaderProcessor(content(), getUri());
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing false means the loader is never restarted here; only a selector change passes
        // true.
        refreshViewFromState(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bound view fields are used right after this call, so it has to run first.
        final View result = super.onCreateView(inflater, container, savedInstanceState);

        // With no saved bundle, the assignee fields keep their initial values and the state starts
        // on the not-completed tab.
        if (savedInstanceState != null) {
            // Rebuilt through State.CREATOR.
            mState = savedInstanceState.getParcelable(KEY_QUERY_STATE);
            mAssignPersonId = savedInstanceState.getString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID);
            mIsNeedVolunteer = savedInstanceState.getBoolean(KEY_IS_NEED_VOLUNTEER);
            mIsAssignementRequired = savedInstanceState.getBoolean(KEY_IS_NEED_ASSIGNEMENT);
        } else {
            mState = new State(true);
        }

        mSelectorView = new QuickReturnSelectorView(getActivity());
        // Example: a restored mNotCompleted of false selects index 1, the completed entry.
        mSelectorView.setItems(getResources().getStringArray(R.array.todos_quick_view_selector),
                mState.mNotCompleted ? QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION : QUICK_RETURN_SELECTOR_COMPLETED_POSITION);
        mSelectorView.setCallback(this);

        // refreshing is managed with sync state...
        mSwipeRefreshLayout.setLocked(true);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The spinner starts from the current global sync state; onSyncChanged keeps it updated
        // afterwards.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        final DragSortController dragSortController = new DragSortController(mTodoList);
        // Dragging can start only from each row's reorder button, and swipe-to-remove stays off.
        dragSortController.setDragHandleId(R.id.list_item_todo_reorder_bton);
        dragSortController.setRemoveEnabled(false);
        dragSortController.setDragInitMode(0);

        // The same controller serves as both the touch listener and the float view manager, so it
        // sees the touches that start the drags it draws.
        mTodoList.setOnTouchListener(dragSortController);
        mTodoList.setFloatViewManager(dragSortController);
        mTodoList.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // Enabled at first; onSyncTodosChanged turns it off while a to-do sync for this person is
        // running and back on at progress 100.
        mTodoList.setDragEnabled(true);
        mTodoList.setOnItemClickListener(this);
        mTodoList.setOnItemLongClickListener(this);
        // The quick-return layout follows list scrolling to show or hide the selector.
        mTodoList.setOnScrollListener(mQuickReturnLayout);
        // The header has null data and is not selectable; getItem at its position returns null,
        // which the item null checks in the click handlers skip.
        mTodoList.addHeaderView(createTopPaddingView(), null, false);

        getCardsWrapper().attach(mTodoList);

        mScrollableContainer.setScrollableView(mTodoList);

        // Only a non-empty saved assignee id triggers a lookup of the contact name, which arrives
        // in onRestoreEvent.
        if (!TextUtils.isEmpty(mAssignPersonId)) {
            restoreAssignPerson();
        }
        // Only changes the button text when no person is assigned; with a person, onRestoreEvent
        // sets the name.
        refreshAssignmentState();
        // Reordering is allowed only when the view opens on the not-completed tab.
        dragSortController.setSortEnabled(mState.mNotCompleted);
        // The toolbar's back arrow asks the parent to close editing as cancelled for this person.
        mToolbar.setNavigationOnClickListener(v -> mCallback.onModuleActionAsked(ModuleUri.performActionEditCloseCancelled().forPerson(getUri()).build()));
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Set before super.onActivityCreated runs; onSyncTodosChanged also compares incoming sync
        // events against this id.
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));
        // After recreation the picker dialog may still exist, so it is recovered by tag to receive
        // callbacks again.
        mHelperPickerDialogFragment = (HelperPickerDialogFragment) getFragmentManager().findFragmentByTag(HelperPickerDialogFragment.TAG);

        super.onActivityCreated(savedInstanceState);

        // The helpers loader is started here and destroyed in onDestroyView, so its lifetime
        // matches the view.
        getLoaderManager().initLoader(HELPERS_LOADER_ID, null, this);
    }

    @Override
    public void onResume() {

        // Rewires the recovered dialog to this instance before super.onResume runs.
        if (mHelperPickerDialogFragment != null) {
            mHelperPickerDialogFragment.setCallback(this);
        }

        super.onResume();
    }

    @Override
    public void onDestroyView() {
        getLoaderManager().destroyLoader(HELPERS_LOADER_ID);

        if (mHelperPickerDialogFragment != null) {
            // Detaches the dialog so it does not call back into a fragment whose views are gone.
            mHelperPickerDialogFragment.setCallback(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

        // Saves the tab state and the composer's assignment choice, so a to-do being drafted keeps
        // its assignee across recreation.
        bundle.putParcelable(KEY_QUERY_STATE, mState);
        bundle.putString(KEY_ASSIGN_CONTACT_FOR_PERSON_ID, mAssignPersonId);
        bundle.putBoolean(KEY_IS_NEED_VOLUNTEER, mIsNeedVolunteer);
        bundle.putBoolean(KEY_IS_NEED_ASSIGNEMENT, mIsAssignementRequired);
        super.onSaveInstanceState(bundle);
    }

    // #### ANDROID API #### //
   
    @Override
    public int getContentType() {
        return 5;
    }

    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        // The super loader covers the base class's ids; only the helpers id is replaced here.
        final Loader loader = super.onCreateLoader(id, args);

        if (HELPERS_LOADER_ID == id) {
            return OrmliteLoader.createLoader(getActivity(), Helper.class, mHelperQuery);
        }

        return loader;
    }

    @Override
    public Loader getLoader(final int id, final Bundle args) {
        // Any id other than the list loader gets null.
        OrmliteSessionListLoader result = null;

        if (id == TODOS_LIST_LOADER_ID) {
            // The tab state picks which prebuilt query runs, and the post processor is attached
            // only to the list loader.
            result = OrmliteLoader.createLoader(getActivity(), Todo.class, mState.mNotCompleted ? mUncompletedTodosQuery : mCompletedTodosQuery, mTodosPostLoaderProcessor);
        }

        return result;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // Routes by loader id: list results go to the base class first, and helper results only
        // toggle the assign button.
        if (getLoaderId() == loader.getId()) {
            super.onLoadFinished(loader, result);

            if (result.mPostProcessResult != null && (Long) result.mPostProcessResult == 0) {
                mQuickReturnLayout.detachQuickReturnFromTop(mSelectorView);
                getCardsWrapper().attachToView(TodosCardEmptyState.TAG);
                getCardsWrapper().detachFromView(TodosNotCompletedCardEmptyState.TAG);
            } else {
                // Guards against attaching the same selector view twice.
                if (mSelectorView.getParent() == null) {
                    mQuickReturnLayout.attachQuickReturnToTop(mSelectorView);
                }
                if (mCollectionCount == 0) {
                    highlightSelectedItem(mAdapter);

                    if (mState.mNotCompleted) {
                        getCardsWrapper().detachFromView(TodosCardEmptyState.TAG);
                        getCardsWrapper().attachToView(TodosNotCompletedCardEmptyState.TAG);
                    } else {
                        getCardsWrapper().attachToView(TodosCardEmptyState.TAG);
                        getCardsWrapper().detachFromView(TodosNotCompletedCardEmptyState.TAG);
                    }
                } else {
                    getCardsWrapper().detachFromView(TodosCardEmptyState.TAG);
                    getCardsWrapper().detachFromView(TodosNotCompletedCardEmptyState.TAG);
                }
            }
        } else if (HELPERS_LOADER_ID == loader.getId()) {
            // Example: a helper query returning 0 rows hides the assign button, and 1 or more
            // shows it.
            ViewUtils.toggleVisibility(result.mCount > 0L, mTodoAssignBton);
        }
    }

    @Override
    public AdapterExt<List<Todo>> getAdapter() {
        return mAdapter;
    }

    @Override
    public List<Todo> getCollectionFromResult(final LoaderResult result) {
        return (List<Todo>) result.mRaw;
    }

    @Override
    public int getLoaderId() {
        return TODOS_LIST_LOADER_ID;
    }

    @Override
    public BaseScrollableContainer getScrollableContainer() {
        return mScrollableContainer;
    }

    // #### CONTROL VIEW ####

    @Subscribe
    public void onStoreEvent(final StoreContentEvent event) {
        // Ignores store events from other savers.
        if (event.mLoaderId == TODO_SAVER_ID) {
            hideProgressDialog();

            // The else branch covers both a failed store and a fragment without a view.
            if (ensureView() && event.isSuccess()) {
                // The success toast appears only while offline.
                if (!NetworkController.getInstance().isOnline()) {
                    CareDroidToast.showText(getActivity(), R.string.module_todo_list_save_succeed, CareDroidToast.Style.INFO);
                }

                // Resets the composer so the next to-do starts unassigned and with empty text.
                mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
                mTodoEditTxt.setText("");
                mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
                mIsNeedVolunteer = false;
                mIsAssignementRequired = false;

                // Cancels any pending sync first, so rapid saves lead to one sync two seconds
                // after the last one.
                if (mTimer != null) {
                    mTimer.cancel();
                    mTimer.purge();
                }
                mTimer = new Timer();
                mTimer.schedule(new SyncTodosTask(), TimeUnit.SECONDS.toMillis(2));


            } else {
                CareDroidToast.showText(getActivity(), R.string.module_todo_list_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }

    @Subscribe
    public void onRestoreEvent(final RestoreContentEvent event) {
        // Only the assignee-name lookup started by restoreAssignPerson, and only when it
        // succeeded, updates the button.
        if (event.mLoaderId == ASSIGN_PERSON_LOADER_ID && CareAppException.isSuccess(event.mResult)) {
            BaseCachedModel cacheContent = event.mContent;
            if (cacheContent != null) {
                // The restore query was built on Contact, so the content is a Contact.
                Contact contact = (Contact) cacheContent;
                // The name is resolved against the session person, so the user's own entry can
                // read differently from a helper's.
                String name = Contact.resolveNameFromSession(getBaseActivity(), contact.getContactForPersonId(),
                        SessionController.getInstance().getPersonId(), contact.getBestName());
                mTodoAssignBton.setText(getString(R.string.module_todo_list_assigned, name));
            }
        }
    }

    // #### PRIVATE ####

    private void addCards() {
        // Both cards share footer position CARD_EMPTY_STATE_POSITION; onLoadFinished attaches and
        // detaches them by TAG.
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(TodosCardEmptyState.newInstance(getUri())));
        getCardsWrapper().add(CardsWrapper.Builder.create()
                .inFooter()
                .atPosition(CARD_EMPTY_STATE_POSITION)
                .withFragment(TodosNotCompletedCardEmptyState.newInstance(getUri())));
    }

    // #### CONTROL VIEW ####

    /**
     * Sets the module callback, falling back to the default one when null.
     */
    public void setCallback(final ModuleCallback callback) {
        mCallback = callback != null ? callback : Fallback.INSTANCE;
    }

    @Override
    public void onModuleActionAsked(Uri uri) {
        mCallback.onModuleActionAsked(uri);
    }

    @OnClick(R.id.todo_assign_bton)
    public void onAssignButtonClicked() {
        // A fresh pick carries no result bundle.
        showHelperChooserDialog(null);
    }

    public void showHelperChooserDialog(final Bundle resultBundle) {
        // Does nothing while the fragment is paused.
        if (!isPaused()) {
            // Add the fragment
            final FragmentManager fm = getFragmentManager();
            // Any previous picker is removed in the same transaction that shows the new one, so
            // only one picker is on screen.
            final Fragment prev = fm.findFragmentByTag(HelperPickerDialogFragment.TAG);
            final FragmentTransaction ft = fm.beginTransaction();
            if (prev != null) {
                ft.remove(prev);
            }

            // Create and show the dialog.
            mHelperPickerDialogFragment = HelperPickerDialogFragment.newInstance(0,
                    ModuleUri.getPersonId(getUri()),
                    mAssignPersonId,
                    mIsNeedVolunteer,
                    resultBundle);
            // The callback is set before show, so picks go to this fragment from the start.
            mHelperPickerDialogFragment.setCallback(this);
            mHelperPickerDialogFragment.show(ft, HelperPickerDialogFragment.TAG);
        }
    }

    private void restoreAssignPerson() {
        try {
            // Matches contacts by the raw column name against the current assignee id.
            QueryBuilder query = content().getBaseDao(Contact.class).queryBuilder();
            query.where().eq("contact_for_person_id", mAssignPersonId);
            // The restore runs under ASSIGN_PERSON_LOADER_ID, and its result comes back through
            // onRestoreEvent.
            content().edit().restore(ASSIGN_PERSON_LOADER_ID, Contact.class, query, null);
        } catch (SQLException e) {
            // On failure the button keeps its previous text.
            Log.w(TAG, "Failed to prepare query to retreive helper info.");
        }
    }

    @OnClick(R.id.todo_send_bton)
    public void onSendButtonClicked() {
        handleSendButton();
    }

    private void handleSendButton() {
        // Trimmed text, so a whitespace-only entry counts as empty and shows the hint toast.
        final String description = mTodoEditTxt.getTrimmedText();
        if (!TextUtils.isEmpty(description)) {

            // Taps while a previous to-do is still saving are ignored, which prevents duplicate
            // stores.
            if (!content().edit().isSaving(TODO_SAVER_ID)) {
                final Todo todo = Todo.create(ModuleUri.getPersonId(getUri()));
                todo.setIsDraft(false);
                todo.setSortIndex(-1L);
                todo.setCreatedAt(DateUtils.getTimeNowUTCStr());
                todo.setDescription(description);
                // The current assignment choice is copied into the new to-do; onStoreEvent clears
                // it after a successful save.
                todo.setResponsiblePersonId(mAssignPersonId);
                todo.setIsNeedsVolunteer(mIsNeedVolunteer);
                todo.setIsAssignmentRequired(mIsAssignementRequired);

                showProgressDialog(false, getString(R.string.saving));

                content().edit().store(TODO_SAVER_ID, Todo.class, todo);
                trackAnalyticsAddTodo(todo);

                // Switches the selector to the not-completed tab, where a new, uncompleted to-do
                // is listed.
                mSelectorView.setSelection(QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION);
                ViewUtils.changeKeyboardVisibilityFromWindow(requireContext(), mTodoEditTxt, false);
            }
        } else {
            // Edit text is empty. notify user.
            CareDroidToast.showText(getBaseActivity(),
                    R.string.module_todo_list_edit_add_something,
                    CareDroidToast.Style.INFO);
        }
    }

    private void refreshAssignmentState() {
        // With an assignee set, the text comes from onRestoreEvent instead.
        if (TextUtils.isEmpty(mAssignPersonId)) {
            if (mIsNeedVolunteer) {
                mTodoAssignBton.setText(getString(R.string.helper_picker_dialog_needs_volunteer));
            } else {
                mTodoAssignBton.setText(getString(R.string.module_todo_list_add_assign));
            }
        }
    }

    private void refreshViewFromState(final boolean forceRefresh) {
        // mScrollableContainer is final and never null, so in practice only the adapter is
        // checked, and the adapter is set in onCreate.
        if (forceRefresh && getScrollableContainer() != null && mAdapter != null) {
            getLoaderManager().restartLoader(getLoaderId(), null, this);
        }
    }

    /**
     * Handle long click on to_do item
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Starts an action mode on the to-do's result uri, and returns true even for a null item
        // so the long press is always consumed.
        if (parent.getAdapter() != null) {
            final Todo item = (Todo) parent.getAdapter().getItem(position);
            if (item != null) {
                startActionMode(new TodoActionMode(getActivity(),
                        ModuleUri.performResult().forPerson(getUri()).on("to-dos").withId(item.getLocalId()).build(),
                        this));
            }
        }
        return true;
    }

    /**
     * Handle click on to_do item
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getAdapter() != null) {
            final Todo item = (Todo) parent.getAdapter().getItem(position);
            if (item != null) {
                // Asks the parent to open this to-do, identified by its local id, for editing.
                mCallback.onModuleActionAsked(ModuleUri.performActionEdit().forPerson(getUri()).on("to-dos").withId(item.getLocalId()).build());
            }
        }
    }

    /**
     * Example: an empty responsible id records "Unassigned", the session person's own id records
     * "Assigned - user", and any other id records "Assigned - helper"; a JSONException skips the
     * event.
     */
    public static void trackAnalyticsAddTodo(final Todo todo) {
        try {
            // Track who this was assigned to
            JSONObject properties = new JSONObject();
            if (TextUtils.isEmpty(todo.getResponsiblePersonId())) {
                properties.put("To-do assignment", "Unassigned");
            } else {
                if (todo.getResponsiblePersonId().equals(SessionController.getInstance()
                        .getPersonId())) {
                    properties.put("To-do assignment",
                            "Assigned - user");
                } else {
                    properties.put("To-do assignment",
                            "Assigned - helper");
                }
            }
            Analytics.getInstance().trackModuleEvent("Item added",
                    "To-do",
                    properties);
        } catch (JSONException e) {
        }
    }

    @Override
    public void onHelperPickedUnassignedAsked(final Bundle resultBundle) {
        // Clears every assignment field, then sets the button text back to the add-assign label.
        mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
        mIsNeedVolunteer = false;
        mIsAssignementRequired = false;
        refreshAssignmentState();
    }

    @Override
    public void onHelperPickedNeedsVolunteerAsked(final Bundle resultBundle) {
        // A volunteer request has no person but still counts as requiring assignment.
        mAssignPersonId = BaseCachedModel.INVALID_SERVER_ID;
        mIsNeedVolunteer = true;
        mIsAssignementRequired = true;
        refreshAssignmentState();
    }

    @Override
    public void onHelperPickedYouAsked(final String resultPersonId, final Bundle resultBundle) {
        // Clears the volunteer flag and then follows the same path as picking any other person.
        mIsNeedVolunteer = false;
        onHelperPickedAsked(resultPersonId, resultBundle);
    }

    @Override
    public void onHelperPickedAsked(final String resultPersonId, final Bundle resultBundle) {
        // Ignored without a view, since the button and the lookup both need it.
        if (getView() != null) {
            mAssignPersonId = resultPersonId;
            mIsNeedVolunteer = false;
            mIsAssignementRequired = true;
            restoreAssignPerson();
            refreshAssignmentState();
        }
    }

    @Override
    public void onQuickReturnSelectorItemAsked(int selectedItem) {

    }

    @Override
    public void onQuickReturnSelectorSelectionChanged(int selectedItem) {
        // Only an actual tab change flips the state and restarts the loader; reselecting the
        // current tab does nothing.
        if (selectedItem == QUICK_RETURN_SELECTOR_NOT_COMPLETED_POSITION && !mState.mNotCompleted) {
            mState.mNotCompleted = true;
            refreshViewFromState(true);
        } else if (selectedItem == QUICK_RETURN_SELECTOR_COMPLETED_POSITION && mState.mNotCompleted) {
            mState.mNotCompleted = false;
            refreshViewFromState(true);
        }
    }

    @Override
    public void onRefresh() {
        // A pull on the list requests a sync for the person in the uri.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()), 5);
    }

    /**
     * Updates the refresh indicator from the sync progress
     */
    @Override
    @Subscribe
    public void onSyncChanged(final SyncEvent event) {
        // Skips events when the fragment is detached or has no view.
        if (getView() != null && isAdded() && mQuickReturnLayout != null) {
            // A failed sync or a removed entity always stops the spinner.
            if (!event.isSuccess() || event.mIsEntityGone) {
                mSwipeRefreshLayout.setRefreshing(false);
            } else {
                // Progress 0 starts the spinner and 100 stops it, and any value in between leaves
                // it as it is.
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
    }

    @Subscribe
    public void onSyncTodosChanged(TodosSyncEvent event) {
        // Only progress events for the person this fragment waits on change dragging; events with
        // a result skip this block.
        if (event.mResult == null && getWaitForLoadCollectionForPersonId() == event.mLocalId) {
            if (mTodoList != null && getView() != null) {
                mTodoList.setDragEnabled(event.mProgress == 100);
            }
        }
        // Every event is still passed to the base class, whatever its person or result.
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);
    }

    @Override
    public void onTodoCompletedInListAsked(TodosAdapter.TodoItemArgs todoArg, boolean isCompleted) {
        // When network editing is not allowed, the change is not stored and a toast explains why.
        if (UiUtils.allowNetworkEdition()) {
            final Todo todo = todoArg.getTodo();
            if (todo != null) {
                todo.setIsCompleted(isCompleted);
                todo.setCompletedAt(DateUtils.getTimeNowUTCStr());
                content().edit().store(TODO_SAVER_ID, Todo.class, todo);
                trackAnalyticsTodoCompleted(todo);
            }
        } else {
            CareDroidToast.showText(getBaseActivity(), R.string.offline_content_edition_start, CareDroidToast.Style.INFO);
        }
    }

    /**
     * Only completions are tracked; unchecking a to-do sends no event.
     */
    public static void trackAnalyticsTodoCompleted(final Todo todo) {
        try {
            JSONObject properties = new JSONObject();

            if (todo.isCompleted()) {
                properties.put("To-do action",
                        "Completed to-do");
                Analytics.getInstance().trackModuleEvent("Item edited",
                        "To-do",
                        properties);
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Runs on the Timer's thread, so the work is posted to the main looper; the view is checked
     * again there because it may be destroyed between scheduling and posting.
     */
    public class SyncTodosTask extends TimerTask {
        @Override
        public void run() {
            if (ensureView()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    if (ensureView()) {
                        final long personId = ModuleUri.getPersonId(getUri());
                        // Signals local to-do changes before requesting the sync for the person.
                        Content.get().getSyncableDao(Todo.class, false).notifyContentChanges();
                        UiUtils.sync(getBaseActivity(), personId, 5);
                    }
                });
            }
        }
    }

    /**
     * Records a reorder as an "Item edited" event; a JSONException skips it.
     */
    public static void trackAnalyticsTodoReordered() {
        try {
            JSONObject properties = new JSONObject();
            properties.put("To-do action",
                    "Reordered to-do");
            Analytics.getInstance().trackModuleEvent("Item edited",
                    "To-do",
                    properties);
        } catch (JSONException e) {
        }
    }

    /**
     * Holds the selected tab and is parceled into the saved-instance bundle under KEY_QUERY_STATE.
     */
    public static final class State implements Parcelable {

        public boolean mNotCompleted = true;

        public State(final boolean notCompleted) {
            mNotCompleted = notCompleted;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            // Stored as a single byte: 1 for not completed, 0 for completed.
            dest.writeByte((byte) (mNotCompleted ? 0x01 : 0x00));
        }

        public State(final Parcel in) {
            // Any non-zero byte reads back as true, matching the byte written above.
            mNotCompleted = in.readByte() != 0x00;
        }

        /**
         * getParcelable needs this creator to rebuild State from the bundle.
         */
        public static final Parcelable.Creator<State> CREATOR = new Parcelable.Creator<State>() {
            public State createFromParcel(final Parcel source) {
                return new State(source);
            }

            public State[] newArray(final int size) {
                return new State[size];
            }
        };
    }

    private void highlightSelectedItem(TodosAdapter adapter) {
        final List<String> pathSegments = getUri().getPathSegments();
        // Example: a path such as person/7/to-dos/42 has 4 segments with "to-dos" at index 2, so
        // to-do 42 is highlighted; a non-numeric last segment makes Long.valueOf throw
        // NumberFormatException.
        if (pathSegments.size() == 4 && pathSegments.get(2).equals("to-dos")) {
            adapter.setHighlightedTodoLocalId(Long.valueOf(pathSegments.get(3)));
        }
    }

    /**
     * Allow to instantiate an instance of this fragment.
     *
     * @param personUri Uri on the person who owner concerned todo list
     */
    public static TodosFragment newInstance(final Uri personUri) {
        // The person uri handed to setupInstance is what getUri() later returns to the queries,
        // loaders and module actions.
        return BaseFragment.setupInstance(new TodosFragment(), personUri);
    }
}
