package com.evvinex.caredroid.careapp.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Small chainable filter/map helper over a list. {@link #on(List)} wraps the list without copying
 * it; {@link #filter(ListFilter)} and {@link #map(ListMapper)} work on new lists, so the wrapped
 * list is never changed.
 */
public class ListProcessor<T> {

    public interface ListFilter<T> {
        boolean keep(T item);
    }

    public interface ListMapper<T, R> {
        R map(T item);
    }

    public interface ListSliceProcessor<T> {
        void process(List<T> slice);
    }

    public interface ForEachSlice<T> {
        void apply(List<T> slice);
    }

    /** The current list: the wrapped one until a filter replaces it. */
    public List<T> mList;

    public ListProcessor(List<T> list) {
        mList = list != null ? list : new ArrayList<T>();
    }

    public static <T> ListProcessor<T> on(List<T> list) {
        return new ListProcessor<>(list);
    }

    public static boolean hasItems(Collection<?> collection) {
        return collection != null && !collection.isEmpty();
    }

    /** Keeps the items the filter keeps, in order. */
    public ListProcessor<T> filter(ListFilter<T> filter) {
        final List<T> kept = new ArrayList<>();
        for (T item : mList) {
            if (filter.keep(item)) {
                kept.add(item);
            }
        }
        mList = kept;
        return this;
    }

    public <R> ListProcessor<R> map(ListMapper<T, R> mapper) {
        final List<R> mapped = new ArrayList<>(mList.size());
        for (T item : mList) {
            mapped.add(mapper.map(item));
        }
        return new ListProcessor<>(mapped);
    }

    public boolean any(ListFilter<T> filter) {
        return first(filter) != null;
    }

    /** The first item the filter keeps, or null. */
    public T first(ListFilter<T> filter) {
        for (T item : mList) {
            if (filter.keep(item)) {
                return item;
            }
        }
        return null;
    }

    public T firstMatch(ListFilter<T> filter) {
        return first(filter);
    }

    /** Hands the list on in consecutive slices of at most size items. */
    public void slices(int size, ListSliceProcessor<T> processor) {
        for (int start = 0; start < mList.size(); start += size) {
            processor.process(new ArrayList<>(mList.subList(start, Math.min(start + size, mList.size()))));
        }
    }

    public void slices(int size, final ForEachSlice<T> forEach) {
        slices(size, new ListSliceProcessor<T>() {
            @Override
            public void process(List<T> slice) {
                forEach.apply(slice);
            }
        });
    }

    public List<T> asList() {
        return mList;
    }
}
