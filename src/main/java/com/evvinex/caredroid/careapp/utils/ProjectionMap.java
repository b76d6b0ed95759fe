package com.evvinex.caredroid.careapp.utils;

import java.util.LinkedHashMap;

/**
 * Column projections of the content types: each column name maps to its table-qualified form,
 * in the order the columns were added.
 */
public class ProjectionMap extends LinkedHashMap<String, String> {

    public ProjectionMap add(String column, String table) {
        put(column, table + "." + column);
        return this;
    }

    /** Adds every column of the other map; a column already present takes the other map's table. */
    public ProjectionMap addAll(ProjectionMap other) {
        if (other != null) {
            putAll(other);
        }
        return this;
    }
}
