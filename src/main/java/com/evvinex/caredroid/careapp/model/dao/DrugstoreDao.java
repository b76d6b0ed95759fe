/*
 * ORMLite data access object for Drugstore records. Each constructor passes its arguments straight
 * to BaseDao, so table setup and all queries come from that base class. The three overloads take
 * the class alone, a connection source and class, or a connection source and table config.
 */
package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Drugstore;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

public class DrugstoreDao extends BaseDao<Drugstore>
{
    public DrugstoreDao(Class<Drugstore> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public DrugstoreDao(ConnectionSource connectionSource, Class<Drugstore> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public DrugstoreDao(ConnectionSource connectionSource, DatabaseTableConfig<Drugstore> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
