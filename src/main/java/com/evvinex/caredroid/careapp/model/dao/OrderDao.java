package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Order;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Order rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class OrderDao extends BaseDao<Order>
{
    public OrderDao(Class<Order> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public OrderDao(ConnectionSource connectionSource, Class<Order> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public OrderDao(ConnectionSource connectionSource, DatabaseTableConfig<Order> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
