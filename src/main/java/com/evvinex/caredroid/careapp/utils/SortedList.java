package com.evvinex.caredroid.careapp.utils;

import java.util.ArrayList;

/**
 * A list kept in the natural order of its items, ascending unless asked otherwise. Items added
 * with {@link #add(Comparable)} go to their place; equal items keep their adding order.
 */
public class SortedList<T extends Comparable<? super T>> extends ArrayList<T> {

    private final boolean mAscending;

    public SortedList() {
        this(true);
    }

    public SortedList(boolean ascending) {
        mAscending = ascending;
    }

    @Override
    public boolean add(T item) {
        int index = size();
        while (index > 0 && compare(get(index - 1), item) > 0) {
            index--;
        }
        super.add(index, item);
        return true;
    }

    private int compare(T a, T b) {
        return mAscending ? a.compareTo(b) : b.compareTo(a);
    }
}
