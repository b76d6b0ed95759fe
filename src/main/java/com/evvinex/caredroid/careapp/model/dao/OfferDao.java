package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Offer;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Offer rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class OfferDao extends BaseDao<Offer>
{
    public OfferDao(Class<Offer> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public OfferDao(ConnectionSource connectionSource, Class<Offer> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public OfferDao(ConnectionSource connectionSource, DatabaseTableConfig<Offer> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
