/*
 * Shows one journal entry above its comments and lets the user add comments or long-press one to
 * delete it. Two loaders feed the screen. getPostLoader loads the journal with mJournalQuery, and
 * getLoader loads the comments with mCommentsQuery; onCreate builds both queries from the
 * fragment's URI. Post-processors turn the raw rows into expanded items, which bindPostView and
 * bindPostCommentView then draw. saveDraft stores a new comment and sets mScrollToNewComment,
 * onStoreEvent handles the result of that save, and the next comment load scrolls to the end. Sync
 * events reload the comments or pass journal progress to the base class.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.ModuleUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.android.support.v4.SwipeRefreshLayout;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.CommentsSyncEvent;
import com.evvinex.caredroid.careapp.events.sync.JournalsSyncEvent;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostCommentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter.ExpandedJournal;
import com.evvinex.caredroid.careapp.ui.modules.journals.JournalsAdapter.JournalPostProcessor;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.CommentActionMode;
import com.evvinex.caredroid.careapp.ui.modules.journals.comments.ExpandedComment;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Fragment used to display {@link com.evvinex.caredroid.careapp.model.Journal} entries in a viewer with comments.
 */
public class JournalViewerFragment extends BasePostCommentsEditFragment<ExpandedJournal, ExpandedComment> implements View.OnClickListener, AdapterView.OnItemLongClickListener, JournalsAdapter.Callback, SwipeRefreshLayout.OnRefreshListener {
    public static final String TAG = JournalViewerFragment.class.getSimpleName();

    /* Trackers */
    public final EnhancedAsyncTask.Tracker mTracker = new EnhancedAsyncTask.Tracker();

    /* Queries */
    public PreparedQuery<Journal> mJournalQuery;
    /**
     * Both queries are prepared once in onCreate and reused on every loader restart; getLoader and
     * getPostLoader pass them as they are, so a loader created before onCreate would get null.
     */
    public PreparedQuery<Comment> mCommentsQuery;

    /* Data */
    public boolean mScrollToNewComment;

    /* Views */
    public JournalsAdapter.ViewHolder mViewHolder;

    /* Sub-classes */
    public static class ViewHolder {
        /* Widgets */
        @BindView(R.id.list_item_comment_avatar)
        public AvatarCircleView mAvatarView;
        @BindView(R.id.list_item_comment_name)
        public TextView mNameView;
        @BindView(R.id.list_item_comment_body)
        public TextView mBodyView;
        @BindView(R.id.view_date_clock_date)
        public TextView mDateView;
        @BindView(R.id.view_date_clock_time)
        public TextView mTimeView;
        @BindView(R.id.list_item_comment_status)
        public View mStatusView;
        @BindView(R.id.list_item_comment_status_message)
        public TextView mStatusMessageView;

        /* Root */
        public final View mRootView;

        /**
         * Keeps the row root so that bind can reach a Context, and lets ButterKnife fill the
         * annotated fields through JournalViewerFragment$ViewHolder_ViewBinding.
         */
        public ViewHolder(View root) {
            mRootView = root;
            ButterKnife.bind(this, root);
        }

