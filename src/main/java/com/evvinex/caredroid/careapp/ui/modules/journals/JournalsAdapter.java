/*
 * Shows one person's journal entries in a list, one row each with date, time, optional photo,
 * author avatar and name, body, status, and a comment button labelled with the entry's comment
 * count. createJournalsLoader builds the query, and JournalPostProcessor pairs each loaded entry
 * with its author contact as an ExpandedJournal, dropping entries whose author is not found.
 * updateCollection installs that list, and getView inflates or reuses rows and fills them through
 * ViewHolder. Each bind starts a CommentsCountLoader that labels the button later, off the UI
 * thread. A button click passes the entry's local id to a callback that the adapter holds only
 * weakly.
 */
package com.evvinex.caredroid.careapp.ui.modules.journals;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.loader.content.Loader;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidPicasso;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.Comment;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.task.AsyncViewTask;
import com.j256.ormlite.stmt.QueryBuilder;
import com.squareup.picasso.RequestCreator;

import java.lang.ref.WeakReference;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

public class JournalsAdapter extends BaseAdapter implements AdapterExt<List<JournalsAdapter.ExpandedJournal>>, View.OnClickListener
{
    public static final String TAG = JournalsAdapter.class.getSimpleName();

    /**
     * Size limit handed to FitPhotoTransformation, together with the photo view, whenever a row
     * loads its photo.
     */
    public static final int MAX_ALLOWED_SIZE = 1600;

    public final LayoutInflater mInflater;
    public final Context mContext;
    public List<ExpandedJournal> mExpandedJournals = new ArrayList<ExpandedJournal>();
    /**
     * A caller's callback can be collected if nothing else holds it. Fallback.INSTANCE, used when
     * the callback is null, is kept alive by its static field.
     */
    public final WeakReference<Callback> mCallbackRef;
    /**
     * Stays 0 until setHighlightedJournalLocalId is called. getView compares each row's journal
     * local id against it.
     */
    public long mHighlightedJournalLocalId;

    public JournalsAdapter(@NonNull final Context context, @Nullable final Callback callback)
    {
        mContext = context;
        mInflater = CareDroidTheme.from(context);
        mCallbackRef = new WeakReference<Callback>(callback == null ? Fallback.INSTANCE : callback);
    }

    /**
     * Reuses the holder kept on a recycled row, or creates one, which attaches its view fields,
     * and then fills it. The holder is returned so the caller can store it on the row.
     */
    public static ViewHolder bindJournalView(@NonNull final View rowView, @Nullable final ViewHolder holder, @NonNull final ExpandedJournal expandedJournal, @Nullable final View.OnClickListener onCommentButtonClicked)
    {
        final ViewHolder vh = holder == null ? new ViewHolder(rowView) : holder;
        vh.bind(expandedJournal, onCommentButtonClicked);
        return vh;
    }

    /**
     * Selects the person's entries that are not deleted and have the JOURNAL related type, newest
     * first by time_stamp. A SQLException while building the query is rethrown unchecked.
     */
    public static Loader createJournalsLoader(final Context context, final long selectedPersonLocalId)
    {
        try
        {
            final JournalDao journalDao = (JournalDao) Content.get().getBaseDao(Journal.class);
            final QueryBuilder<Journal, Long> qb = journalDao.queryBuilder();
            qb.orderBy("time_stamp", false).where()
              .eq("person_local_id", selectedPersonLocalId)
              .and().eq("is_deleted", false)
              .and().eq("related_type", Journal.RelatedType.JOURNAL.getValue())
            ;
            // Each loader gets a new JournalPostProcessor, so it delivers ExpandedJournal lists
            // and has its own contact cache.
            return journalDao.getSessionListLoader(context, qb.prepare(), true, new JournalPostProcessor());
        }
        catch (SQLException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Signals a content change through the journal syncable DAO.
     */
    public static void notifyJournalsChanges()
    {
        Content.get().getSyncableDao(Journal.class, true).notifyContentChanges();
    }

    @Override
    public int getCount()
    {
        return mExpandedJournals.size();
    }

    @Override
    public long getItemId(final int position)
    {
        // Row ids are journal local ids, not list positions.
        return getItem(position).getJournal().getLocalId();
    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent)
    {
        final ExpandedJournal expandedJournal = getItem(position);
        final View rowView = convertView != null ? convertView : mInflater.inflate(R.layout.list_item_journal, parent, false);

        // The holder is stored under the list_item_holder tag and read back when the row is
        // recycled, so views are looked up only once per row. The adapter itself is the click
        // listener for the comment button.
        rowView.setTag(R.id.list_item_holder, bindJournalView(rowView, (ViewHolder) rowView.getTag(R.id.list_item_holder), expandedJournal, this));
        // The highlight color is cleared for other entries, so a recycled row that once showed
        // the highlighted entry does not keep that background.
        if (expandedJournal.getJournal().getLocalId() == mHighlightedJournalLocalId)
        {
            rowView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.dummy_light_separator));
        }
        else
        {
            rowView.setBackgroundColor(Color.TRANSPARENT);
        }
        return rowView;
    }

