/*
 * Gives an editable text field address suggestions from the Google Places web service. Typing
 * drives AddressFilter on a worker thread. With one or two characters it ranks locally cached
 * places by where the typed prefix occurs. From three characters on it calls nearby search or
 * autocomplete, provided a key is set, quota remains and the device is online. The filter records
 * mPrefix, which the adapter returns from getPrefix, and publishes its list to AddressAdapter,
 * which draws an attribution row after any non-empty result. Picking a row starts a place details
 * request tagged with this view's token.
 */
package com.evvinex.caredroid.careapp.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.controller.NetworkController;
import com.evvinex.caredroid.careapp.model.google.AddressItem;
import com.evvinex.caredroid.careapp.model.google.AutocompleteRequest;
import com.evvinex.caredroid.careapp.model.google.AutocompleteResponse;
import com.evvinex.caredroid.careapp.model.google.BaseGooglePlacesResponse;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.model.google.NearbySearchRequest;
import com.evvinex.caredroid.careapp.model.google.NearbySearchResponse;
import com.evvinex.caredroid.careapp.service.AccountServiceHelper;
import com.evvinex.caredroid.careapp.service.googleplaces.PlaceDetailsService;
import com.evvinex.caredroid.careapp.service.googleplaces.PlacesApi;
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BoldArrayAdapter;
import com.evvinex.caredroid.careapp.utils.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AddressEditText extends ClearEditText implements AdapterView.OnItemClickListener {

    public static final String TAG = AddressEditText.class.getSimpleName();

    public AddressFilter mFilter;
    public AddressAdapter mAdapter;

    /** Token passed along with place details requests for this view. */
    public int mPlacesRequestToken;
    /**
     * Read once at construction. When it is empty, input of three or more characters yields no
     * suggestions.
     */
    public String mKey;
    /**
     * Sent with both request kinds. Nearby search is used only when this is set and
     * mUseNearbySearch is true.
     */
    public InfoSuggestion mLocationBias;
    public String mTypes;
    public boolean mUseNearbySearch;
    /**
     * Updated only after a completed request, so once a response reports OVER_QUERY_LIMIT, no
     * further web request is made by this view.
     */
    public boolean mQuotaRemaining = true;
    /**
     * Keyed by place id, so a repeated id replaces the earlier item. In this class it is filled
     * only through addToCache.
     */
    public Map<String, AddressItem> mCachedResults;
    /**
     * Text from the start up to the cursor, as of the last filtering pass. It is reset to empty
     * for an empty constraint.
     */
    public String mPrefix = "";

    /** Placeholder appended to non-empty results; its row shows the Google attribution. */
    public AddressItem mEmptyAddressItem = new AddressItem() {
        @Override
        public String getPlaceId() {
            return null;
        }

        @Override
        public String getPrimaryText() {
            return null;
        }

        @Override
        public String getSecondaryText() {
            return null;
        }
    };

    public AddressEditText(Context context) {
        super(context);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AddressEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        CareDroidTheme.createInstanceForEditMode(this);

        mKey = AccountServiceHelper.getGoogleApiKey(getContext());

        mAdapter = new AddressAdapter(getContext());

        mCachedResults = new HashMap<String, AddressItem>();

        // A threshold of 1 starts filtering with the first typed character.
        setThreshold(1);
        setAdapter(mAdapter);
        setOnItemClickListener(this);

        // Created once per view and reused for every details request it sends.
        mPlacesRequestToken = Authorities.createItemId();
    }

    /**
     * Cached items become the suggestions for one- and two-character input, and they move to the
     * front of web results.
     */
    public void addToCache(AddressItem item) {
        mCachedResults.put(item.getPlaceId(), item);
    }

    /**
     * Does nothing for empty text or while no filter is set. Otherwise it filters asynchronously
     * and reports to the listener.
     */
    public void filter(String text, Filter.FilterListener listener) {
        if (mFilter != null) {
            if (!TextUtils.isEmpty(text)) {
                mFilter.filter(text, listener);
            }
        }
    }

    public int getPlacesRequestToken() {
        return mPlacesRequestToken;
    }

    @Override
    public String getTrimmedText() {
        return ClearEditText.getTrimmedText(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Eagerly fetch place details
        AddressItem item = mAdapter.getItem(position);

        // The attribution row is disabled, so only real suggestions reach here. The details
        // request starts as soon as a row is picked.
        PlaceDetailsService.fetchPlaceDetails(getContext(), item.getPlaceId(), mPlacesRequestToken);
    }

    public void setLocationBias(InfoSuggestion location) {
        mLocationBias = location;
    }

    public void setTypes(String types) {
        mTypes = types;
    }

    public void setUseNearbySearch(boolean useNearby) {
        mUseNearbySearch = useNearby;
    }

    /**
     * While false, each filtering pass returns an empty result without touching mPrefix or the
     * service.
     */
    public void toggleSuggestionsAllowed(boolean allowed) {
        if (mAdapter != null) {
            getFilter().mSuggestionsEnabled = allowed;
        }
    }

    @Override
    public boolean isFloatingEnabled() {
        return false;
    }

    @Override
    public AddressAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public AddressFilter getFilter() {
        return mAdapter.getFilter();
    }

    public class AddressAdapter extends BoldArrayAdapter<AddressItem> {

        public AddressAdapter(Context context) {
            super(context, R.layout.autocomplete_result_item, R.id.result_text, new AddressItem[0]);
        }

        /**
         * With lists from the filter, the last row is always the placeholder. For an empty list
         * getCount() - 1 is -1, which matches no row.
         */
        private boolean isGoogleLogo(int position) {
            return position == getCount() - 1;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return !isGoogleLogo(position);
        }

        /**
         * A separate view type keeps attribution rows and suggestion rows from being recycled into
         * each other.
         */
        @Override
        public int getViewTypeCount() {
            return super.getViewTypeCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (isGoogleLogo(position)) {
                return 1;
            }

            return 0;
        }

        @Override
        public String getPrefix() {
            return mPrefix;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (!isGoogleLogo(position)) {
                convertView = super.getView(position, convertView, parent);
                // The ViewHolder is kept in the row's tag, so views are bound only for a row not
                // seen before.
                ViewHolder viewHolder = (ViewHolder) convertView.getTag();
                if (viewHolder == null) {
                    viewHolder = new ViewHolder(convertView);
                }
                AddressItem addressItem = getItem(position);
                String secondaryText = addressItem.getSecondaryText();
                // A place with no secondary text shows a single line.
                ViewUtils.toggleVisibility(!TextUtils.isEmpty(secondaryText),
                        viewHolder.mSecondaryTextView);
                viewHolder.mSecondaryTextView.setText(secondaryText);
                convertView.setTag(viewHolder);
            } else {
                // Thanks to the separate view type, a recycled view here is always an attribution
                // row, so only a null one needs inflating.
                if (convertView == null) {
                    convertView = mLayoutInflater.inflate(
                            R.layout.simple_list_item_image, parent, false);
                }

                ImageView icon = (ImageView) convertView.findViewById(android.R.id.icon);
                icon.setImageResource(R.drawable.powered_by_google);
            }

            return convertView;
        }

        @Override
        public void setObjects(List<AddressItem> objects) {
            super.setObjects(objects);
        }

        @Override
        public String getValueForItem(AddressItem item) {
            // A picked suggestion puts only its primary text into the field, through
            // convertResultToString.
            return item.getPrimaryText();
        }

        @Override
        public AddressFilter getFilter() {
            // Created on first use and then reused.
            if (mFilter == null) {
                mFilter = new AddressFilter();
            }
            return (AddressFilter) mFilter;
        }

        public class ViewHolder {

            @BindView(R.id.result_text)
            public TextView mPrimaryTextView;
            @BindView(R.id.result_text_secondary)
            public TextView mSecondaryTextView;

            public ViewHolder(View convertView) {
                ButterKnife.bind(this, convertView);
            }

        }

    }

    public class AddressFilter extends Filter {

        public final PlacesApi mApi = new PlacesApi();
        public boolean mSuggestionsEnabled = true;

        @Override
        public CharSequence convertResultToString(Object resultValue) {
            return mAdapter.getValueForItem((AddressItem) resultValue);
        }

        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // Runs on the Filter's worker thread, so the blocking web calls below do not stall
            // typing.
            if (!mSuggestionsEnabled) {
                return new FilterResults();
            }

            ArrayList<AddressItem> resultList = new ArrayList<AddressItem>();

            if (TextUtils.isEmpty(constraint)) {
                // Clear results if no text
                mPrefix = "";
            } else if (constraint.length() < 3) {
                // Show cached results for small input lengths
                int cursorPosition = Math.min(getSelectionEnd(), constraint.length());
                // The cursor is clamped to the constraint length. E.g. for "Ma" with the cursor
                // after "M", the prefix is "M".
                mPrefix = getText().toString().substring(0, cursorPosition);

                resultList.addAll(mCachedResults.values());
                // Sorts by where the prefix first occurs in the primary text, ignoring case,
                // earliest first. Places without a match or without primary text go last. E.g. for
                // "ma", "Main St" (index 0) precedes "Old Main Rd" (index 4).
                Collections.sort(resultList, new Comparator<Object>() {
                    @Override
                    public int compare(Object lhs, Object rhs) {
                        AddressItem item = (AddressItem) lhs;
                        AddressItem item2 = (AddressItem) rhs;

                        String lhsPrimaryText = item2.getPrimaryText();
                        String rhsPrimaryText = item.getPrimaryText();

                        int lhsIndex = lhsPrimaryText == null ? -1
                                : lhsPrimaryText.toLowerCase().indexOf(mPrefix.toLowerCase());

                        int rhsIndex = rhsPrimaryText == null ? -1
                                : rhsPrimaryText.toLowerCase().indexOf(mPrefix.toLowerCase());

                        // Mapping no match to Integer.MAX_VALUE keeps both indexes non-negative,
                        // so the subtraction below cannot overflow.
                        lhsIndex = lhsIndex == -1 ? Integer.MAX_VALUE : lhsIndex;
                        rhsIndex = rhsIndex == -1 ? Integer.MAX_VALUE : rhsIndex;

                        return rhsIndex - lhsIndex;
                    }
                });
            } else if (!TextUtils.isEmpty(mKey) && mQuotaRemaining
                    && NetworkController.getInstance().isOnline()) {
                // Fetch API results for greater length inputs where internet is available
                String input = constraint.toString();

                int cursorPosition = Math.min(getSelectionEnd(), constraint.length());
                // The same clamped cursor is sent as the autocomplete offset.
                mPrefix = getText().toString().substring(0, cursorPosition);

                ArrayList<AddressItem> apiResults = new ArrayList<AddressItem>();
                try {
                    BaseGooglePlacesResponse baseResult;
                    // Without a location, autocomplete is used even when nearby search is
                    // requested.
                    if (mUseNearbySearch && mLocationBias != null) {
                        NearbySearchRequest request = NearbySearchRequest.builder()
                                .keyword(input)
                                .key(mKey)
                                .infoSuggestion(mLocationBias)
                                .build();
                        NearbySearchResponse response = mApi.nearbySearchGet(
                                request);
                        baseResult = response;

                        apiResults.addAll(response.getResults());
                    } else {
                        AutocompleteRequest request = AutocompleteRequest.builder()
                                .input(input)
                                .key(mKey)
                                .types(mTypes)
                                .offset(cursorPosition)
                                .infoSuggestion(mLocationBias)
                                .build();
                        AutocompleteResponse autocompleteResponse = mApi
                                .autocompleteGet(request);
                        baseResult = autocompleteResponse;

                        apiResults.addAll(autocompleteResponse.getPredictions());
                    }

                    // Only this status stops later requests. Any other status leaves them allowed.
                    mQuotaRemaining = !"OVER_QUERY_LIMIT".equals(baseResult.getStatus());
                } catch (Exception e) {
                    // An exception skips the status check, so the quota flag keeps its value and
                    // no web results are added.
                    Log.w(TAG, "Could not autocomplete address", e);
                }

                // Prepend cached results/add apiResults to the back
                for (AddressItem a : apiResults) {
                    // Each cached match is inserted at index 0, which reverses their order among
                    // themselves. E.g. results A, B, C with A and C cached become C, A, B.
                    if (mCachedResults.containsKey(a.getPlaceId())) {
                        resultList.add(0, a);
                    } else {
                        resultList.add(a);
                    }
                }
            }

            // Google Attribution + empty value
            if (!resultList.isEmpty()) {
                // The placeholder row shows the Google attribution. An empty list gets none, so a
                // logo never appears alone.
                resultList.add(mEmptyAddressItem);
            }

            FilterResults filterResults = new FilterResults();
            filterResults.values = resultList;
            filterResults.count = resultList.size();

            return filterResults;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the main thread and replaces the adapter's items with the filtered list.
            mAdapter.setObjects((List<AddressItem>) results.values);
        }

    }

}
