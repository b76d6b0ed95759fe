package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for CareGiverSettings rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class CareGiverSettingsDao extends BaseDao<CareGiverSettings>
{
    public CareGiverSettingsDao(Class<CareGiverSettings> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public CareGiverSettingsDao(ConnectionSource connectionSource, Class<CareGiverSettings> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public CareGiverSettingsDao(ConnectionSource connectionSource, DatabaseTableConfig<CareGiverSettings> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
