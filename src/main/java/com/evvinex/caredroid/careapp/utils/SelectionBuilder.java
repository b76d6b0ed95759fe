package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Builds the table, selection and arguments of a content provider query. Each
 * {@link #where(String, String...)} adds a clause; clauses are joined with AND.
 */
public class SelectionBuilder {

    /**
     * The columns a table of joined tables exposes: the key is the qualified column put in the
     * query ("table.column AS column"), the value the column name callers ask for.
     */
    public static class ProjectionMap extends LinkedHashMap<String, String> {

        public ProjectionMap map(String column, String table) {
            put(table + "." + column + " AS " + column, column);
            return this;
        }
    }

    public String mTable;

    public ProjectionMap mProjectionMap;

    public final StringBuilder mSelection = new StringBuilder();

    public final List<String> mSelectionArgs = new ArrayList<>();

    /**
     * Adds a clause with its arguments. An empty selection adds nothing, and then no arguments
     * may be given.
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            if (selectionArgs != null && selectionArgs.length > 0) {
                throw new IllegalArgumentException("Valid selection required when including arguments");
            }
            return this;
        }
        if (mSelection.length() > 0) {
            mSelection.append(" AND ");
        }
        mSelection.append("(").append(selection).append(")");
        if (selectionArgs != null) {
            mSelectionArgs.addAll(Arrays.asList(selectionArgs));
        }
        return this;
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + mSelection + ", selectionArgs=" + mSelectionArgs + "]";
    }
}
