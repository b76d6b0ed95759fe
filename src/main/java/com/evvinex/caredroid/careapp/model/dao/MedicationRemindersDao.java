package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.MedicationReminders;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for MedicationReminders rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MedicationRemindersDao extends BaseDao<MedicationReminders>
{
    public MedicationRemindersDao(Class<MedicationReminders> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MedicationRemindersDao(ConnectionSource connectionSource, Class<MedicationReminders> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MedicationRemindersDao(ConnectionSource connectionSource, DatabaseTableConfig<MedicationReminders> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
