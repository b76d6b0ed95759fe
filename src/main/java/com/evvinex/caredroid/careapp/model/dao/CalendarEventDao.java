package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.CalendarEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for CalendarEvent rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class CalendarEventDao extends BaseDao<CalendarEvent>
{
    public CalendarEventDao(Class<CalendarEvent> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public CalendarEventDao(ConnectionSource connectionSource, Class<CalendarEvent> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public CalendarEventDao(ConnectionSource connectionSource, DatabaseTableConfig<CalendarEvent> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
