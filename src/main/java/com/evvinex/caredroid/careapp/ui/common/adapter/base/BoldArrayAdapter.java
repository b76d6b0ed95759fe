/*
 * Shows items as text rows, highlighting the current filter text through Formatter.applyBoldSpan
 * in the theme's primary colour, and filters them as the user types. ContainsFilter snapshots the
 * full list on its first run, matches case-insensitively on each item's getValueForItem text, and
 * puts items that start with the typed text before items that only contain it. performFiltering
 * stores the lowercased text in mPrefix, which getView then passes to the span formatter, and
 * publishResults swaps mObjects for the filtered list.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter.base;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class BoldArrayAdapter<T> extends BaseAdapter implements Filterable {

    public LayoutInflater mLayoutInflater;
    public int mLayoutId;
    public int mTextViewId;

    /**
     * Full list captured on the first filtering run; every later filter reads from it rather than
     * from mObjects.
     */
    public ArrayList<T> mOriginalValues;
    /**
     * Items currently displayed: either the starting list or the last filter result.
     */
    public List<T> mObjects;

    public Filter mFilter;

    /**
     * Lowercased text of the last non-empty filter, or empty; it is highlighted in each row.
     */
    public String mPrefix = "";
    /**
     * Replaced in init by the theme's primary colour.
     */
    public int mColor = Color.BLACK;

    public BoldArrayAdapter(Context pContext, T[] pObjects) {
        // A text view id of 0 means the inflated root itself is the TextView.
        this(pContext, android.R.layout.simple_list_item_1, 0, pObjects);
    }

    public BoldArrayAdapter(Context pContext, Collection<T> pItems) {
        this(pContext, android.R.layout.simple_list_item_1, 0, pItems);
    }

    public BoldArrayAdapter(Context pContext, int pLayoutId, T[] pObjects) {
        this(pContext, pLayoutId, 0, pObjects);
    }

    public BoldArrayAdapter(Context pContext, int pLayoutId, Collection<T> pItems) {
        this(pContext, pLayoutId, 0, pItems);
    }

    public BoldArrayAdapter(Context pContext, int pLayoutId, int pTextViewResId, T[] pObjects) {
        // Arrays.asList wraps the array, so the list is fixed-size and writes through to the
        // caller's array.
        init(pContext, pLayoutId, pTextViewResId, Arrays.asList(pObjects));
    }

    public BoldArrayAdapter(Context pContext, int pLayoutId, int pTextViewResId, Collection<T> pItems) {
        // The collection is copied, so later changes to the caller's collection are not shown.
        init(pContext, pLayoutId, pTextViewResId, new ArrayList<T>(pItems));
    }

    private void init(Context pContext, int pLayoutId, int pTextViewResId, List<T> pObjects) {
        mLayoutInflater = CareDroidTheme.from(pContext);
        mLayoutId = pLayoutId;
        mObjects = pObjects;
        mTextViewId = pTextViewResId;
        mColor = CareDroidTheme.getInstance().getPrimaryColor();
    }

    public int getCount() {
        return mObjects == null ? 0 : mObjects.size();
    }

    public T getItem(int position) {
        // A position past the end yields null, which getValueForItem turns into an empty string.
        return mObjects != null && position < mObjects.size() ? mObjects.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Supplies the text both for display and for filter matching, so the two always agree.
     */
    public String getValueForItem(T pItem) {
        return pItem == null ? "" : pItem.toString();
    }

    public String getPrefix() {
        return mPrefix;
    }

    public void setObjects(List<T> pSearchItems) {
        mObjects = pSearchItems;

        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;

        if (convertView == null) {
            // Inflated without attaching, so the parent's layout params still apply when the list
            // adds the row.
            view = mLayoutInflater.inflate(mLayoutId, parent, false);
        } else {
            view = convertView;
        }

        TextView text;
        if (mTextViewId == 0) {
            //  If no custom field is assigned, assume the whole resource is a TextView
            text = (TextView) view;
        } else {
            //  Otherwise, find the TextView field within the layout
            text = (TextView) view.findViewById(mTextViewId);
        }

        CharSequence sequence = Formatter.applyBoldSpan(getPrefix(), getValueForItem(getItem(position)), mColor);

        text.setText(sequence);

        return view;
    }

    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new ContainsFilter();
        }
        return mFilter;
    }

    public class ContainsFilter extends Filter {

        @Override
        public FilterResults performFiltering(CharSequence pPrefixSequence) {
            FilterResults results = new FilterResults();

            // Taken only once, so it holds the items present when filtering first ran.
            if (mOriginalValues == null) {
                mOriginalValues = new ArrayList<>(mObjects);
            }

            // A null or empty constraint restores a copy of the full snapshot and clears the
            // highlight.
            if (pPrefixSequence == null || pPrefixSequence.length() == 0) {
                ArrayList<T> list = new ArrayList<>(mOriginalValues);
                results.values = list;
                results.count = list.size();
                mPrefix = "";
            } else {
                // Example: typing "An" gives prefix "an"; for Anna, Joanne, Bob and Anton the
                // result is Anna, Anton, Joanne, and Bob is dropped.
                String realPrefix = pPrefixSequence.toString().toLowerCase();
                mPrefix = realPrefix;
                ArrayList<T> values = mOriginalValues;

                // Items starting with the prefix come first, then items containing it
                ArrayList<T> newValues = new ArrayList<>();
                ArrayList<T> newInnerValues = new ArrayList<>();
                for (T itemValue : values) {
                    String value = getValueForItem(itemValue).toLowerCase();
                    if (value.startsWith(realPrefix)) {
                        newValues.add(itemValue);
                    } else if (value.contains(realPrefix)) {
                        newInnerValues.add(itemValue);
                    }
                }

                // Appending the containing matches after the starting matches keeps each group in
                // its original order.
                newValues.addAll(newInnerValues);
                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        public void publishResults(CharSequence pConstraint, FilterResults pResults) {
            // A result with zero items invalidates instead of signalling a change.
            mObjects = (List<T>) pResults.values;
            if (pResults.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
