/*
 * Shows a list of comments of any type through a BaseAdapter and hands the building of every row's
 * view to a ViewCallback that it holds only weakly. updateCollection swaps in a new list and
 * notifies observers. Positions double as item ids, and the count stays zero until a list is set.
 */
package com.evvinex.caredroid.careapp.ui.modules.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.AdapterExt;

import java.lang.ref.WeakReference;
import java.util.List;

public class BasePostCommentAdapter<COMMENT> extends BaseAdapter implements AdapterExt<List<COMMENT>> {

    /**
     * Held weakly so the adapter does not keep the callback alive; once the callback is collected,
     * getView returns null.
     */
    public final WeakReference<ViewCallback> mViewCallbackRef;
    public List<COMMENT> mResults;

    public BasePostCommentAdapter(Context context, ViewCallback viewCallback) {
        super();
        mViewCallbackRef = new WeakReference<ViewCallback>(viewCallback);
    }

    @Override
    public int getCount() {
        return (mResults != null) ? mResults.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (position < mResults.size()) ? mResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewCallback viewCallback = mViewCallbackRef.get();
        return (viewCallback != null) ? viewCallback.bindPostCommentView(parent, convertView, mResults.get(position)) : null;
    }

    @Override
    public void updateCollection(List<COMMENT> results) {
        // A null list invalidates the data set, telling observers the data is gone, while a
        // non-null list only signals a change so rows are rebound.
        if (results == null) {
            mResults = null;
            notifyDataSetInvalidated();
        } else {
            mResults = results;
            notifyDataSetChanged();
        }
    }

    public interface ViewCallback<COMMENT> {

        View bindPostCommentView(ViewGroup parent, View convertView, COMMENT comment);

    }
}
