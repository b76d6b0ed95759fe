package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Note;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Note rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class NoteDao extends BaseDao<Note>
{
    public NoteDao(Class<Note> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public NoteDao(ConnectionSource connectionSource, Class<Note> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public NoteDao(ConnectionSource connectionSource, DatabaseTableConfig<Note> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
