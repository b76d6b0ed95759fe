package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Upload;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Upload rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class UploadDao extends BaseDao<Upload>
{
    public UploadDao(Class<Upload> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public UploadDao(ConnectionSource connectionSource, Class<Upload> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public UploadDao(ConnectionSource connectionSource, DatabaseTableConfig<Upload> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
