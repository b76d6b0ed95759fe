package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxConversation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for InboxConversation rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class InboxConversationDao extends BaseDao<InboxConversation>
{
    public InboxConversationDao(Class<InboxConversation> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public InboxConversationDao(ConnectionSource connectionSource, Class<InboxConversation> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public InboxConversationDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxConversation> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
