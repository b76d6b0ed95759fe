package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.InboxMessage;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for InboxMessage rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class InboxMessageDao extends BaseDao<InboxMessage>
{
    public InboxMessageDao(Class<InboxMessage> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public InboxMessageDao(ConnectionSource connectionSource, Class<InboxMessage> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public InboxMessageDao(ConnectionSource connectionSource, DatabaseTableConfig<InboxMessage> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
