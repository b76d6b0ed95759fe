/*
 * Shows one inbox conversation as a post with its messages as a comment list, and lets the user
 * send a new message. onCreate builds two ORMLite prepared queries from the fragment Uri, which
 * getPostLoader and getLoader later hand to session list loaders. Binding the conversation marks
 * it read and stores it under INBOX_UPDATER_ID. The matching StoreContentEvent then starts a sync
 * and a reload. saveDraft builds a new InboxMessage and writes it under COMMENT_SAVER_ID, and the
 * matching ContentOperationEvent clears the edit field and syncs.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox.messages;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;
import com.evvinex.caredroid.careapp.utils.SpanUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidToast;
import com.evvinex.caredroid.careapp.CareAppException;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.StoreContentEvent;
import com.evvinex.caredroid.careapp.events.sync.InboxSyncEvent;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri;
import com.evvinex.caredroid.careapp.ui.modules.common.BasePostCommentsEditFragment;
import com.evvinex.caredroid.careapp.ui.modules.inbox.InboxConversationsDeleteAction;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.utils.UiUtils;
import com.evvinex.caredroid.careapp.ui.utils.ValidationUtils;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.List;

public class InboxConversationMessagesFragment
        extends BasePostCommentsEditFragment<InboxConversation, InboxMessage>
        implements HtmlExt.HtmlImageCallback {
    public static final String TAG = InboxConversationMessagesFragment.class.getCanonicalName();
    /**
     * The loader id is derived from TAG and used as the store id for read-marking.
     * onConversationUpdate matches on it to pick this fragment's own saves out of all
     * StoreContentEvents.
     */
    public static final int INBOX_UPDATER_ID = Authorities.createLoaderId(TAG, "inbox.updater.id");

    /**
     * Built once in onCreate from the fragment Uri. Because the instance is retained, both queries
     * are reused by the loaders across configuration changes.
     */
    public PreparedQuery<InboxConversation> mConversationQuery;
    public PreparedQuery<InboxMessage> mMessagesQuery;
    public Formatter.CZFormatter mFormatter;
    public Drawable mHtmlImagesPlaceHolder;

    /**
     * Matches the conversation whose _id is the Uri's entity id and whose person_local_id is the
     * Uri's person id, excluding deleted rows. An SQLException becomes a RuntimeException, so a
     * failure here fails onCreate.
     */
    public static PreparedQuery<InboxConversation> buildConversationQuery(Content content, Uri uri) {
        try {
            QueryBuilder<InboxConversation, Long> qb = ((InboxConversationDao) content.getBaseDao(InboxConversation.class)).queryBuilder();
            qb.where().eq("person_local_id", ModuleUri.getPersonId(uri))
                      .and().eq("_id", ModuleUri.getEntityId(uri))
                      .and().eq("is_deleted", false);
            return qb.prepare();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Messages are matched by conversation_local_id against the same entity id that the
     * conversation query uses as _id. They are sorted by sorting_timestamp ascending, so the
     * newest message is last, which is the entry onLoadFinished scrolls to.
     */
    public static PreparedQuery<InboxMessage> buildMessagesQuery(Content content, Uri uri) {
        try {
            QueryBuilder<InboxMessage, Long> qb = ((InboxMessageDao) content.getBaseDao(InboxMessage.class)).queryBuilder();
            qb.orderBy("sorting_timestamp", true).where().eq("conversation_local_id", ModuleUri.getEntityId(uri))
                                                                    .and().eq("is_deleted", false);
            return qb.prepare();
        }
        catch (SQLException e) {
            throw new RuntimeException(e);
        }

    }

    /**
     * Acts only when the conversation is unread and no store under INBOX_UPDATER_ID is in
     * progress, so repeated binds during a save do not queue another store. The passed object is
     * changed in place before it is stored.
     */
    private void markConversationAsRead(InboxConversation conversation) {
        if (!conversation.mRead && !Content.get().edit().isSaving(INBOX_UPDATER_ID)) {
            conversation.mRead = true;

            Content.get().edit().store(INBOX_UPDATER_ID, InboxConversation.class, conversation);
            Analytics.getInstance().trackModuleEvent("Item edited", "Conversation");
        }
    }

    public static InboxConversationMessagesFragment newInstance(Uri uri) {
        InboxConversationMessagesFragment fragment = setupInstance(new InboxConversationMessagesFragment(), uri);
        // A retained instance skips onCreate on configuration changes, so the queries, formatter
        // and placeholder built there are kept.
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public List<InboxMessage> getCollectionFromResult(LoaderResult result) {
        // An unchecked cast that relies on the comment loader's raw result being a list of
        // InboxMessage.
        return (List<InboxMessage>) result.mRaw;
    }

    @Override
    public int getContentType() {
        return 46;
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

    @Override
    public Loader getLoader(int id, Bundle extras) {
        // Only the comment list loader is served here, and any other id gets null. The
        // conversation itself comes from getPostLoader.
        if (id == COMMENTS_LIST_LOADER_ID) {
            return Content.get().getBaseDao(InboxMessage.class)
                         .getSessionListLoader(getActivity(), mMessagesQuery, true);
        }
        else {
            return null;
        }
    }

    @Override
    public Loader getPostLoader() {
        return Content.get().getBaseDao(InboxConversation.class).getSessionListLoader(getActivity(), mConversationQuery, true);
    }

    @Override
    public void onConfirmationDialogOK() {
        // Runs after the user confirms the dialog opened by onDeletePostAsked, and deletes the
        // conversation identified by this fragment's Uri.
        new InboxConversationsDeleteAction(getActivity(), getUri(), mCallback).start(InboxConversation.class);
    }

    @Subscribe
    public void onConversationUpdate(StoreContentEvent e) {
        // Ignored while there is no view. Only successful stores from INBOX_UPDATER_ID lead to a
        // sync of content type 46 for the Uri's person, followed by a restart of the collection
        // loader.
        if (ensureView() && e != null) {
            if (e.isSuccess() && e.mLoaderId == INBOX_UPDATER_ID) {
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 46);
                restartCollectionLoaderForPerson(ModuleUri.getPersonId(getUri()));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFormatter = Formatter.CZFormatter.getInstance();
        // Both queries need getUri(), so they are built here, before any loader asks for them.
        mConversationQuery = buildConversationQuery(content(), getUri());
        mMessagesQuery = buildMessagesQuery(content(), getUri());
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = super.onCreateView(inflater, container, savedInstanceState);
        // The hint is set on the edit field after the base layout has been inflated by
        // super.onCreateView.
        mPostCommentEdit.setHint(R.string.inbox_conversations_message_edit_hint);
        return layout;
    }

    @Override
    public void onDeletePostAsked() {
        // mPost is null until the conversation has loaded, so no dialog is shown before then. The
        // dialog uses the conversation subject and the delete confirmation text.
        if (mPost != null) {
            showConfirmationDialog(mPost.mSubject, getString(R.string.inbox_conversations_message_edit_delete_confirmation));
        }
    }

    @Override
    public void onHtmlImageLoaded() {
        // The adapter is cast to BaseAdapter so the rows can be redrawn, letting message spans
        // pick up newly loaded images.
        if (ensureView()) {
            ((android.widget.BaseAdapter) mAdapter).notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onStoreEvent(ContentOperationEvent event) {
        // Only the comment saver's events count here. The progress dialog shown in saveDraft is
        // hidden on both success and failure. Only success clears the field, hides the keyboard,
        // tracks the event and syncs.
        if (event.mLoaderId == COMMENT_SAVER_ID) {
            hideProgressDialog();

            if (CareAppException.isSuccess(event.mResult)) {
                if (mPostCommentEdit != null) {
                    mPostCommentEdit.setText("");
                    ViewUtils.changeKeyboardVisibilityFromWindow(getActivity(), mPostCommentEdit, false);
                }
                Analytics.getInstance().trackModuleEvent("Item added", "Message");
                UiUtils.sync(getActivity(), ModuleUri.getPersonId(getUri()), 46);
            }
        }
    }

    @Subscribe
    public void onSyncInboxChanged(InboxSyncEvent e) {
        // Inbox sync progress and results are forwarded to the base class's onSyncModuleChanged.
        onSyncModuleChanged(e.mLocalId, e.mResult, e.mProgress);
    }

    @Override
    public View bindPostCommentView(ViewGroup parent, View view, InboxMessage msg) {
        ViewHolder holder;

        // Create/get view
        if (view == null) {
            // Rows are recycled: a new row gets a ViewHolder stored under R.id.list_item_holder,
            // and a reused row reads its holder back from that tag.
            view = mInflater.inflate(R.layout.list_item_inbox_message, parent, false);
            // Create holder
            holder = new ViewHolder(view);
            view.setTag(R.id.list_item_holder, holder);
        }
        else {
            // Get holder
            holder = (ViewHolder) view.getTag(R.id.list_item_holder);
        }

        // Bind state to views
        holder.mAvatarCircleView.load(msg.mFromAvatarUrl, mPersonYou.getLocalId());
        // The avatar is loaded from the message's sender URL together with the local id of
        // mPersonYou.
        holder.mNameView.setText(msg.mFromName);

        // Set content
        Spanned richHtml = HtmlExt.fromHtml(getActivity(), holder.mMessageView, msg.getBody(), true, mHtmlImagesPlaceHolder, this);
        Spannable safeText = SpanUtils.urlSafeLinkify(richHtml, 4);
        // LinkMovementMethod is what makes the link spans produced by urlSafeLinkify respond to
        // taps.
        holder.mMessageView.setLinksClickable(true);
        holder.mMessageView.setMovementMethod(LinkMovementMethod.getInstance());
        // Both the raw body and the linkified spans are given to setSafeHtmlText, which sets the
        // shown text.
        ViewUtils.setSafeHtmlText(holder.mMessageView, msg.getBody(), safeText);

        // Date
        holder.mDateView.setText(mFormatter.formatMedDate(msg.mSortingTimestamp));
        // Date and time both come from mSortingTimestamp, the same field the messages query sorts
        // on.
        holder.mTimeView.setText(mFormatter.formatTime(msg.mSortingTimestamp));
        return view;
    }

    @Override
    public View bindPostView(View view, InboxConversation conversation) {
        mToolbar.setTitle(conversation.mSubject);
        // This runs on every bind, but markConversationAsRead stores only an unread conversation.
        markConversationAsRead(conversation);
        return view;
    }

    @Override
    public void onLoadFinished(Loader loader, LoaderResult result) {
        super.onLoadFinished(loader, result);
        // Only the loader matching getLoaderId triggers the scroll to the last entry, which is the
        // newest message given the ascending sort.
        if (loader.getId() == getLoaderId()) {
            scrollToLastEntry();
        }
    }

    @Override
    public boolean saveDraft(InboxConversation post) throws SQLException {
        // An invalid field shows a toast. A valid field while the saver is already running does
        // nothing. True is returned in every case.
        if (ValidationUtils.isFieldIsValid(mPostCommentEdit)) {
            if (!content().edit().isPerforming(COMMENT_SAVER_ID)) {
                final InboxMessage message = InboxMessage.create(mPersonSelected.getLocalId());

                // One timestamp fills the sorting, updated and created fields, so all three are
                // equal. For example, the message sorts by its send time.
                String currentTimestamp = DateUtils.getTimestampFromMillis(System.currentTimeMillis());

                message.setIsNew(true);
                message.mConversationLocalId = ModuleUri.getEntityId(getUri());
                // The sender's own message is stored as already read.
                message.mRead = true;
                message.mKind = "support";
                message.mFromName = mPersonYou.getContact().getBestName();
                message.mFromAvatarUrl = mPersonYou.getContact().getAvatarMedium();
                message.setBody(mPostCommentEdit.getTrimmedText());
                message.mSortingTimestamp = currentTimestamp;
                message.mUpdatedAt = currentTimestamp;
                message.mCreatedAt = currentTimestamp;

                // The person ids are set from mPersonYou, although create() was given
                // mPersonSelected's local id.
                message.setPersonId(mPersonYou.getId());
                message.setPersonLocalId(mPersonYou.getLocalId());

                // This dialog stays up until onStoreEvent receives the COMMENT_SAVER_ID operation
                // event.
                showProgressDialog(false, getString(R.string.saving));
                content().edit().perform(COMMENT_SAVER_ID, new RunnableExt() {
                    public void run() throws Exception {
                        // message is final so the runnable can capture it, and createOrUpdate
                        // writes it through the syncable DAO.
                        Content.get().getSyncableDao(InboxMessage.class, true).createOrUpdate(message);
                    }
                }, null);
            }
        }
        else {
            CareDroidToast.showText(getActivity(), R.string.module_journal_viewer_comment_write_something, CareDroidToast.Style.INFO);
        }
        return true;
    }

    @Override
    public View newPostView(ViewGroup group) {
        // The post has no separate view here, so none is created.
        return null;
    }

    /**
     * Holds the row's view lookups so a recycled row is bound without searching again.
     */
    public static class ViewHolder {

        final public AvatarCircleView mAvatarCircleView;
        final public TextView mNameView;
        final public TextView mMessageView;
        final public TextView mDateView;
        final public TextView mTimeView;

        public ViewHolder(View v) {
            mAvatarCircleView = (AvatarCircleView) ViewUtils.findById(v, R.id.list_item_inbox_message_avatar);
            mNameView = (TextView) v.findViewById(R.id.list_item_inbox_message_name);
            mMessageView = (TextView) v.findViewById(R.id.list_item_inbox_message_body);
            // Date and time are shown by two separate views inside the date container
            View hourView = v.findViewById(R.id.list_item_inbox_message_date_view);
            // The date and time views are looked up inside the date container rather than the
            // whole row.
            mDateView = (TextView) hourView.findViewById(R.id.view_date_clock_date);
            mTimeView = (TextView) hourView.findViewById(R.id.view_date_clock_time);
        }
    }
}
