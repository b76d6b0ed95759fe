package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for AdherenceDataPoint rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class AdherenceDataPointDao extends BaseDao<AdherenceDataPoint>
{
    public AdherenceDataPointDao(Class<AdherenceDataPoint> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public AdherenceDataPointDao(ConnectionSource connectionSource, Class<AdherenceDataPoint> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public AdherenceDataPointDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceDataPoint> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
