package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Dossier rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class DossierDao extends BaseDao<Dossier>
{
    public DossierDao(Class<Dossier> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public DossierDao(ConnectionSource connectionSource, Class<Dossier> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public DossierDao(ConnectionSource connectionSource, DatabaseTableConfig<Dossier> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
