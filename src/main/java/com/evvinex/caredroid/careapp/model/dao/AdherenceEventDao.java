package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for AdherenceEvent rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class AdherenceEventDao extends BaseDao<AdherenceEvent>
{
    public AdherenceEventDao(Class<AdherenceEvent> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public AdherenceEventDao(ConnectionSource connectionSource, Class<AdherenceEvent> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public AdherenceEventDao(ConnectionSource connectionSource, DatabaseTableConfig<AdherenceEvent> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