    @Override
    public void onClick(final View v)
    {
        // The entry's local id is read from the button tag, which bind sets and CommentsCountLoader
        // sets again after its count query completes; a click after the callback is collected
        // fails at the get.
        if (v.getId() == R.id.list_item_journal_comment_bton)
        {
            mCallbackRef.get().onJournalViewerAsked((Long)v.getTag());
        }
    }

    /**
     * Only changes the stored id. Rows show the new highlight when getView next binds them,
     * because no refresh is triggered here.
     */
    public void setHighlightedJournalLocalId(long mHighlightedJournalLocalId) {
        this.mHighlightedJournalLocalId = mHighlightedJournalLocalId;
    }

    @Override
    public ExpandedJournal getItem(final int position)
    {
        return mExpandedJournals.get(position);
    }

    @Override
    public void updateCollection(final List<ExpandedJournal> journals)
    {
        // The list is kept as given, not copied. A null list is replaced by an empty one so
        // getCount and getItem never see null.
        mExpandedJournals = journals;
        if (mExpandedJournals == null)
        {
            mExpandedJournals = new ArrayList<ExpandedJournal>();
        }
        notifyDataSetChanged();
    }

    /**
     * Pairs an entry with its author contact. In this code, only JournalPostProcessor creates
     * these pairs, and only when an author was found.
     */
    public static class ExpandedJournal
    {
        public final Journal mJournal;
        public final Contact mAuthor;

        public ExpandedJournal(@NonNull final Journal journal, @NonNull final Contact author)
        {
            mJournal = journal;
            mAuthor = author;
        }

        @NonNull
        public Contact getAuthor()
        {
            return mAuthor;
        }

        @NonNull
        public Journal getJournal()
        {
            return mJournal;
        }
    }

    public static class JournalPostProcessor implements LoaderResult.PostLoaderProcessor<List<Journal>>
    {
        /**
         * Fetched once, when the class is first initialized.
         */
        public static final ContactDao DAO = (ContactDao) Content.get().getBaseDao(Contact.class);
        /**
         * Author id to contact. A miss stores null, which reads back the same as absent, so an
         * author that is not found is queried again for each of its entries.
         */
        public final Map<String, Contact> mCachedContacts = new HashMap<String, Contact>();

        @Nullable
        private Contact getContactForId(@NonNull final String authorId) throws SQLException
        {
            // For example, three entries by the same author id cost one query, then two cache
            // hits.
            Contact author = mCachedContacts.get(authorId);
            if (author == null)
            {
                // Queries contacts by the contact_for_person_id column, using the author id.
                author = OrmLiteUtils.query(DAO, "contact_for_person_id", authorId);
                mCachedContacts.put(authorId, author);
            }
            return author;
        }

        @Override
        public Object postQueryProcessor(final LoaderResult<List<Journal>> journalsListLoaderResult)
        {
            final List<ExpandedJournal> expandedJournals = new ArrayList<ExpandedJournal>();

            // A null result, or a null raw list, yields an empty list rather than null.
            final List<Journal> rawJournals = journalsListLoaderResult != null ? journalsListLoaderResult.mRaw : null;
            if (rawJournals != null)
            {
                for (final Journal journal : rawJournals)
                {
                    try
                    {
                        final Contact author = getContactForId(journal.getAuthorId());
                        if (author != null)
                        {
                            // Entries keep the loader's newest-first order. Entries without an
                            // author are left out and reported.
                            expandedJournals.add(new ExpandedJournal(journal, author));
                        }
                        else
                        {
                            CareDroidBugReport.report(new IllegalStateException(String.format("Author cannot be found for journal entry. Journal: %s Author: %s", journal.getId(), journal.getAuthorId())));
                        }
                    }
                    catch (SQLException e)
                    {
                        // A query failure for any author aborts the whole list with an unchecked
                        // exception.
                        throw new RuntimeException(e);
                    }
                }
            }
            return expandedJournals;
        }
    }

    public static class ViewHolder
    {
        public final Context mContext;
        @BindView(R.id.view_date_clock_date)             public TextView  mDateView;
        @BindView(R.id.view_date_clock_time)             public TextView  mTimeView;
        @BindView(R.id.list_item_journal_photo_container) public ViewGroup mPhotoParentView;
        @BindView(R.id.list_item_journal_photo)           public ImageView mPhotoView;
        @BindView(R.id.list_item_journal_avatar)          public AvatarCircleView mAvatarView;
        @BindView(R.id.list_item_journal_name)            public TextView  mAuthorView;
        @BindView(R.id.list_item_journal_body_txt)        public TextView  mBodyView;
        @BindView(R.id.list_item_journal_comment_bton)    public Button    mCommentButton;
        @BindView(R.id.list_item_journal_status_message)  public TextView mStatusMessageView;
        @BindView(R.id.list_item_journal_status)          public View mStatusView;

        public ViewHolder(@NonNull final View rootView)
        {
            mContext = rootView.getContext();
            // Fills the @BindView fields from the row, failing if any view is missing.
            ButterKnife.bind(this, rootView);
        }

