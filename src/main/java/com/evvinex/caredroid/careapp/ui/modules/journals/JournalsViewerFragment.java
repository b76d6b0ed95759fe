/*
 * Shows one journal entry as a header above its list of comments, lets the user post a comment
 * from a sticky bottom bar, opens an action mode when a comment is long-pressed, and deletes the
 * entry from the toolbar. Two loaders run side by side: JOURNAL_VIEW_LOADER_ID loads the journal
 * row that fills the header, and COMMENTS_LIST_LOADER_ID, which the base class drives through
 * getLoaderId and getLoader, fills the comments adapter. Saving a comment is tagged with
 * COMMENT_SAVER_ID, and the result comes back as a StoreContentEvent on the Otto bus. Sync events
 * control the refresh spinner, and a finished, successful journals sync reloads the header. The
 * fragment URI supplies the person id, the journal id and, optionally, a comment id to highlight.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.loader.content.Loader;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import androidx.appcompat.view.ActionMode;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.BindView;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.SyncEvent;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.service.sync.SyncService;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseProgressCollectionFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.VideoUploadCheckTask;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.CommentActionMode;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.JournalCommentsAdapter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.view.ClearEditText;
import com.evvinex.caredroid.careapp.ui.view.QuickReturnLayout;
import com.evvinex.caredroid.careapp.ui.view.SwipeRefreshLayoutExt;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask.Tracker;
import com.evvinex.caredroid.support.v7.widget.Toolbar;
import com.squareup.otto.Subscribe;

import java.util.List;

/*****************************************************************************************************
 * JournalsViewerFragment
 ****************************************************************************************************/
