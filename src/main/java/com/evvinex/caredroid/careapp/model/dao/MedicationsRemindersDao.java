package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.MedicationsReminders;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for MedicationsReminders rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class MedicationsRemindersDao extends BaseDao<MedicationsReminders>
{
    public MedicationsRemindersDao(Class<MedicationsReminders> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public MedicationsRemindersDao(ConnectionSource connectionSource, Class<MedicationsReminders> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public MedicationsRemindersDao(ConnectionSource connectionSource, DatabaseTableConfig<MedicationsReminders> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
