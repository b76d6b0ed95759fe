/*
 * Lists the non-deleted comments of one journal entry, oldest first, and binds each cursor row to
 * a comment list item. createCommentsLoader queries the journal's URI with the CommentsQuery
 * projection, and notifyChanges signals that same URI so observers of it can reload. bindView
 * reads every value by the fixed indexes in CommentsQuery, so the PROJECTION order and the COLUMN_
 * constants must change together. A row with is_new set shows a status strip: gray while it has no
 * stored REST status, red with the error text once one is stored.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals.comments;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evvinex.caredroid.careapp.content.ContentContract.Journals;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.medications.R;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseCursorAdapter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.IntExt;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

public class JournalCommentsAdapter extends BaseCursorAdapter {

    /**
     * comment id to highlight
     */
    private long mHighlightedCommentLocalId;
    /**
     * Session user's id, passed with each author's server id to Contact.resolveNameFromSession so
     * the displayed name is resolved relative to the session user.
     */
    final String mSessionUserId;

    public static Loader createCommentsLoader(Context context, long journalLocalId) {
        // The selection has no arguments, and rows are sorted by comments.created_at ascending, so
        // the oldest comment is first.
        return new ProviderSessionCursorLoader(context, Journals.buildUri(journalLocalId),
                CommentsQuery.PROJECTION,
                CommentsQuery.SELECTION_IS_NOT_DELETED, null,
                "comments.created_at ASC");
    }

    public static void notifyChanges(Context context, long journalLocalId) {
        // Uses the same Journals.buildUri(journalLocalId) URI that createCommentsLoader queries,
        // so a loader observing that URI is told the data changed. The observer argument is null.
        context.getContentResolver().notifyChange(Journals.buildUri(journalLocalId), null);
    }

    public JournalCommentsAdapter(Context appContext, String sessionUserId) {
        super(appContext);
        // sessionUserId is kept only for name resolution in bindView.
        mSessionUserId = sessionUserId;
    }

    public void setHighlightedCommentLocalId(long commentId) {
        // Only stores the id and redraws nothing; the highlight shows when rows are next bound.
        // Until this is called the field holds 0, which matches only a comment whose local _id is
        // 0.
        mHighlightedCommentLocalId = commentId;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned view itself.
        return getInflater().inflate(R.layout.list_item_comment, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Add avatar
        final AvatarCircleView avatarView = (AvatarCircleView) view.findViewById(R.id.list_item_comment_avatar);
        // Loads the author's medium avatar, using the author's person local id as the second
        // argument.
        avatarView.load(
                cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_AVATAR_MEDIUM),
                cursor.getLong(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_LOCAL_ID)
        );
        ViewUtils.styleAvatar(avatarView);

        // Background
        long commentId = cursor.getLong(CommentsQuery.COLUMN_COMMENT_LOCAL_ID);
        // Compares the comment's local _id column. The else branch is needed because item views
        // are reused, and without it a recycled highlighted view would keep its gray background.
        if(commentId == mHighlightedCommentLocalId) {
            view.setBackgroundColor(context.getResources().getColor(R.color.dummy_light_separator));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

        // Text
        String authorPersonId = cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_SERVER_ID);
        String originalBestName = cursor.getString(CommentsQuery.COLUMN_COMMENT_AUTHOR_CONTACT_BEST_NAME);
        // If no session-specific name applies, the name comes from the author's stored best_name
        // column.
        String bestName = Contact.resolveNameFromSession(mContext, authorPersonId, mSessionUserId, originalBestName);
        ViewUtils.setText(view, R.id.list_item_comment_name, bestName);
        ViewUtils.setTextFromCursor(view, R.id.list_item_comment_body, cursor, CommentsQuery.COLUMN_COMMENT_BODY);

        // Date
        final View dateView = view.findViewById(R.id.list_item_comment_date_view);
        // Date and time are both taken from the created_at column and written into two child views
        // of the same date container.
        ViewUtils.setDateFromCursor(dateView, R.id.view_date_clock_date, cursor, CommentsQuery.COLUMN_COMMENT_CREATED_AT);
        ViewUtils.setTimeFromCursor(dateView, R.id.view_date_clock_time, cursor, CommentsQuery.COLUMN_COMMENT_CREATED_AT);

        // Status
        View statusView = view.findViewById(R.id.list_item_comment_status);
        // Passes the whole item view, where the message text is looked up, and the status strip,
        // whose color and visibility are set.
        updateStatus(context, view, statusView, cursor);
    }

    /**
     * The status message is found in the full item view, while root is only the strip. Both are
     * set on every call so a reused view never keeps an earlier state.
     */
    private void updateStatus(Context context, View view, final View root, Cursor cursor) {
        TextView statusViewMessage = (TextView) view.findViewById(R.id.list_item_comment_status_message);
        // New
        boolean isNew = IntExt.toBoolean(cursor.getInt(CommentsQuery.COLUMN_COMMENT_NEW));
        // Failure
        String rawRestStatus = cursor.getString(CommentsQuery.COLUMN_COMMENT_REST_STATUS);
        // A null or empty rest_status leaves restStatus null, which is shown as pending rather
        // than failed.
        RestStatus restStatus = null;
        if(!TextUtils.isEmpty(rawRestStatus)) {
            restStatus = RestStatus.deserialize(rawRestStatus);
        }

        // Colors
        int failedColor = context.getResources().getColor(R.color.cz_red);
        int pendingColor = context.getResources().getColor(R.color.cz_light_gray);

        // Three cases: is_new 0 hides the strip and message; is_new 1 with no status shows a gray
        // strip and no text; is_new 1 with a status shows a red strip plus the error text.
        if(isNew) {
            statusViewMessage.setVisibility(View.GONE);
            if (restStatus == null) {
                // Pending
                root.setBackgroundColor(pendingColor);
            } else {
                statusViewMessage.setVisibility(View.VISIBLE);
                statusViewMessage.setText(restStatus.getErrorsAsString());
                // Failed
                root.setBackgroundColor(failedColor);
            }
            root.setVisibility(View.VISIBLE);
        } else {
            statusViewMessage.setVisibility(View.GONE);
            root.setVisibility(View.GONE);
        }
    }

    /**
     * Column indexes for PROJECTION. For example, COLUMN_COMMENT_BODY is 5 because "body" is the
     * sixth entry. Unprefixed names are comment columns, and the comments_author_contact. names
     * come from the author's contact.
     */
    public static final class CommentsQuery {
        /*package*/ static final String[] PROJECTION = new String[] {
                "_id",
                "id",
                "journal_entry_local_id",
                "journal_entry_id",
                "author_id",
                "body",
                "created_at",
                "deletable",
                "is_new",
                "rest_status",
                "comments_author_contact._id",
                "comments_author_contact.person_local_id",
                "comments_author_contact.contact_for_person_id",
                "comments_author_contact.best_name",
                "comments_author_contact.called_by",
                "comments_author_contact.avatar_medium"
        };

        // Local id
        public static final int COLUMN_COMMENT_LOCAL_ID = 0;
        // Server id
        public static final int COLUMN_COMMENT_SERVER_ID = 1;
        // Journal local id
        public static final int COLUMN_COMMENT_JOURNAL_LOCAL_ID = 2;
        // Journal server id
        public static final int COLUMN_COMMENT_JOURNAL_SERVER_ID = 3;
        // Author id (author of comment)
        public static final int COLUMN_COMMENT_AUTHOR_SERVER_ID = 4;
        // Message body
        public static final int COLUMN_COMMENT_BODY = 5;
        // Created at
        public static final int COLUMN_COMMENT_CREATED_AT = 6;
        // Deletable
        public static final int COLUMN_COMMENT_DELETABLE = 7;
        // IS_NEW
        public static final int COLUMN_COMMENT_NEW = 8;
        // REST Status
        public static final int COLUMN_COMMENT_REST_STATUS = 9;

        // Comment author (contact) data
        // Contact local id
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_LOCAL_ID = 10;
        // Contact person local id
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_LOCAL_ID = 11;
        // Contact person server id (author of comment)
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_PERSON_SERVER_ID = 12;
        // Contact best name
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_BEST_NAME = 13;
        // Contact called by
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_CALLED_BY = 14;
        // Contact avatar
        public static final int COLUMN_COMMENT_AUTHOR_CONTACT_AVATAR_MEDIUM = 15;

        /** Selects just those comments that aren't soft-deleted. */
        public static final String SELECTION_IS_NOT_DELETED = "comments.is_deleted=0";
    }
}
