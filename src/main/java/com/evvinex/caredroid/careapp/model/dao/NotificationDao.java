package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Notification;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Notification rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class NotificationDao extends BaseDao<Notification>
{
    public NotificationDao(Class<Notification> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public NotificationDao(ConnectionSource connectionSource, Class<Notification> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public NotificationDao(ConnectionSource connectionSource, DatabaseTableConfig<Notification> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
