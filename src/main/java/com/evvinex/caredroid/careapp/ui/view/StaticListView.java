/*
 * Vertical LinearLayout that builds one child view per adapter item, for short lists that need no
 * scrolling. The adapter holds the data and a single DataSetObserver; setData and
 * notifyDataSetChanged call that observer, which rebuilds the children through
 * notifyDatasetChanged, reusing the child at each index when the adapter returns it unchanged. The
 * observer is registered by setAdapter and on attach, and cleared from the adapter on detach, so a
 * detached view stops following data changes until it is attached again.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class StaticListView extends LinearLayout {

    //==============================================================================================
    // Variables
    //==============================================================================================

    public Adapter mAdapter;
    /**
     * Observer registered on mAdapter; null before any adapter and after detach.
     */
    public DataSetObserver mDataSetObserver;
    /**
     * When true, each rebuild removes and re-adds every child, even one the adapter returned
     * unchanged.
     */
    public boolean mForceLayoutOnDatasetChange;

    //==============================================================================================
    // Constructor(s)
    //==============================================================================================

    public StaticListView(Context context) {
        // This constructor runs init too, so the orientation is vertical as with the others.
        super(context);
        init(null);
    }

    public StaticListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public StaticListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public StaticListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(attrs);
    }

    //==============================================================================================
    // Initialization
    //==============================================================================================

    private void init(AttributeSet attrs) {
        setOrientation(LinearLayout.VERTICAL);
    }

    //==============================================================================================
    // Internal methods
    //==============================================================================================

    public void notifyDatasetChanged() {
        int childCount = getChildCount();
        if (mAdapter == null) {
            return;
        }

        int i = 0;
        List<?> data = mAdapter.getData();
        for (Object item : data) {
            boolean hasView = i < childCount;
            // The old child at the same index is offered for reuse; indexes past the old child
            // count get null.
            View child = hasView ? getChildAt(i) : null;
            View newView = mAdapter.getView(getContext(), child, this, item);
            // The four-argument getView is tried first, the position form only when it returns
            // null; subclasses must override one, since both base versions return null.
            if (newView == null) {
                newView = mAdapter.getView(getContext(), child, this, item, i);
            }
            // A returned view identical to the old child stays in place; a different one replaces
            // it at the same index.
            if (child != newView || mForceLayoutOnDatasetChange) {
                if (hasView) {
                    removeViewAt(i);
                }
                addView(newView, i);
            }
            i++;
        }

        // remove eventual remaining views
        if (i < getChildCount()) {
            // Example: five old children and three items leave i at 3, so removeViews(3, 2) drops
            // the last two.
            removeViews(i, getChildCount() - i);
        }
    }

    //==============================================================================================
    // Lifecycle
    //==============================================================================================

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registers only when no observer exists, so an adapter set before attach is not hooked
        // twice.
        if (mAdapter != null && mDataSetObserver == null) {
            mDataSetObserver = new StaticListViewDataSetAdapter();
            mAdapter.setDataSetObserver(mDataSetObserver);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (mAdapter != null) {
            // The null field lets the next attach register a fresh observer.
            mAdapter.setDataSetObserver(null);
            mDataSetObserver = null;
        }
    }

    //==============================================================================================
    // Public methods
    //==============================================================================================

    public Adapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            // Unhooks the previous adapter so its changes no longer rebuild this view; the new
            // adapter must be non-null.
            mAdapter.setDataSetObserver(null);
        }
        if (mDataSetObserver == null) {
            mDataSetObserver = new StaticListViewDataSetAdapter();
        }

        mAdapter = adapter;
        mAdapter.setDataSetObserver(mDataSetObserver);
        // Children are built at once from the current data.
        notifyDatasetChanged();
    }

    public int toggleVisibility() {
        // Only VISIBLE becomes GONE; INVISIBLE and GONE both become VISIBLE.
        int visibility = getVisibility() == VISIBLE ? GONE : VISIBLE;
        setVisibility(visibility);
        return visibility;
    }

    public void setForceLayoutOnDatasetChange(boolean layoutOnDatasetChange) {
        mForceLayoutOnDatasetChange = layoutOnDatasetChange;
    }

    //==============================================================================================
    // Classes
    //==============================================================================================

    public static class Adapter<T> {
        public List<T> mData;
        public DataSetObserver mDataSetObserver;

        public Adapter() {
            mData = new ArrayList<>();
        }

        public Adapter(List<T> data) {
            // Keeps the caller's list itself, not a copy.
            mData = data;
        }

        public void setDataSetObserver(DataSetObserver dataSetObserver) {
            mDataSetObserver = dataSetObserver;
        }

        public void setData(T... data) {
            setData(Arrays.asList(data));
        }

        public void setData(List<T> data) {
            setData((Collection<T>) data);
        }

        public void setData(Collection<T> data) {
            // Copying means later changes to the caller's collection do not reach the view until
            // setData runs again.
            mData = new ArrayList<T>(data);
            notifyDataSetChanged();
        }

        public List<T> getData() {
            // A null list, possible only through the list constructor, reads as empty.
            return mData != null ? mData : new ArrayList<T>();
        }

        public T getDataAt(int i) {
            return mData.get(i);
        }

        /**
         * addData and clearData do not notify; call notifyDataSetChanged afterwards to rebuild the
         * view.
         */
        public void addData(T item) {
            if (mData == null) {
                mData = new ArrayList<>();
            }
            mData.add(item);
        }

        public void clearData() {
            if (mData != null) {
                mData.clear();
            }
        }

        public View getView(Context context, View oldView, ViewGroup container, T item) {
            return null;
        }

        public View getView(Context context, View oldView, ViewGroup container, T item, int position) {
            return null;
        }

        public void notifyDataSetChanged() {
            if (mDataSetObserver != null) {
                mDataSetObserver.onDataChanged();
            }
        }
    }

    /**
     * An adapter holds one observer; setting another replaces it.
     */
    public interface DataSetObserver {
        void onDataChanged();
    }

    /**
     * Inner class, so each instance rebuilds its own StaticListView.
     */
    public class StaticListViewDataSetAdapter implements DataSetObserver {
        @Override
        public void onDataChanged() {
            notifyDatasetChanged();
        }
    }
}
