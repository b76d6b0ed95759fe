package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Metadata;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Metadata rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MetadataDao extends BaseDao<Metadata>
{
    public MetadataDao(Class<Metadata> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MetadataDao(ConnectionSource connectionSource, Class<Metadata> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MetadataDao(ConnectionSource connectionSource, DatabaseTableConfig<Metadata> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
