package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Medication;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Medication rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MedicationDao extends BaseDao<Medication>
{
    public MedicationDao(Class<Medication> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MedicationDao(ConnectionSource connectionSource, Class<Medication> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MedicationDao(ConnectionSource connectionSource, DatabaseTableConfig<Medication> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
