/*
 * Pairs one inbox conversation with its most recent message that is not deleted, loaded from the
 * local database when the object is built. The adapter's post processor builds one of these per
 * loaded conversation and then sorts and renders them from mMessages.
 */
package com.evvinex.caredroid.careapp.ui.modules.inbox;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import app.util.SharedHelpers;

/**
 * Encapsulates conversation and some data related
 */
public class ExpandedConversation {
    public InboxConversation mConversation;
    /**
     * Holds at most one element, the newest message, because the query is limited to a single row;
     * it is empty when the conversation has no such message.
     */
    public List<InboxMessage> mMessages;

    /**
     * Runs a database query on the calling thread and lets SQLException propagate, so a failure
     * stops the caller's whole loop.
     */
    public ExpandedConversation(InboxConversation conversation) throws SQLException {
        mConversation = conversation;

        InboxMessageDao inboxMessageDao = (InboxMessageDao) Content.get().getBaseDao(InboxMessage.class);
        final Long lCid = mConversation.getLocalId();
        // Sorting on sorting_timestamp descending and taking one row returns the latest message:
        // for timestamps A earlier than B, the result is [B].
        final QueryBuilder<InboxMessage, Long> queryBuilder = inboxMessageDao
                .queryBuilder()
                .orderBy("sorting_timestamp", false)
                .limit(1L);
        // Skips deleted messages and restricts the query to this conversation by its local id, not
        // its server id.
        SharedHelpers.andBoolEq(false, queryBuilder.where(), "is_deleted")
                .eq("conversation_local_id", lCid);
        mMessages = inboxMessageDao.query(queryBuilder.prepare());
        // Add an empty list if nothing is found
        if (mMessages == null) {
            mMessages = new ArrayList<InboxMessage>();
        }
    }
}
