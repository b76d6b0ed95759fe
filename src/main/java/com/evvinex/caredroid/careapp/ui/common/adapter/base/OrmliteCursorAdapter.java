package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;

/**
 * A list adapter over the cursor of an ORMLite query: each row is mapped back to its model object
 * by the query, and subclasses make and fill the row views from that object.
 */
public abstract class OrmliteCursorAdapter<T> extends BaseAdapter {

    public final Context mContext;
    public final LayoutInflater mInflater;
    public final PreparedQuery<T> mQuery;
    public Cursor mCursor;

    public OrmliteCursorAdapter(Context context, PreparedQuery<T> query) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mQuery = query;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    /**
     * Shows the rows of the new cursor and gives back the old one (not closed).
     */
    public Cursor swapCursor(Cursor cursor) {
        final Cursor old = mCursor;
        mCursor = cursor;
        notifyDataSetChanged();
        return old;
    }

    @Override
    public int getCount() {
        return mCursor == null || mCursor.isClosed() ? 0 : mCursor.getCount();
    }

    @Override
    public T getItem(int position) {
        if (mCursor == null || !mCursor.moveToPosition(position)) {
            return null;
        }
        try {
            return mQuery.mapRow(new AndroidDatabaseResults(mCursor, null, false));
        } catch (SQLException e) {
            throw new IllegalStateException("Unable to read row " + position, e);
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final T item = getItem(position);
        final View view = convertView != null ? convertView : newView(mContext, parent, item);
        bindView(mContext, view, item);
        return view;
    }

    protected abstract View newView(Context context, ViewGroup parent, Object content);

    protected abstract void bindView(Context context, View itemView, Object content);
}
