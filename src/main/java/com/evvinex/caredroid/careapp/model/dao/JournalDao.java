package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Journal;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Journal rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class JournalDao extends BaseDao<Journal>
{
    public JournalDao(Class<Journal> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public JournalDao(ConnectionSource connectionSource, Class<Journal> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public JournalDao(ConnectionSource connectionSource, DatabaseTableConfig<Journal> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
