package com.evvinex.caredroid.careapp.model.dao;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.model.Contact;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;

/**
 * DAO for Contact rows; everything comes from BaseDao, and the three constructors forward their
 * arguments so each BaseDao construction path stays available.
 */
public class ContactDao extends BaseDao<Contact>
{
    public ContactDao(Class<Contact> dataClass) throws SQLException
    {
        super(dataClass);
    }

    public ContactDao(ConnectionSource connectionSource, Class<Contact> dataClass) throws SQLException
    {
        super(connectionSource, dataClass);
    }

    public ContactDao(ConnectionSource connectionSource, DatabaseTableConfig<Contact> tableConfig) throws SQLException
    {
        super(connectionSource, tableConfig);
    }

    /**
     * A query over the contacts sorted for display: the contact of the given person (server id,
     * usually the signed-in one) first, then by best name, case-insensitively.
     */
    public QueryBuilder<Contact, Long> orderByBestName(String personId) throws SQLException
    {
        final QueryBuilder<Contact, Long> builder = queryBuilder();
        builder.orderByRaw("CASE WHEN contact_for_person_id = ? THEN 0 ELSE 1 END",
                new SelectArg(SqlType.STRING, personId));
        builder.orderByRaw(Contact.BEST_NAME + " COLLATE NOCASE");
        return builder;
    }
}
