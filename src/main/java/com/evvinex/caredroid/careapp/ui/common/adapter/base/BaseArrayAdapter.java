/*
 * Base for list adapters backed by a List. It holds the list, a themed LayoutInflater and the
 * context, and it answers count, item and position-based id from the list. The position-based
 * getView is forwarded to an abstract getView that receives the item itself. updateCollection
 * replaces the list and notifies the views, and updateStatus shows a status area for a cached
 * model depending on whether it has unsynced changes and a REST status.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.RestStatus;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseArrayAdapter<T> extends BaseAdapter implements AdapterExt<List<T>> {

    /**
     * Starts as an empty ArrayList; updateCollection replaces it with the caller's list by
     * reference.
     */
    public List<T> mCollection;

    public final Context mContext;

    public final LayoutInflater mInflater;

    public BaseArrayAdapter(Context pContext) {
        mCollection = new ArrayList<>();

        mContext = pContext;
        mInflater = CareDroidTheme.from(pContext);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public long getItemId(int position) {
        // Ids are the position, so an item's id changes when items before it are added or removed.
        return position;
    }

    @Override
    public int getCount() {
        return mCollection.size();
    }

    @Override
    public T getItem(int pPosition) {
        return mCollection.get(pPosition);
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent) {
        return getView(getItem(pPosition), pConvertView, pParent);
    }

    public View inflate(int pLayoutId) {
        return inflate(pLayoutId, null);
    }

    public View inflate(int pLayoutId, ViewGroup pParent) {
        return getInflater().inflate(pLayoutId, pParent);
    }

    @Override
    public void updateCollection(List<T> pCollection) {
        // A null list empties the current one in place and invalidates; an empty list also
        // invalidates, while a non-empty list only signals a change.
        if (pCollection == null) {
            mCollection.clear();

            notifyDataSetInvalidated();
        } else {
            mCollection = pCollection;

            if (mCollection.isEmpty()) {
                notifyDataSetInvalidated();
            } else {
                notifyDataSetChanged();
            }
        }
    }

    public void updateStatus(View pView, BaseCachedModel pModel) {
        updateStatus(null, pView, pModel);
    }

    /**
     * Either view may be null and is then skipped. A new or dirty model without a status gets a
     * visible grey holder and hidden text; with a status it shows the error text on a report-red
     * holder. A clean model hides the text and makes the holder invisible, so it keeps its space.
     */
    public void updateStatus(TextView pStatusView, View pStatusViewHolder, BaseCachedModel pModel) {
        // Read up front but only used when the model is new or dirty and has a status.
        int reportRed = CareDroidTheme.getInstance().getColorReport();
        RestStatus status = pModel.getRestStatus();

        if (pModel.isNew() || pModel.isDirty()) {
            if (pStatusView != null) {
                pStatusView.setVisibility(View.GONE);
            }
            if (status == null) {
                if (pStatusViewHolder != null) {
                    pStatusViewHolder.setBackgroundResource(R.color.grey_500);
                }
            } else {
                if (pStatusView != null) {
                    pStatusView.setVisibility(View.VISIBLE);
                    pStatusView.setText(status.getErrorsAsString());
                }
                if (pStatusViewHolder != null) {
                    pStatusViewHolder.setBackgroundColor(reportRed);
                }
            }
            if (pStatusViewHolder != null) {
                pStatusViewHolder.setVisibility(View.VISIBLE);
            }
        } else {
            if (pStatusView != null) {
                pStatusView.setVisibility(View.GONE);
            }
            if (pStatusViewHolder != null) {
                pStatusViewHolder.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Subclasses build or rebind the row for the item itself; pConvertView is null when no
     * recycled row is available.
     */
    public abstract View getView(T pItem, View pConvertView, ViewGroup pParent);
}
