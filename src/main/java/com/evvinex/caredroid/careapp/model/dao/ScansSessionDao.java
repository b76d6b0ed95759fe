package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.ScansSession;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for ScansSession rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class ScansSessionDao extends BaseDao<ScansSession>
{
    public ScansSessionDao(Class<ScansSession> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public ScansSessionDao(ConnectionSource connectionSource, Class<ScansSession> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public ScansSessionDao(ConnectionSource connectionSource, DatabaseTableConfig<ScansSession> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