        public void bind(@NonNull ExpandedJournal expandedJournal, @Nullable final View.OnClickListener onCommentButtonClicked)
        {
            final Contact author = expandedJournal.getAuthor();
            final Journal journal = expandedJournal.getJournal();

            final String photoUrl = journal.getPhotoInlineUrl();
            // The container is shown whenever a URL exists, even if no request could be created
            // for it.
            if (!TextUtils.isEmpty(photoUrl))
            {
                final RequestCreator requestCreator = CareDroidPicasso.getRequestCreator(photoUrl);
                if (requestCreator != null)
                {
                    requestCreator.transform(new CareDroidPicasso.FitPhotoTransformation(mContext, mPhotoView, MAX_ALLOWED_SIZE));
                    requestCreator.into(mPhotoView, CareDroidPicasso.Fallback.INSTANCE);
                }
                mPhotoParentView.setVisibility(View.VISIBLE);
            }
            else
            {
                // Hiding the container matters for recycled rows that showed a photo earlier.
                mPhotoParentView.setVisibility(View.GONE);
            }

            mAvatarView.load(author.getAvatarMedium(), author.getPersonLocalId());

            final String authorId = author.getContactForPersonId();
            final String defaultAuthorName = author.getBestName();

            // The author's display name is resolved against the signed-in person's id. The
            // contact's best name is the fallback.
            final String authorName = Contact.resolveNameFromSession(mContext, authorId, SessionController.getInstance().getPersonId(), defaultAuthorName);
            mAuthorView.setText(authorName);

            final String body = journal.getBody();
            if (!TextUtils.isEmpty(body))
            {
                mBodyView.setText(body);
                mBodyView.setVisibility(View.VISIBLE);
            }
            else
            {
                // A null or empty body hides the view, so a recycled row's earlier text stays out
                // of sight.
                mBodyView.setVisibility(View.GONE);
            }

            // Date and time labels come from the same timestamp, formatted as month/day/year and
            // 12-hour time.
            final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(journal.getTimeStamp());
            mDateView.setText(DateUtils.formatMDY(dateTime.toLocalDate()));
            mTimeView.setText(DateUtils.get12Hr(dateTime.toLocalTime()));

            mCommentButton.setOnClickListener(onCommentButtonClicked);
            final long id = journal.getLocalId();
            // The tag is set now, so a click before the count finishes still carries this entry's
            // id.
            mCommentButton.setTag(id);
            // Every bind starts a new count task. That includes rebinding a recycled row.
            new CommentsCountLoader(mCommentButton, id).execute(new Void[0]);
            // The status message and indicator are updated from the journal's state.
            StatusUIHelper.updateStatus(mStatusMessageView, mStatusView, journal);
        }
    }

    public static class CommentsCountLoader extends AsyncViewTask
    {
        public long mJournalLocalId;

        public CommentsCountLoader(@NonNull final View view, final long journalLocalId)
        {
            super(view);
            mJournalLocalId = journalLocalId;
        }

        @Override
        public Object doInBackground(final Object[] params)
        {
            // Stays 0 if the query fails, so the button falls back to the plain comment label.
            int count = 0;

            try
            {
                final CommentDao commentDao = (CommentDao) Content.get().getBaseDao(Comment.class);

                final QueryBuilder<Comment, Long> qb = commentDao.queryBuilder();
                qb.where().eq("journal_entry_local_id", mJournalLocalId)
                  .and().eq("is_deleted", false)
                ;
                // The count is narrowed from long to int. The non-deleted condition matches the
                // journal query.
                count = (int) qb.countOf();
            }
            catch (SQLException e)
            {
                Log.e(TAG, "Failed to query comments count.");
            }

            return count;
        }

        @Override
        public void onPostExecute(final Object o)
        {
            // The int returned from doInBackground arrives boxed as an Integer.
            final Integer result = (Integer)o;
            final View view = getAttachedView();
            if (view != null)
            {
                final Button whenView = (Button)view;
                final Resources resources = view.getResources();

                // Zero uses the plain label. Otherwise the count picks the plural form and fills
                // the label; for example, 3 selects the plural for 3 and formats it with 3.
                final String countMessage = result == 0 ? resources.getString(R.string.module_journal_list_comment)
                                                        : resources.getQuantityString(R.plurals.module_journal_list_item_journal_comment_label, result, result);

                // Sets the tag again to the id this task counted for.
                view.setTag(mJournalLocalId);
                whenView.setText(countMessage);
            }
        }
    }

    /**
     * Receives the local id of the entry whose comment button was clicked.
     */
    public interface Callback
    {
        void onJournalViewerAsked(long localId);
    }

    public static class Fallback implements Callback
    {
        /**
         * Shared instance used when no callback is given. It only logs a warning.
         */
        public static final Callback INSTANCE = new Fallback();

        @Override
        public void onJournalViewerAsked(final long localId)
        {
            Log.w(TAG, "Fallback: onJournalViewerAsked()");
        }
    }
}