        /**
         * Fills one comment row from an ExpandedComment, which pairs the stored Comment with its
         * author Contact; the author is used without a null check.
         */
        public void bind(ExpandedComment comment) {
            final Comment data = comment.getComment();
            final Contact author = comment.getAuthor();

            mAvatarView.load(author.getAvatarMedium(), author.getPersonLocalId());

            /* Resolve name */
            final String contactForPersonId = author.getContactForPersonId();
            final String originalName = author.getBestName();
            final Context context = mRootView.getContext();
            final String currentPersonId = SessionController.getInstance().getPersonId();
            // The shown name is resolved against the signed-in person id from the session,
            // together with the author's contact-for-person id and best name, rather than taken
            // from getBestName alone.
            final String name = Contact.resolveNameFromSession(context, contactForPersonId, currentPersonId, originalName);
            mNameView.setText(name);

            /* Message */
            final String message = data.getBody();
            // TextUtils.isEmpty treats null and "" alike, so a comment with no body hides the body
            // view instead of leaving a blank line.
            if (!TextUtils.isEmpty(message)) {
                mBodyView.setText(message);
                mBodyView.setVisibility(View.VISIBLE);
            } else {
                mBodyView.setVisibility(View.GONE);
            }

            /* Update the date / time */
            final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(data.getCreatedAt());
            // createdAt is a stored timestamp converted to a DateTime, then split into a
            // month-day-year date and a 12-hour time for the two clock views.
            mDateView.setText(DateUtils.formatMDY(dateTime.toLocalDate()));
            mTimeView.setText(DateUtils.get12Hr(dateTime.toLocalTime()));

            /* Update the status */
            StatusUIHelper.updateStatus(mStatusMessageView, mStatusView, data);
        }
    }
    /**
     * Runs after the comments query and turns each Comment into an ExpandedComment by attaching
     * its author, so rows can be bound without further database work. getLoader creates a fresh
     * instance on each call, so each comments loader has its own contact cache.
     */
    public static class CommentPostProcessor implements LoaderResult.PostLoaderProcessor<List<Comment>> {
        /* DAOS */
        public static final ContactDao DAO = (ContactDao) Content.get().getBaseDao(Contact.class);

        /* Cache */
        public final Map<String, Contact> mCachedContacts = new HashMap<String, Contact>();

        @Override
        public Object postQueryProcessor(LoaderResult<List<Comment>> result) {
            final List<ExpandedComment> transformed = new ArrayList<ExpandedComment>();
            // A null result or a null raw list yields an empty list rather than null.
            final List<Comment> raw = (result != null)?result.mRaw:null;
            if (raw != null) {
                for (Comment data : raw) {
                    try {
                        /* Resolve the contact */
                        final Contact author = getContactForId(data.getAuthorId());

                        /* Create an expanded comment */
                        final ExpandedComment entry = new ExpandedComment(data, author);

                        /* Add it */
                        transformed.add(entry);
                    } catch (SQLException exception) {
                        // A database failure for any one comment aborts the whole transformation
                        // rather than returning a partial list.
                        throw new RuntimeException(exception);
                    }
                }
            }
            return transformed;
        }

        /**
         * Authors are found by matching the comment's author id against the contact_for_person_id
         * column and are cached by that id, so ten comments by one author cost one query.
         */
        private Contact getContactForId(String contactId) throws SQLException {
            Contact contact = mCachedContacts.get(contactId);
            if (contact == null) {
                contact = OrmLiteUtils.query(DAO, "contact_for_person_id", contactId);
                // A null query result is stored too, but get then returns null again, so the next
                // lookup for that id queries once more.
                mCachedContacts.put(contactId, contact);
            }
            return contact;
        }
    }

    public static JournalViewerFragment newInstance(Uri uri) {
        // setRetainInstance(true) keeps this instance, its tracker and its prepared queries across
        // configuration changes instead of rebuilding them.
        final JournalViewerFragment fragment = BaseFragment.setupInstance(new JournalViewerFragment(), uri);
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public int getContentType() {
        return 1;
    }

    @Override
    public Loader getLoader(int id, Bundle args) {
        // Only the comments loader is created here; the journal comes from getPostLoader, and any
        // other id gets null.
        if (id == COMMENTS_LIST_LOADER_ID) {
            return Content.get().getBaseDao(Comment.class).getSessionListLoader(getActivity(), mCommentsQuery, true, new CommentPostProcessor());
        } else {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class builds the layout first, and the changes below adjust its comment box and
        // list, so they must come after this call.
        final View content = super.onCreateView(inflater, container, savedInstanceState);

        /* Change background color */
        content.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background));

        /* Update hint */
        mPostCommentEdit.setHint(R.string.module_journal_viewer_comment_edit_hint);

        /* Update list view for journal */
        mPostCommentsList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
        // With transcript mode off and stacking from the top, the list stays at the journal when
        // comments arrive; scrolling to a new comment happens explicitly in onLoadFinished.
        mPostCommentsList.setStackFromBottom(false);
        // Long presses on comments go to onItemLongClick, which starts the delete flow.
        mPostCommentsList.setOnItemLongClickListener(this);

        return content;
    }

