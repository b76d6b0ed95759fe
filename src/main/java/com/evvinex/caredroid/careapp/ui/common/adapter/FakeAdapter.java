package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import java.util.Collection;

/**
 * An adapter with no rows, for lists that must have an adapter but show only their header and
 * footer views (cards). Collections handed to it are ignored.
 */
public class FakeAdapter extends BaseAdapter implements AdapterExt<Collection> {

    public FakeAdapter() {
    }

    @Override
    public void updateCollection(Collection collection) {
    }

    @Override
    public int getCount() {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return convertView;
    }
}
