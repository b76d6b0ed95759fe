package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Todo;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Todo rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class TodoDao extends BaseDao<Todo>
{
    public TodoDao(Class<Todo> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public TodoDao(ConnectionSource connectionSource, Class<Todo> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public TodoDao(ConnectionSource connectionSource, DatabaseTableConfig<Todo> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
