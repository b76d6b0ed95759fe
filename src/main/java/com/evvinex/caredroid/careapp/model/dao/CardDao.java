package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Card;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Card rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class CardDao extends BaseDao<Card>
{
    public CardDao(Class<Card> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public CardDao(ConnectionSource connectionSource, Class<Card> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public CardDao(ConnectionSource connectionSource, DatabaseTableConfig<Card> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