    @Override
    public Loader getPostLoader() {
        // getPost takes only the first processed item from this loader's result.
        return Content.get().getBaseDao(Journal.class).getSessionListLoader(getActivity(), mJournalQuery, true, new JournalPostProcessor());
    }

    @Override
    public View newPostView(ViewGroup parent) {
        return CareDroidTheme.from(getActivity()).inflate(R.layout.list_item_journal, parent, false);
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        /* Service call super */
        super.onLoadFinished(loader, result);

        /* Update */
        final int id = loader.getId();
        // A finished journal load with no entry, or with an entry whose journal is null, asks the
        // parent to close this viewer; the is_deleted filter makes a deleted journal land here.
        if (id == POST_LOADER_ID) {
            if ((mPost == null) || (mPost.getJournal() == null)) {
                /* Go back */
                mCallback.onModuleActionAsked(ModuleUtils.makeDefaultCloseUri(getUri()));
            }
        } else if (id == getLoaderId()) {
            // The flag is cleared before scrolling, so one saved comment leads to one scroll on
            // the next comment reload.
            if (mScrollToNewComment) {
                mScrollToNewComment = false;
                scrollToLastEntry();
            }
        }
    }

    @Override
    public List<ExpandedComment> getCollectionFromResult(LoaderResult result) {
        // The cast relies on CommentPostProcessor having placed a List<ExpandedComment> in
        // mPostProcessResult.
        return (List<ExpandedComment>) result.mPostProcessResult;
    }

    @Override
    public ExpandedJournal getPost(LoaderResult result) {
        final List<ExpandedJournal> journals = (List<ExpandedJournal>)result.mPostProcessResult;
        // A null or empty result gives null instead of throwing.
        if ((journals != null) && !journals.isEmpty()) {
            return journals.get(0);
        } else {
            return null;
        }
    }

    @Override
    public View bindPostView(View convertView, ExpandedJournal data) {
        /* Update the toolbar */
        final MenuItem deleteItem = mToolbar.getMenu().findItem(R.id.menu_delete);
        // The toolbar's delete item follows the journal's own deletable flag each time the post is
        // bound.
        deleteItem.setVisible(data.getJournal().isDeletable());

        /* Bind journal view */
        mViewHolder = JournalsAdapter.bindJournalView(convertView, mViewHolder, data, this);

        /* Hide the comment button */
        mViewHolder.mCommentButton.setVisibility(View.GONE);

        /* Make text of the body selectable */
        mViewHolder.mBodyView.setTextIsSelectable(true);

        // The journal row uses JournalsAdapter's binding; mViewHolder is passed back in so later
        // binds reuse it, the comment button is hidden and the body text becomes selectable.
        return convertView;
    }

    @Override
    public View bindPostCommentView(ViewGroup parent, View convertView, ExpandedComment data) {
        ViewHolder holder;
        // A new row is inflated and its holder stored under the list_item_holder tag key, while a
        // recycled row gets back the holder stored earlier.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_item_comment, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(R.id.list_item_holder, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.list_item_holder);
        }

        /* Bind data */
        holder.bind(data);

