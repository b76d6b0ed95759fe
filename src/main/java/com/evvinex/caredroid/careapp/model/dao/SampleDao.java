package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Sample;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Sample rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class SampleDao extends BaseDao<Sample>
{
    public SampleDao(Class<Sample> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public SampleDao(ConnectionSource connectionSource, Class<Sample> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public SampleDao(ConnectionSource connectionSource, DatabaseTableConfig<Sample> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
