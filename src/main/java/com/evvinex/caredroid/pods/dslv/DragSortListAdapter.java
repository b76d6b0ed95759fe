/*
 * Shows the items of an array adapter in a user-chosen order with some rows hidden, without
 * touching the underlying collection. mListMapping maps a visible list row to the item position it
 * shows, and mRemovedPositions records item positions taken out. drop and remove, called by the
 * drag-sort list, rewrite the mapping. The item accessors translate each row through it, and
 * getCount shrinks by the number removed. reset and updateCollection clear both structures, so the
 * list returns to natural order.
 */
package com.evvinex.caredroid.pods.dslv;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;

import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseArrayAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class DragSortListAdapter<T> extends BaseArrayAdapter<T> implements DragSortListView.DragSortListener {

    public static final int REMOVED = -1;

    /**
     * A missing key means the row shows the item at its own position, which is why every lookup
     * passes the row as its own default.
     */
    public final SparseIntArray mListMapping;
    public final ArrayList<Integer> mRemovedPositions;

    public DragSortListAdapter(Context context) {
        super(context);
        mListMapping = new SparseIntArray();
        mRemovedPositions = new ArrayList<Integer>();
    }

    /**
     * Drag(non-Javadoc)
     * @see com.evvinex.caredroid.pods.dslv.DragSortListView.DragSortListener#drag(int, int)
     */
    @Override
    public void drag(int from, int to) {
        // Nothing to do
    }

    /**
     * Drop (non-Javadoc)
     * @see com.evvinex.caredroid.pods.dslv.DragSortListView.DragSortListener#drop(int, int)
     */
    @Override
    public void drop(int from, int to) {
        if (from == to) {
            return;
        }

        // Every row between from and to takes the item of its neighbour one step nearer to, then
        // the dragged item lands at to. Example with no prior mapping, drop(1, 3): rows 1, 2 and 3
        // show items 2, 3 and 1.
        final int movedPosition = mListMapping.get(from, from);

        if (from > to) {
            while (from > to) {
                mListMapping.put(from, mListMapping.get(from - 1, from - 1));
                from--;
            }

        } else {
            while (from < to) {
                mListMapping.put(from, mListMapping.get(from + 1, from + 1));
                from++;
            }

        }

        mListMapping.put(to, movedPosition);

        // Entries that now point a row at its own position are dropped, so the mapping holds only
        // real moves.
        cleanMapping();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return super.getCount() - mRemovedPositions.size();
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(mListMapping.get(position, position), convertView, parent);
    }

    public T getItem(int position) {
        return super.getItem(mListMapping.get(position, position));
    }

    @Override
    public long getItemId(int position) {
        return super.getItemId(mListMapping.get(position, position));
    }

    /**
     * Get the list position showing the given item position
     *
     * @param position item position in the underlying collection
     * @return list position, or -1 if the item was removed.
     */
    public int getListPosition(int position) {
        if (mRemovedPositions.contains(position)) {
            return -1;
        }

        // This is an inverse lookup for the row whose value is this item. When no entry holds it,
        // the item was never moved and sits at its own position.
        final int index = mListMapping.indexOfValue(position);
        if (index < 0) {
            return position;
        }
        return mListMapping.keyAt(index);
    }

    public int getPosition(int position) {
        return mListMapping.get(position, position);
    }

    /**
     * Get the item positions of all rows still shown, in list order
     *
     * @return ArrayList<Integer>
     */
    public ArrayList<Integer> getPositions() {
        final ArrayList<Integer> result = new ArrayList<Integer>();
        // Only rows up to getCount are translated, so removed items are absent from the result.
        for (int i = 0; i < getCount(); i++) {
            result.add(mListMapping.get(i, i));
        }
        return result;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return super.getView(position, convertView, parent);
    }

    /**
     * Remove
     * (non-Javadoc)
     * @see com.evvinex.caredroid.pods.dslv.DragSortListView.DragSortListener#remove(int)
     */
    @Override
    public void remove(int position) {
        // The item is recorded by item position rather than row, and only once, so getCount drops
        // by one per distinct item.
        final int itemPosition = mListMapping.get(position, position);
        if (!mRemovedPositions.contains(itemPosition)) {
            mRemovedPositions.add(itemPosition);
        }

        // count is read after the add, so it is already the new row count. Rows from position
        // onward take the next row's item, and the old last row's key is deleted. Example with
        // four items, remove(1): rows 0 to 2 show items 0, 2 and 3.
        final int count = getCount();
        while (position < count) {
            mListMapping.put(position, mListMapping.get(position + 1, position + 1));
            position++;
        }

        mListMapping.delete(count);

        cleanMapping();
        notifyDataSetChanged();
    }

    public void reset() {
        resetMappings();
        notifyDataSetChanged();
    }

    @Override
    public void updateCollection(List<T> items) {
        // Both structures are cleared first, because row mappings built for the old items would be
        // meaningless for the new collection.
        resetMappings();
        super.updateCollection(items);
    }

    private void cleanMapping() {
        final List<Integer> unnecessaryMappings = new ArrayList<Integer>();
        final int mappingsCount = mListMapping.size();
        for (int i = 0; i < mappingsCount; i++) {
            // Matching keys are collected first and deleted in a second pass, since deleting
            // during the index loop would shift later entries and go past the new size.
            if (mListMapping.keyAt(i) == mListMapping.valueAt(i)) {
                unnecessaryMappings.add(mListMapping.keyAt(i));
            }
        }

        final int unnecessaryMappingsCount = unnecessaryMappings.size();
        for (int i = 0; i < unnecessaryMappingsCount; i++) {
            mListMapping.delete(unnecessaryMappings.get(i));
        }
    }

    private void resetMappings() {
        mListMapping.clear();
        mRemovedPositions.clear();
    }
}
