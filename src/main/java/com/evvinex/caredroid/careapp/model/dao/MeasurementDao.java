package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Measurement;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Measurement rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MeasurementDao extends BaseDao<Measurement>
{
    public MeasurementDao(Class<Measurement> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MeasurementDao(ConnectionSource connectionSource, Class<Measurement> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MeasurementDao(ConnectionSource connectionSource, DatabaseTableConfig<Measurement> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
