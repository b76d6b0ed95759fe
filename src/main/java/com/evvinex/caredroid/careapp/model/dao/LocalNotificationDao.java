package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.LocalNotification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for LocalNotification rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class LocalNotificationDao extends BaseDao<LocalNotification>
{
    public LocalNotificationDao(Class<LocalNotification> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public LocalNotificationDao(ConnectionSource connectionSource, Class<LocalNotification> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public LocalNotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<LocalNotification> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
