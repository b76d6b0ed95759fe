package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.MedicationScan;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for MedicationScan rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MedicationScanDao extends BaseDao<MedicationScan>
{
    public MedicationScanDao(Class<MedicationScan> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MedicationScanDao(ConnectionSource connectionSource, Class<MedicationScan> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MedicationScanDao(ConnectionSource connectionSource, DatabaseTableConfig<MedicationScan> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
