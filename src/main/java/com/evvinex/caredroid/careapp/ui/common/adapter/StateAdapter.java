package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Suggests US states for a state field: typing matches the start of a state's code or name, a row
 * shows both, and picking one puts its two-letter code in the field.
 */
public class StateAdapter extends ArrayAdapter<String> {

    /** The two-letter codes of the US states (and DC), with their names. */
    public static final Map<String, String> STATES;

    static {
        final String[] states = {
                "AL", "Alabama", "AK", "Alaska", "AZ", "Arizona", "AR", "Arkansas", "CA", "California",
                "CO", "Colorado", "CT", "Connecticut", "DE", "Delaware", "DC", "District of Columbia",
                "FL", "Florida", "GA", "Georgia", "HI", "Hawaii", "ID", "Idaho", "IL", "Illinois",
                "IN", "Indiana", "IA", "Iowa", "KS", "Kansas", "KY", "Kentucky", "LA", "Louisiana",
                "ME", "Maine", "MD", "Maryland", "MA", "Massachusetts", "MI", "Michigan", "MN", "Minnesota",
                "MS", "Mississippi", "MO", "Missouri", "MT", "Montana", "NE", "Nebraska", "NV", "Nevada",
                "NH", "New Hampshire", "NJ", "New Jersey", "NM", "New Mexico", "NY", "New York",
                "NC", "North Carolina", "ND", "North Dakota", "OH", "Ohio", "OK", "Oklahoma", "OR", "Oregon",
                "PA", "Pennsylvania", "RI", "Rhode Island", "SC", "South Carolina", "SD", "South Dakota",
                "TN", "Tennessee", "TX", "Texas", "UT", "Utah", "VT", "Vermont", "VA", "Virginia",
                "WA", "Washington", "WV", "West Virginia", "WI", "Wisconsin", "WY", "Wyoming"};
        final Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < states.length; i += 2) {
            map.put(states[i], states[i + 1]);
        }
        STATES = Collections.unmodifiableMap(map);
    }

    public final List<String> mCodes = new ArrayList<>();
    public final Filter mFilter = new StateFilter();

    public StateAdapter(Context context, AutoCompleteTextView textView) {
        super(context, android.R.layout.simple_dropdown_item_1line);
        mCodes.addAll(STATES.keySet());
        addAll(mCodes);
        textView.setThreshold(1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View view = super.getView(position, convertView, parent);
        final String code = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(code + " - " + STATES.get(code));
        return view;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * The codes whose code or name starts with the text (ignoring case); all of them for no text.
     */
    public static List<String> match(CharSequence text) {
        final List<String> matches = new ArrayList<>();
        final String prefix = text == null ? "" : text.toString().trim().toLowerCase(Locale.US);
        for (Map.Entry<String, String> state : STATES.entrySet()) {
            if (state.getKey().toLowerCase(Locale.US).startsWith(prefix)
                    || state.getValue().toLowerCase(Locale.US).startsWith(prefix)) {
                matches.add(state.getKey());
            }
        }
        return matches;
    }

    public class StateFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            final List<String> matches = match(constraint);
            final FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            addAll((List<String>) results.values);
            notifyDataSetChanged();
        }
    }
}
