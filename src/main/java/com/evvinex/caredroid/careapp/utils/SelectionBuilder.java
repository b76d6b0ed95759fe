package com.evvinex.caredroid.careapp.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the table, WHERE clause and its arguments of a provider query step by step: each
 * {@link #where(String, String...)} is ANDed with the previous ones, and its arguments are kept
 * in order for the placeholders.
 */
public class SelectionBuilder {

    /**
     * The projection map a SelectionBuilder carries; see {@link com.evvinex.caredroid.careapp.utils.ProjectionMap}.
     */
    public static class ProjectionMap extends com.evvinex.caredroid.careapp.utils.ProjectionMap {
    }

    public String mTable = null;
    public com.evvinex.caredroid.careapp.utils.ProjectionMap mProjectionMap = null;
    public final StringBuilder mSelection = new StringBuilder();
    public final List<String> mSelectionArgs = new ArrayList<String>();

    /**
     * ANDs the selection with the previous ones; an empty selection adds nothing and must come
     * without arguments.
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

    public SelectionBuilder table(String table) {
        mTable = table;
        return this;
    }

    public String getSelection() {
        return mSelection.toString();
    }

    public String[] getSelectionArgs() {
        return mSelectionArgs.toArray(new String[mSelectionArgs.size()]);
    }

    @Override
    public String toString() {
        return "SelectionBuilder[table=" + mTable + ", selection=" + getSelection()
                + ", selectionArgs=" + mSelectionArgs + "]";
    }
}
