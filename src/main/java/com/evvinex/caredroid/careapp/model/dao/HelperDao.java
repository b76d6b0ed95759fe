package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Helper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Helper rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class HelperDao extends BaseDao<Helper>
{
    public HelperDao(Class<Helper> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public HelperDao(ConnectionSource connectionSource, Class<Helper> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public HelperDao(ConnectionSource connectionSource, DatabaseTableConfig<Helper> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
