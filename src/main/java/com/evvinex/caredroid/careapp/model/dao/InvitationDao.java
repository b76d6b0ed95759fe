package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Invitation;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Invitation rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class InvitationDao extends BaseDao<Invitation>
{
    public InvitationDao(Class<Invitation> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public InvitationDao(ConnectionSource connectionSource, Class<Invitation> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public InvitationDao(ConnectionSource connectionSource, DatabaseTableConfig<Invitation> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
