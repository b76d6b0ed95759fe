/*
 * Feeds the inbox conversation list. Loaded conversations are turned into an AdapterResult by
 * PostProcessor, which attaches each conversation's newest message and the session person and
 * sorts the list newest first. The AdapterResult then reaches the adapter through
 * updateCollection. getView renders each row from that result through a cached holder: subject,
 * sender, HTML body, a time-or-date label, a read-dependent font and a status indicator. Sender,
 * body and date are only filled when the session person was found.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.ktx.FontKt;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.loader.LoaderResult;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.HtmlExt;
import com.evvinex.caredroid.careapp.ui.common.StatusUIHelper;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.ui.view.AvatarCircleView;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class InboxConversationsAdapter extends BaseAdapter implements AdapterExt<InboxConversationsAdapter.AdapterResult> {

    public final Context mContext;
    public final LayoutInflater mInflater;
    public final Drawable mHtmlImagesPlaceHolder;
    public final Formatter.CZFormatter mFormatter;

    /**
     * Null until the first updateCollection call and again after a null result; getCount treats
     * null as an empty list.
     */
    public AdapterResult mResults; // The actual adapter results shown in the list

    public InboxConversationsAdapter(Context context) {
        mContext = context;
        mInflater = CareDroidTheme.from(mContext);
        mHtmlImagesPlaceHolder = new ColorDrawable(Color.TRANSPARENT);
        mFormatter = Formatter.CZFormatter.getInstance();
    }

    @Override
    public int getCount() {
        return mResults != null ? mResults.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they are not stable across reloads that reorder the
        // conversations.
        return position;
    }

    @Override
    public Object getItem(int position) {
        return position < mResults.size() ? mResults.get(position) : null;
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ExpandedConversation expandedConversation = mResults.get(position);
        final InboxConversation conversation = expandedConversation.mConversation;
        final List<InboxMessage> messages = expandedConversation.mMessages;
        View view = convertView;
        // The holder is created once per inflated row and stored in the view tag, so recycled rows
        // skip the findViewById lookups.
        if (view == null) {
            view = mInflater.inflate(R.layout.list_item_inbox_conversation, parent, false);
            final InboxConversationItem holder = new InboxConversationItem(view);
            view.setTag(R.id.list_item_holder, holder);
        }
        // Get the view holder
        final InboxConversationItem holder = (InboxConversationItem) view.getTag(R.id.list_item_holder);
        // Clear the texts a recycled view may still hold from another conversation.
        holder.mSubjectView.setText(conversation.mSubject);
        holder.mNameView.setText(null);
        holder.mMessageView.setText(null);
        holder.mDateView.setText(null);
        // mMessages holds at most the single latest message, so index 0 is the last message of the
        // conversation.
        if (messages.size() > 0) {
            final InboxMessage message = messages.get(0);
            // Load the avatar, name, body and date of the last message
            if (message != null) {
                // Without the session person the avatar is left unset and the name, body and date stay empty.
                if (mResults.mYou != null) {
                    // The avatar is keyed by the session person's local id, not by the message
                    // author.
                    holder.mAvatarView.load(message.mFromAvatarUrl, mResults.mYou.getLocalId());
                    holder.mNameView.setText(message.mFromName);
                    ViewUtils.setSafeHtmlText(
                            holder.mMessageView,
                            message.getBody(),
                            HtmlExt.fromHtml(mContext,
                                    holder.mMessageView,
                                    message.getBody(),
                                    mHtmlImagesPlaceHolder)
                    );
                    // Resolve the timestamp
                    final String sortingTimestamp = message.mSortingTimestamp;
                    final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(sortingTimestamp);
                    // Messages from today show only the time; older ones show a medium date, both
                    // formatted from the raw timestamp string.
                    String updateString = DateUtils.isToday(dateTime)
                            ? mFormatter.formatTime(sortingTimestamp)
                            : mFormatter.formatMedDate(sortingTimestamp);
                    holder.mDateView.setText(updateString);
                }
            }
            // Unread conversations use a different font
            final Typeface font = FontKt.getFont(mContext, conversation.mRead ? 0 : 2);
            // Name, subject and date share the same typeface, chosen from the conversation's read
            // flag.
            holder.mNameView.setTypeface(font);
            holder.mSubjectView.setTypeface(font);
            holder.mDateView.setTypeface(font);
            // Message status indicator
            StatusUIHelper.updateStatus(holder.mStatusIndicator, message);
        } else {
            // With no message there is no status to show, so the indicator is hidden rather than
            // removed, which keeps the row layout unchanged.
            holder.mStatusIndicator.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  Override(s)
    //
    ////////////////////////////////////////////////////////////////////////////////

    ///////
    // AdapterExt
    //
    @Override
    public void updateCollection(AdapterResult results) {
        // Null invalidates the list, while a new result only marks it changed, so the list view
        // rebinds the rows it keeps.
        if (results == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            mResults = results;
            notifyDataSetChanged();
        }
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    //  INNER CLASSES
    //
    ////////////////////////////////////////////////////////////////////////////////

    /**
     * An object specific and only used by this adapter as a notion of post processed content.
     * Here it is a list of expanded conversation with additional message info and the self-person
     */
    public static final class AdapterResult extends ArrayList<ExpandedConversation> {
        /**
         * Null when the post processor's context had been released or the lookup found no one;
         * getView then leaves sender, body and date empty.
         */
        public Person mYou; // The person of the current session
    }

    /**
     * A post loader processor used to load additional data dynamically after the local data is loaded
     */
    public static class PostProcessor implements LoaderResult.PostLoaderProcessor {

        public static final String TAG = "PostProcessor";

        /**
         * Held weakly, so a pending load does not keep a finished activity alive.
         */
        public final WeakReference<Context> mContext;

        public PostProcessor(Context context) {
            mContext = new WeakReference<Context>(context);
        }

        ///////
        // PostLoaderProcessor
        //
        @Override
        public Object postQueryProcessor(LoaderResult loaderResult) {
            final AdapterResult adapterResult = new AdapterResult();
            try {
                final Context context = mContext.get();
                // The session person is only queried while the context is still alive, which
                // avoids work for a screen that is gone.
                if (context != null) {
                    adapterResult.mYou = OrmLiteUtils.queryPersonById(SessionController.getInstance().getPersonId());
                }

                // mRaw is cast without a type check, so it must hold InboxConversation items.
                List<InboxConversation> raw = (List<InboxConversation>) loaderResult.mRaw;
                if (raw != null) {
                    for (InboxConversation inboxConversation : raw) {
                        // Each construction runs its own database query; a failure jumps to the
                        // catch below and skips the sort.
                        ExpandedConversation expandedconversation = new ExpandedConversation(inboxConversation);
                        adapterResult.add(expandedconversation);
                    }
                }
                // Sort the conversations by their last message, newest first
                Collections.sort(adapterResult, Collections.reverseOrder(new Comparator() {
                    @Override
                    public int compare(Object o1, Object o2) {
                        ExpandedConversation t1 = (ExpandedConversation) o1;
                        ExpandedConversation t2 = (ExpandedConversation) o2;
                        // Conversations without a message, or with an empty sorting timestamp,
                        // compare equal to every other conversation, so they are not moved
                        // relative to one another.
                        final InboxMessage lastMessageT1 = t1.mMessages.isEmpty() ? null : t1.mMessages.get(0);
                        final InboxMessage lastMessageT2 = t2.mMessages.isEmpty() ? null : t2.mMessages.get(0);
                        // Wrapping this comparator in reverseOrder turns the ascending string
                        // order into newest first: with timestamps A earlier than B, B's
                        // conversation comes first.
                        if (lastMessageT1 != null && lastMessageT2 != null &&
                                !TextUtils.isEmpty(lastMessageT1.mSortingTimestamp) &&
                                !TextUtils.isEmpty(lastMessageT2.mSortingTimestamp)) {
                            // The timestamps are compared as strings
                            return lastMessageT1.mSortingTimestamp.compareTo(lastMessageT2.mSortingTimestamp);
                        }
                        return 0;
                    }
                }));
            } catch (Exception e) {
                // Errors are reported rather than thrown, so the list still gets whatever
                // conversations were built before the failure.
                CareDroidBugReport.report("Failed to build the expanded conversation list", e);
            }
            // Always returns a non-null result, even when the loader had no raw data.
            return adapterResult;
        }
    }

    /**
     * Represent an item of this adapter and is used to speed up the list view
     * rendering by prevent further calls to findViewById.
     */
    public static final class InboxConversationItem {

        public AvatarCircleView mAvatarView;
        public TextView mNameView;
        public TextView mSubjectView;
        public TextView mMessageView;
        public TextView mDateView;
        public View mStatusIndicator;

        public InboxConversationItem(View root) {
            mAvatarView = (AvatarCircleView) root.findViewById(R.id.list_item_inbox_conversation_avatar);
            mNameView = (TextView) root.findViewById(R.id.list_item_inbox_conversation_name);
            mSubjectView = (TextView) root.findViewById(R.id.list_item_inbox_conversation_subject);
            mMessageView = (TextView) root.findViewById(R.id.list_item_inbox_conversation_body);
            mDateView = (TextView) root.findViewById(R.id.list_item_inbox_conversation_date);
            mStatusIndicator = root.findViewById(R.id.list_item_inbox_conversation_status);
        }
    }
}
