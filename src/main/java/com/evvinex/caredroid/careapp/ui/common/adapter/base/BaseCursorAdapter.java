package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;

import androidx.cursoradapter.widget.CursorAdapter;

/**
 * A cursor adapter starting without a cursor (one is swapped in when loaded), giving subclasses
 * the inflater for their rows.
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

    public final LayoutInflater mInflater;

    public BaseCursorAdapter(Context context) {
        super(context, null, 0);
        mInflater = LayoutInflater.from(context);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }
}