@ModuleFragment(action = "viewer", name = {"journal", "comments"})
public class JournalsViewerFragment extends BaseProgressCollectionFragment
        implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener,
        AdapterView.OnItemLongClickListener,
        JournalsAdapter.Callback {

    /* Private constants ------------------------------- */

    public static final String TAG = JournalsViewerFragment.class.getSimpleName();

    // This id is used three times: to check whether a save is already running, to tag the store
    // call, and to pick this fragment's results out of the StoreContentEvents.
    private static final long COMMENT_SAVER_ID = Authorities.createLoaderId(TAG, "commentSaverId");

    @SuppressWarnings({"PointlessBitwiseExpression", "UnusedAssignment"})
    private static final long COMMENT_UPDATER_ID = Authorities.createLoaderId(TAG, "commentUpdaterId");

    // Compared in onCreateLoader, onLoadFinished and onLoaderReset, and destroyed together with
    // the view in onDestroyView.
    private static final int JOURNAL_VIEW_LOADER_ID = Authorities.createLoaderId(TAG, "journalViewLoader");

    // Returned by getLoaderId, so the base class's comments loader runs under this id and the
    // dispatch methods can tell it apart from the journal loader.
    private static final int COMMENTS_LIST_LOADER_ID = Authorities.createLoaderId(TAG, "commentsListLoader");

    // Bundle key under which getLoaderArgs passes the person id taken from the URI.
    private static final String KEY_PERSON_LOCAL_ID = Authorities.createKeyConst(TAG, "personLocalId");

    /* Views ------------------------------------------- */

    private ListView mCommentsList;

    // Lives inside the sticky layout attached to the QuickReturnLayout, so it is looked up through
    // that layout after the attach and not through ButterKnife.
    private ClearEditText mCommentEditTxt;

    // A click on this button reaches onClick, which calls handleSendButton.
    private ImageButton mCommentSendBton;

    // Bound in onCreateView and released through mUnbinder in onDestroyView.
    @BindView(R.id.module_journal_viewer_toolbar)
    Toolbar mToolbar;

    /* Others ------------------------------------------ */

    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private View mJournalHeaderView;

    // Created lazily on the first journal load that returns a row; it is used only to bind the
    // header view.
    @SuppressWarnings("FieldCanBeLocal")
    private JournalsAdapter mModuleJournalsAdapter;

    // Created lazily by getAdapter; onLoadFinished also passes it the comment id to highlight.
    private JournalCommentsAdapter mModuleJournalCommentsAdapter;

    // The spinner state is set in onCreateView and then driven by onSyncChanged.
    private SwipeRefreshLayoutExt mSwipeRefreshLayout;

    // Hosts the sticky comment bar and also acts as the scroll listener of the comments list.
    private QuickReturnLayout mQuickReturnLayout;

    // Kept so that onVideoPlaybackAsked can ask the tracker whether the previous check is still
    // running.
    @SuppressWarnings({"FieldCanBeLocal", "UnusedDeclaration"})
    private VideoUploadCheckTask mVideoUploadCheckTask;

    // Holds the async tasks this fragment starts; onDestroy cancels all of them.
    private final Tracker mTracker = new Tracker();

    /* Data -------------------------------------------- */

    private Journal mJournal;

    /* Listeners --------------------------------------- */

    @SuppressWarnings("FieldCanBeLocal")
    ModuleCallback mCallback = ModuleCallback.Fallback.INSTANCE;

    /* Static API -------------------------------------- */

    /**
     * Instanciates a new JournalViewerFragment pointing on the designated {@link Uri}
     * <br/><br/>
     *
     * @param uri The {@link Uri} pointed, must be an {@link com.evvinex.caredroid.careapp.ui.modules.ModuleUri}
     * @return An initialized JournalViewerFragment
     */
    public static JournalsViewerFragment newInstance(Uri uri) {
        // The URI must be a module URI, because every loader and action later reads the person id,
        // the journal id and the optional comment path segments from it.
        final JournalsViewerFragment instance = new JournalsViewerFragment();

        // Passing uri into args
        Bundle args = new Bundle();
        args.putParcelable(KEY_FRAGMENT_URI_ARG, uri);
        instance.setArguments(args);

        // The instance is retained across configuration changes, so fields such as mJournal and
        // the adapters keep their values when the view is rebuilt.
        instance.setRetainInstance(true);

        return instance;
    }

    /* Object API -------------------------------------- */

    public JournalsViewerFragment() {

    }

    /* Public API -------------------------------------- */

    public void setCallback(ModuleCallback callback) {
        // A null callback becomes the fallback instance, so mCallback never has to be checked for
        // null; onCreate passes the parent fragment, which can be null.
        if (callback == null) {
            callback = ModuleCallback.Fallback.INSTANCE;
        }
        this.mCallback = callback;
    }

    /* Overrides --------------------------------------- */

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Super
        super.onCreate(savedInstanceState);

        // Special menu handling
        setHasOptionsMenu(true);

        // Get our callbacks
        setCallback((ModuleCallback) getParentFragment());

        // analytics tracking
        Analytics.getInstance().trackModuleEvent("Item viewed", "Journal entry");
    }

    @Override
    public void onDestroy() {
        // Cancels any tracked task, such as a running video check, before the fragment goes away.
        mTracker.cancelAll();
        super.onDestroy();
    }

    // The order matters here: the sticky bar has to be attached before its edit text and send
    // button can be found, and the header has to be inflated before it is added to the list.
    @Override
    @SuppressLint("InflateParams")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Super
        final View root = super.onCreateView(inflater, container, savedInstanceState);

        // Butter knife
        mUnbinder = ButterKnife.bind(this, root);

        // Binding
        mQuickReturnLayout = (QuickReturnLayout) root.findViewById(R.id.module_journal_viewer_quick_return);
        mSwipeRefreshLayout = (SwipeRefreshLayoutExt) root.findViewById(R.id.module_journal_viewer_swipe_refresh);

        // Toolbar
        mToolbar.inflateMenu(R.menu.toolbar_viewer);
        mToolbar.setBackgroundColor(CareDroidTheme.getInstance().getPrimaryColor());
        // The edit entry of the shared viewer menu is hidden, so the listener below only has to
        // handle delete.
        mToolbar.getMenu().findItem(R.id.menu_edit).setVisible(false);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity can be null if the fragment is detached; a tap then does nothing.
                final Activity activity = getBaseActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        final JournalsViewerFragment fragment = this;
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Only delete is consumed; every other item returns false so it can be handled
                // elsewhere.
                switch (item.getItemId()) {
                    case R.id.menu_delete:
                        fragment.onDeleteItemAsked();
                        return true;
                }
                return false;
            }
        });

        // Sticky comment edit view
        mQuickReturnLayout.attachQuickReturnToBottom(R.layout.journal_comment_sticky_view);
        // These views come from the attached sticky layout, not from root, which is why they are
        // looked up through the QuickReturnLayout.
        mCommentEditTxt = (ClearEditText) mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_comment_sticky_edit);
        mCommentSendBton = (ImageButton) mQuickReturnLayout.findQuickReturnBottomView(R.id.journal_comment_sticky_send);
        mCommentSendBton.setOnClickListener(this);

        // Swipe refresh
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // Starts the spinner in the right state if a sync was already running before this view was
        // created.
        mSwipeRefreshLayout.setRefreshing(SyncService.isSyncing());

        // Sticky view is locked
        mQuickReturnLayout.setQuickReturnBottomViewLocked(true);

        // Fill header view
        mJournalHeaderView = CareDroidTheme.from(getActivity()).inflate(R.layout.list_item_journal, null);
        // The body text is made selectable so the user can copy it from the header.
        final TextView bodyTxt = (TextView) mJournalHeaderView.findViewById(R.id.list_item_journal_body_txt);
        bodyTxt.setTextIsSelectable(true);
        ViewUtils.setupChildView(mJournalHeaderView, R.id.list_item_journal_photo);
        ViewUtils.setupChildView(mJournalHeaderView, R.id.list_item_journal_avatar);

        // Comments list
        mCommentsList = (ListView) root.findViewById(R.id.module_journal_viewer_comments_list);
        mCommentsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The header is added as not selectable, but it still counts in list positions, so list
        // position 1 is adapter item 0; onItemLongClick makes up for this.
        mCommentsList.addHeaderView(mJournalHeaderView, null, false);
        // The footer is also added as not selectable.
        mCommentsList.addFooterView(createBottomPaddingView(), null, false);
        mCommentsList.setOnItemLongClickListener(this);
        // Scroll events from the list go to the quick-return layout.
        mCommentsList.setOnScrollListener(mQuickReturnLayout);

        // Listen to soft keyboard event
        final Window window = getBaseActivity().getWindow();
        // Adjust-resize mode makes the window resize when the soft keyboard opens; the null check
        // skips this when there is no window.
        if (window != null) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return root;
    }

    // Both the person-id wait and the journal loader are set up before the base class runs its own
    // setup.
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        // 'Target' person waited
        setWaitForLoadCollectionForPersonId(ModuleUri.getPersonId(getUri()));

        // Init loader
        getLoaderManager().initLoader(JOURNAL_VIEW_LOADER_ID, null, this);

        // Super
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh starts a sync for the person in the URI; the spinner is then turned off
        // by sync events.
        UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));
    }

    // Stopped or failed syncs hide the spinner, progress 0 shows it and progress 100 hides it. Any
    // other progress value, such as 50, leaves it unchanged.
    @Subscribe
    @Override
    public void onSyncChanged(SyncEvent event) {
        // Manage progress
        if (event.mIsSyncing) {
            if (!event.isSuccess()) {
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
        } else {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the sticky send button is routed here.
        switch (view.getId()) {
            case R.id.journal_comment_sticky_send:
                handleSendButton();
                break;
        }
    }

    // Ids other than the two loader ids give null.
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        final Loader loader;

        if (id == JOURNAL_VIEW_LOADER_ID) {
            // Loads the journal row for the entity id in the URI.
            loader = JournalsAdapter.createJournalLoader(getBaseActivity(), ModuleUri.getEntityId(getUri()));

        } else if (id == getLoaderId()) {
            loader = super.onCreateLoader(id, args);

        } else {
            loader = null;
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        // On a fresh cursor, moveToNext moves to the first row, so the header is bound only when
        // at least one row exists.
        if (loader.getId() == JOURNAL_VIEW_LOADER_ID) {
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && !cursor.isClosed() && cursor.moveToNext()) {

                // Ensure adapter
                if (mModuleJournalsAdapter == null) {
                    mModuleJournalsAdapter = new JournalsAdapter(getBaseActivity(), this);
                }

                // Restore the journal entry
                mJournal = JournalsAdapter.JournalsQuery.restore(cursor);

                // Invalidate the options menu (delete) depending if the journal is deletable or not
                getBaseActivity().supportInvalidateOptionsMenu();

                // Bind view
                mModuleJournalsAdapter.bindJournalView(getBaseActivity(), mJournalHeaderView, cursor);
                // The header's comment button is hidden because the comments are already shown
                // below it.
                ViewUtils.setVisibility(mJournalHeaderView, R.id.list_item_journal_comment_bton, View.GONE);

            } else if (cursor != null) {
                // Empty cursor, means journal has been deleted (remotely or after a deletion)
                // Close the viewer
                if (cursor.getCount() == 0) {
                    // An open cursor with no rows means the entry was deleted, so the callback is
                    // asked to finish the journal viewer for this person. A closed cursor falls
                    // through and nothing happens.
                    final Uri uri = ModuleUri.performActionViewer("finish")
                            .forPerson(getUri())
                            .on("journal")
                            .build();
                    mCallback.onModuleActionAsked(uri);
                }
            }
        } else if (loader.getId() == getLoaderId()) {
            // The comments cursor is applied only while it is still open.
            final Cursor cursor = (Cursor) result.data;
            if (cursor != null && !cursor.isClosed()) {

                // Bind list
                mAdapter.swapResult(result);

                // Evaluate if we have a comment to select
                final List<String> pathSegments = getUri().getPathSegments();
                // A URI with six path segments whose fifth segment (index 4) is "comments" names a
                // comment. For example, a sixth segment of "42" highlights the comment with local
                // id 42.
                if (pathSegments.size() == 6 && pathSegments.get(4).equals("comments")) {

                    // Long.valueOf throws NumberFormatException if that segment is not numeric.
                    final long entityId = Long.valueOf(pathSegments.get(5));

                    // Pass the selected comment localId the adapter for rendering purpose
                    if (mModuleJournalCommentsAdapter != null) {
                        mModuleJournalCommentsAdapter.setHighlightedCommentLocalId(entityId);
                    }

                    // Find the item and select it
                    for (int id = 0; id < cursor.getCount(); id++) {
                        cursor.moveToPosition(id);

                        if (entityId == cursor.getLong(0)) {
                            mCommentsList.setSelectionFromTop(id, 100);
                            break;
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {
        // The journal loader has nothing to release; only the comments loader is passed on to the
        // base class.
        if (loader.getId() == JOURNAL_VIEW_LOADER_ID) {

        } else if (loader.getId() == getLoaderId()) {
            super.onLoaderReset(loader);
        }
    }

    @Override
    public void onDestroyView() {
        // Only the journal loader is destroyed here; the comments loader stays under the base
        // class's control.
        super.onDestroyView();

        // Butter knife
        mUnbinder.unbind();

        // Destroying loader
        getLoaderManager().destroyLoader(JOURNAL_VIEW_LOADER_ID);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        boolean handled = false;

        // Get our selected for real
        final Cursor cursor = (Cursor) mAdapter.getItem(position - mCommentsList.getHeaderViewsCount());
        // Rejects a null cursor and a cursor sitting before the first row or after the last row.
        if (cursor != null && !cursor.isBeforeFirst() && !cursor.isAfterLast()) {
            // Column 2 holds the journal id, column 0 the comment id, and column 7 the deletable
            // flag stored as an int.
            final long journalId = cursor.getLong(2);
            final long commentId = cursor.getLong(0);
            final boolean commentDeletable = IntExt.toBoolean(cursor.getInt(7));

            // Try to bring the context menu
            if (!commentDeletable) {
                // A comment that cannot be deleted only shows a toast, but the press still counts
                // as handled.
                CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_cannot_be_deleted, CareDroidToast.Style.INFO);
                handled = true;
            } else {
                // The action-mode URI carries both the journal id and the comment id, and it is
                // passed to the callback.
                final Uri actionUri = ModuleUri.performActionMode()
                        .forPerson(getUri())
                        .on("journal").withId(journalId)
                        .on("comments").withId(commentId)
                        .build();
                mCallback.onModuleActionAsked(actionUri);
                handled = true;
            }
        }

        return handled;
    }

    @Override
    public ActionMode.Callback onModuleActionModeRequest(Uri moduleActionUri) {
        // Builds the comment action mode from the URI that the callback sends back.
        return new CommentActionMode(getActivity(), moduleActionUri);
    }

    @Override
    public void onVideoPlaybackAsked(String videoUrl) {
        // A new check starts only when the previous task is no longer tracked, so two checks never
        // run at the same time.
        if (!mTracker.contains(mVideoUploadCheckTask)) {
            mVideoUploadCheckTask = new VideoUploadCheckTask(getBaseActivity(), mTracker);
            mVideoUploadCheckTask.executeSerial(Uri.parse(videoUrl));
        }
    }

    @Override
    public void onJournalViewerAsked(long localId) {
        // Nothing to do
    }

    /* Internal ---------------------------------------- */

    @Override
    public AdapterExt getAdapter() {
        // The adapter is given the session person id when it is first created.
        if (mModuleJournalCommentsAdapter == null) {
            mModuleJournalCommentsAdapter = new JournalCommentsAdapter(getActivity(), SessionController.getInstance().getPersonId());
        }
        return mModuleJournalCommentsAdapter;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // The id and the args are ignored; comments are always loaded for the journal id in the
        // URI.
        return JournalCommentsAdapter.createCommentsLoader(getBaseActivity(), ModuleUri.getEntityId(getUri()));
    }

    @Subscribe
    public void onSyncJournalEntriesChanged(JournalsSyncEvent event) {
        new StringBuilder("onSyncJournalEntriesChanged(): event: ").append(event);

        // notify
        onSyncCollectionChange(event.mLocalId, event.mResult, event.mProgress);

        // Relaunch journal loader
        if (event.mProgress == 100 && CareDroidException.isSuccess(event.mResult)) {
            // After a complete, successful journals sync, the header reloads; if the entry is
            // gone, the empty cursor closes the viewer.
            getLoaderManager().restartLoader(JOURNAL_VIEW_LOADER_ID, null, this);
        }
    }

    /* Getters ----------------------------------------- */

    @Override
    public int getLoaderId() {
        return COMMENTS_LIST_LOADER_ID;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    @Override
    public Bundle getLoaderArgs() {
        final Bundle args = new Bundle();
        // The person id comes from the URI, not from the session.
        args.putLong(KEY_PERSON_LOCAL_ID, ModuleUri.getPersonId(getUri()));

        return args;
    }

    @Override
    public AdapterView getAdapterView() {
        return mCommentsList;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_module_journal_viewer;
    }

    /* Handlers ---------------------------------------- */

    @SuppressWarnings("UnusedDeclaration")
    final void onDeleteItemAsked() {
        // A journal that has not loaded yet counts as not deletable.
        if (mJournal == null || !mJournal.isDeletable()) {
            CareDroidToast.showText(getBaseActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
        } else {
            // The dialog uses the journal body as its title, or the module title when the body is
            // empty.
            showConfirmationDialog(
                    TextUtils.isEmpty(mJournal.getBody()) ? getString(R.string.module_title_journal) : mJournal.getBody(),
                    getString(R.string.delete_confirmation_dialog_journal));
        }
    }

    @Override
    public void onConfirmationDialogOK() {
        // Runs only after the user confirms; the delete action gets the URI and the callback.
        new JournalDeleteAction(getBaseActivity(), getUri(), mCallback).start(Journal.class);
    }

    /* Others ------------------------------------------ */

    private void handleSendButton() {
        // The text is trimmed, so input made only of spaces counts as empty and shows the prompt
        // toast.
        final String body = mCommentEditTxt.getTrimmedText();

        if (!TextUtils.isEmpty(body)) {
            content().edit();

            // Check if there is an ongoing operation (do not allow two save at the same time)
            if (!Content.Edit.isRunning(COMMENT_SAVER_ID)) {
                // The new comment is attached to the journal id from the URI and authored by the
                // session person.
                final Comment comment = Comment.create(ModuleUri.getEntityId(getUri()));

                comment.setIsDraft(false);
                comment.setDeletable(true);
                comment.setBody(body);
                comment.setAuthorId(SessionController.getInstance().getPersonId());
                comment.setCreatedAt(TimeUtils.getTimeNowUTCStr());

                // Showing a progress dialog
                showProgressDialog(false, getString(R.string.saving));

                // Saving the comment
                content().edit().store(COMMENT_SAVER_ID, Comment.class, comment);
            }
        } else {
            // Empty input only shows a toast; nothing is stored.
            CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }
    }

    /* Event listener ---------------------------------- */

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        new StringBuilder("onStoreEvent(): event=").append(event);

        // Ignores store events from other savers.
        if (event.mLoaderId == COMMENT_SAVER_ID) {
            // The progress dialog is hidden on both success and failure.
            hideProgressDialog();

            // Success or error case
            if (CareAppException.isSuccess(event.mResult) && event.mContentId != 0) {

                // Toast
                if (!NetworkController.getInstance().isOnline() && SessionController.getInstance().isSessionActive()) {
                    // The confirmation toast appears only when the device is offline and the
                    // session is active.
                    CareDroidToast.showText(getActivity(), R.string.module_journal_viewer_comment_save_succeed, CareDroidToast.Style.INFO);
                }

                // Clearing buffers
                if (mCommentEditTxt != null) {
                    // Null checks are needed because the retained fragment can get this event
                    // after its view has been destroyed.
                    mCommentEditTxt.setText("");
                    ViewUtils.setKeyboardVisible(getBaseActivity(), mCommentEditTxt, false);
                }

                // On success only, we shift the list, if not, it would mess the user
                // Set selection to the end of the list
                if (mCommentsList != null) {
                    // Success moves the selection to the last adapter item so the new comment
                    // comes into view.
                    mCommentsList.setSelection(mAdapter.getCount() - 1);
                }

                // Comments change
                JournalCommentsAdapter.notifyChanges(getBaseActivity(), ModuleUri.getEntityId(getUri()));

                // Analytics
                Analytics.getInstance().trackModuleEvent("Item added", "Comment");

                // Sync if necessary
                UiUtils.sync(getBaseActivity(), ModuleUri.getPersonId(getUri()));

            } else {
                // An error result or a content id of 0 both show the alert, and the typed text is
                // kept.
                CareDroidToast.showText(getActivity(), R.string.module_journal_edit_save_error, CareDroidToast.Style.ALERT);
            }
        }
    }
}
