package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Person;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Person rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class PersonDao extends BaseDao<Person>
{
    public PersonDao(Class<Person> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public PersonDao(ConnectionSource connectionSource, Class<Person> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public PersonDao(ConnectionSource connectionSource, DatabaseTableConfig<Person> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
