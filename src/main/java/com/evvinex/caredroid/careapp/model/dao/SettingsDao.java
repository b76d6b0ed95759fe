package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Settings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Settings rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class SettingsDao extends BaseDao<Settings>
{
    public SettingsDao(Class<Settings> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public SettingsDao(ConnectionSource connectionSource, Class<Settings> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public SettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<Settings> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