        return convertView;
    }

    @Override
    public boolean saveDraft(ExpandedJournal post) throws SQLException {
        /* Validate comment */
        boolean valid = ValidationUtils.isFieldIsValid(mPostCommentEdit);
        // Invalid input only shows a toast and stores nothing.
        if (valid) {
            /* Checks that the tag is not busy */
            final boolean isSaving = content().edit().isSaving(COMMENT_SAVER_ID);
            // While an earlier save under COMMENT_SAVER_ID is still running, a second attempt does
            // nothing, so one comment is not stored twice.
            if (!isSaving) {
                /* Create a comment instance */
                final Comment comment = Comment.create(ModuleUri.getEntityId(getUri()));
                comment.setDeletable(true);
                comment.setBody(mPostCommentEdit.getTrimmedText());
                comment.setAuthorId(SessionController.getInstance().getPersonId());
                // The creation time comes from the device clock and sets the comment's place in
                // the created_at ordering of buildCommentsQuery.
                comment.setCreatedAt(DateUtils.getTimestampFromMillis(System.currentTimeMillis()));

                /* Show progress dialog */
                showProgressDialog(false, getString(R.string.saving));

                /* Store the comment */
                content().edit().store(COMMENT_SAVER_ID, Comment.class, comment);

                /* Scroll to the last entry as soon as the comments have been refreshed */
                mScrollToNewComment = true;
            }
        } else {
            /* Show a toast to remember the user to write something on his comment */
            CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }
        // true is returned on every path, including invalid input and a save already in progress.
        return true;
    }

    @Override
    public void onDeletePostAsked() {
        // The deletable flag is checked again here, so a delete request for a missing or
        // non-deletable journal only shows a toast.
        final Journal journal = (mPost != null)?mPost.getJournal():null;
        if ((journal != null) && journal.isDeletable()) {
            /* Resolve journal name */
            final String bestName = TextUtils.isEmpty(journal.getBody())?getString(R.string.module_title_journal):journal.getBody();
            showConfirmationDialog(bestName, getString(R.string.delete_confirmation_dialog_journal));
        } else {
            /* Show cannot delete event */
            CareDroidToast.showText(getActivity(), R.string.module_journal_list_cannot_be_deleted, CareDroidToast.Style.INFO);
        }
    }

    /* JournalsAdapter.Callback */

    @Override
    public void onJournalViewerAsked(long id) {
        /* Do nothing, already the viewer */
    }

    /* View.OnClickListener */

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        switch (id) {
            default:
                /* Do nothing for now */
                break;
        }
    }

    /* AdapterView.OnItemLongClickListener */

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Adapter positions include the list headers, so they are shifted: with one header, a long
        // press at position 3 reads adapter item 2, while a press on the header gives -1 and is
        // ignored.
        final int dataPosition = position - mPostCommentsList.getHeaderViewsCount();
        boolean consumed = false;
        if (dataPosition >= 0) {
            /* Get the expanded data */
            final ExpandedComment expandedComment = (ExpandedComment) ((android.widget.BaseAdapter) mAdapter).getItem(dataPosition);
            if (expandedComment != null) {
                /* Get data */
                final Comment data = expandedComment.getComment();

                /* Check data ownership */
                if (data.isDeletable()) {
                    /* Get data IDs */
                    final long journalId = data.getJournalLocalId();
                    // These two local ids are added after the person taken from this fragment's
                    // URI, as journal and comments segments, the same shape as
                    // JournalViewerResolver.COMMENTS_URI.
                    final long commentId = data.getLocalId();

                    /* Create a CareDroid content URI */
                    final Uri contentUri = ModuleUri.performResult().forPerson(getUri()).on("journal").withId(journalId).on("comments").withId(commentId).build();

                    /* Start action mode on the selected comment */
                    startActionMode(new CommentActionMode(getActivity(), contentUri, mCallback));
                } else {
                    /* Cannot delete it */
                    CareDroidToast.showText(getBaseActivity(), R.string.module_journal_viewer_comment_cannot_be_deleted, CareDroidToast.Style.INFO);
                }
                // The press counts as handled whenever a comment exists at that position, whether
                // or not it could be deleted.
                consumed = true;
            }
        }
        return consumed;
    }


    /* Confirmation dialog */

    @Override
    public void onConfirmationDialogOK() {
        /* Delete the journal */
        new JournalDeleteAction(getBaseActivity(), getUri(), mCallback).start(Journal.class);
    }

    /* Events */

    @Subscribe
    public void onSyncJournalsChanged(final JournalsSyncEvent event) {
        // Journal sync progress is passed to the base class with the event's local id, result and
        // progress.
        onSyncModuleChanged(event.mLocalId, event.mResult, event.mProgress);
    }

    @Subscribe
    public void onSyncCommentsChanged(CommentsSyncEvent event) {
        /* Reload comments */
        final boolean eventOfSameJournal = (event.mLocalId == ModuleUri.getEntityId(getUri()));
        // Comments reload only for this journal, and only once its sync has finished, not on every
        // progress event.
        if (eventOfSameJournal && (!event.mIsSyncing)) {
            restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
        }
    }

    @Subscribe
    public void onStoreEvent(StoreContentEvent event) {
        // Events that arrive without a view, or from other saver ids, are skipped. The progress
        // dialog closes whether the save worked or not. Only on success is the text cleared, the
        // keyboard hidden, journal listeners notified and a sync started, and on failure the typed
        // text stays in place.
        if (ensureView() && (event.mLoaderId == COMMENT_SAVER_ID)) {
            /* Hide the progress */
            hideProgressDialog();

            /* Check success */
            if (CareAppException.isSuccess(event.mResult)) {
                /* Clean text */
                mPostCommentEdit.setText("");

                /* Dismiss keyboard */
                ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mPostCommentEdit, false);

                /* Refresh the journals */
                Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();

                /* Send analytics event */
                Analytics.getInstance().trackModuleEvent("Item added", "Comment");

                /* Synchronize comments to be up to date */
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), new Integer[]{1});
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The parent fragment is cast to ModuleCallback, so this fragment works only as a child of
        // a fragment that implements it.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        /* Save the callback */
        setCallback((ModuleCallback) getParentFragment());

        /* Send analytics event */
        Analytics.getInstance().trackModuleEvent("Item viewed", "Journal entry");

        /* Build queries for journals and comments */
        mJournalQuery = buildJournalQuery(getUri());
        // Queries are built from the fragment URI here, before any loader asks for them.
        mCommentsQuery = buildCommentsQuery(getUri());
    }

    /**
     * Cancels the tracked async tasks before the base class is destroyed; because the instance is
     * retained, this runs only when the fragment is finally removed, not on configuration changes.
     */
    @Override
    public void onDestroy() {
        /* Checks for interrupt */
        mTracker.cancellAllInterrupt();

        super.onDestroy();
    }

    /**
     * Prepares the query for one journal entry: the person and the entry id both come from the
     * URI, and deleted entries are excluded so that a deleted journal loads as empty. SQLException
     * is rethrown unchecked.
     */
    public static PreparedQuery<Journal> buildJournalQuery(Uri uri) {
        try {
            /* Create journal query */
            final JournalDao journalDao = (JournalDao)Content.get().getBaseDao(Journal.class);
            final QueryBuilder<Journal, Long> journalQueryBuilder = journalDao.queryBuilder();

            /* Only take journal entries of the current person */
            journalQueryBuilder.where().eq("person_local_id", ModuleUri.getPersonId(uri)).and()
                               .eq("_id", ModuleUri.getEntityId(uri)).and()
                               .eq("is_deleted", false);
            return journalQueryBuilder.prepare();
        } catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }

    /**
     * Selects the comments of the URI's journal, oldest first by created_at, leaving out deleted
     * ones; the ascending order makes the newest comment the last entry that scrollToLastEntry
     * reaches.
     */
    public static PreparedQuery<Comment> buildCommentsQuery(Uri uri) {
        try {
            /* Create query builder */
            final CommentDao commentDao = (CommentDao)Content.get().getBaseDao(Comment.class);
            final QueryBuilder<Comment, Long> commentsQueryBuilder = commentDao.queryBuilder();

            /* Only take comments of the current journal */
            commentsQueryBuilder.orderBy("created_at", true).where()
                                .eq("journal_entry_local_id", ModuleUri.getEntityId(uri)).and()
                                .eq("is_deleted", false);
            return commentsQueryBuilder.prepare();
        } catch (SQLException exception) {
            throw new RuntimeException(exception);
        }
    }
}
