/*
 * Fetches a single cached model row through ORMLite where one column equals one value. Every
 * public lookup gets the DAO for the model class from Content.get().getBaseDao(), or from a given
 * Content. It then ends in query(dao, column, value), which builds the equality filter and returns
 * the first matching row.
 */
package com.evvinex.caredroid.careapp.content.utils;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;

public class OrmLiteUtils {

    /**
     * A column name qualified by its table, for raw SQL parts of queries that join tables.
     */
    public static String qualifiedColumn(String tableName, String columnName) {
        // For example, ("persons", "_id") gives `persons`.`_id`; the backticks let names that
        // collide with SQL keywords still parse.
        return "`" + tableName + "`.`" + columnName + "`";
    }

    /**
     * queryBy and queryById run the same equality lookup and differ only in the declared value
     * type, long versus any Object.
     */
    public static <T extends BaseCachedModel> T queryBy(Class<T> clazz, String columnName, long columnValue) throws SQLException {
        return query(Content.get().getBaseDao(clazz), columnName, columnValue);
    }

    public static <T extends BaseCachedModel> T queryById(Class<T> clazz, String columnName, Object columnValue) throws SQLException {
        return query(Content.get().getBaseDao(clazz), columnName, columnValue);
    }

    /**
     * Looks up by the numeric local key "_id", while the String overload below looks up by "id";
     * both wrap SQLException in an unchecked RuntimeException.
     */
    public static Person queryPersonById(long id) {
        final Content content = Content.get();
        try {
            return query(content.getBaseDao(Person.class), "_id", id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static Person queryPersonById(String id) {
        final Content content = Content.get();
        try {
            return query(content.getBaseDao(Person.class), "id", id);
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * queryForFirst returns the first matching row, or null when none match; because no ordering
     * is set, which row comes first among several matches is not fixed.
     */
    public static <T extends BaseCachedModel, D extends BaseDao<T>> T query(D dao, String columnName, Object columnValue) throws SQLException {
        final QueryBuilder<T, Long> queryBuilder = dao.queryBuilder();
        final Where where = queryBuilder.where();
        where.eq(columnName, columnValue);
        return dao.queryForFirst(queryBuilder.prepare());
    }

    public static <T extends BaseCachedModel> T query(Content content, Class<T> clazz, String columnName, Object columnValue) throws SQLException {
        return query(content.getBaseDao(clazz), columnName, columnValue);
    }
}
