package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.SampleReminder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for SampleReminder rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class SampleReminderDao extends BaseDao<SampleReminder>
{
    public SampleReminderDao(Class<SampleReminder> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public SampleReminderDao(ConnectionSource connectionSource, Class<SampleReminder> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public SampleReminderDao(ConnectionSource connectionSource, DatabaseTableConfig<SampleReminder> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
