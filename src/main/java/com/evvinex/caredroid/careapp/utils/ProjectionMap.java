package com.evvinex.caredroid.careapp.utils;

import java.util.HashMap;

/**
 * Maps table-qualified column names ("table.column") to the plain column name a caller asks for,
 * so a query over joined tables can name each requested column with its table.
 */
public class ProjectionMap extends HashMap<String, String> {

    /**
     * Maps column to table.column.
     */
    public ProjectionMap add(String column, String table) {
        put(table + "." + column, column);
        return this;
    }

    /**
     * Same as {@link #add(String, String)}.
     */
    public ProjectionMap map(String column, String table) {
        return add(column, table);
    }

    /**
     * Adds every mapping of the other map; a repeated qualified name keeps the later mapping.
     */
    public ProjectionMap addAll(ProjectionMap other) {
        if (other != null) {
            putAll(other);
        }
        return this;
    }
}
