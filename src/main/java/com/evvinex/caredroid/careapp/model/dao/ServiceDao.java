package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Service;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Service rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class ServiceDao extends BaseDao<Service>
{
    public ServiceDao(Class<Service> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public ServiceDao(ConnectionSource connectionSource, Class<Service> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public ServiceDao(ConnectionSource connectionSource, DatabaseTableConfig<Service> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
