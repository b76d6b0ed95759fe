package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Comment;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Comment rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class CommentDao extends BaseDao<Comment>
{
    public CommentDao(Class<Comment> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public CommentDao(ConnectionSource connectionSource, Class<Comment> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public CommentDao(ConnectionSource connectionSource, DatabaseTableConfig<Comment> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }
}
