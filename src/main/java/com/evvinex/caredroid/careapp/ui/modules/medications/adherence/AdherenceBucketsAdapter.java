/*
 * Renders one list row per AdherenceBucket, choosing the row layout from the bucket's type (1 for
 * scheduled doses, 2 for as-needed). Each row hosts a StaticListView whose
 * AdherenceBucketMedicationsAdapter is rebuilt on every bind, with this adapter as its listener.
 * Child callbacks, take-all clicks and show/hide caret toggles all pass through the forwarding
 * methods into mListener. mListener falls back to Listener.FALLBACK instead of null, so forwarding
 * never needs a check. The bucket list is held by reference, and changing it only takes effect on
 * screen after the adapter is notified of a data change.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucket;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common.AdherenceBucketAction;
import com.evvinex.caredroid.careapp.ui.view.PillButton;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;

import java.util.List;

public class AdherenceBucketsAdapter extends BaseAdapter implements AdherenceBucketMedicationsAdapter.Listener {

    /**
     * Caches the row's child views so the findViewById lookups happen once per inflated row;
     * getView stores it in the row's tag.
     */
    public static class ViewHolder {
        public TextView mNextLabel;
        public TextView mTitle;
        public StaticListView mMeds;
        public PillButton mTakeAllLarge;
        public LinearLayout mTakeAllSmall;
        public View mBottomDivider;
        public ShowHideCarretTextView mShowHideCarretTextView;
        public ImageView mFutureBackground;
        public View mFutureDoseTopDivider;
        public View mFutureDoseBottomDivider;

        public ViewHolder(View view) {
            mNextLabel = (TextView) view.findViewById(R.id.list_item_adherence_event_next_label);
            mTitle = (TextView) view.findViewById(R.id.list_item_adherence_event_title);
            mMeds = (StaticListView) view.findViewById(R.id.list_item_adherence_event_meds);
            mTakeAllLarge = (PillButton) view.findViewById(R.id.list_item_adherence_event_take_all_root_bton);
            mTakeAllSmall = (LinearLayout) view.findViewById(R.id.list_item_adherence_event_take_all_small_bton);
            mBottomDivider = view.findViewById(R.id.list_item_adherence_event_bottom_divider);
            mShowHideCarretTextView = (ShowHideCarretTextView) view.findViewById(R.id.list_item_adherence_event_show_hide_bton);
            mFutureBackground = (ImageView) view.findViewById(R.id.list_item_adherence_event_future_background);
            mFutureDoseTopDivider = view.findViewById(R.id.list_item_adherence_event_future_dose_top_divider);
            mFutureDoseBottomDivider = view.findViewById(R.id.list_item_adherence_event_future_dose_bottom_divider);
        }
    }

    /**
     * Comes from CareDroidTheme.from(context) and is also passed to every nested medications
     * adapter, so rows and their medication items inflate through the same inflater.
     */
    public LayoutInflater mLayoutInflater;
    public final Context mContext;
    /**
     * Resolved once in the constructor from R.string.medication_as_needed and used as the title of
     * every type 2 row.
     */
    public final String mAsDirectTitle;
    /**
     * Not copied: getItems returns this same list, and setItems swaps the reference.
     */
    public List<AdherenceBucket> mItems;
    /**
     * Receives every forwarded callback; it is FALLBACK rather than null until a listener is set.
     */
    public AdherenceBucketMedicationsAdapter.Listener mListener;

    public AdherenceBucketsAdapter(Context context, List<AdherenceBucket> items) {
        mContext = context;
        mItems = items;
        mAsDirectTitle = context.getString(R.string.medication_as_needed);
        mListener = AdherenceBucketMedicationsAdapter.Listener.FALLBACK;
        mLayoutInflater = CareDroidTheme.from(mContext);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AdherenceBucket getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the bucket type, so two buckets of the same type share an id; BaseAdapter's
        // default hasStableIds stays false.
        return getItem(position).mType;
    }

    public List<AdherenceBucket> getItems() {
        return mItems;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdherenceBucket item = getItem(position);

        View viewEventBlock;
        ViewHolder holder;

        // Only a missing convertView is inflated; a recycled row is reused as is and fully rebound
        // below.
        if (convertView == null) {
            viewEventBlock = mLayoutInflater.inflate(R.layout.list_item_adherence_event, parent, false);
        } else {
            viewEventBlock = convertView;
        }

        // The tag check runs for fresh rows too, so a newly inflated row gets its holder here and
        // keeps it on later reuse.
        holder = (ViewHolder) viewEventBlock.getTag();
        if (holder == null) {
            holder = new ViewHolder(viewEventBlock);
            viewEventBlock.setTag(holder);
        }

        // A recycled row may still hold the previous bucket's take-all listener, so both are
        // cleared first; type 2 rows never set them again.
        holder.mTakeAllLarge.setOnClickListener(null);
        holder.mTakeAllSmall.setOnClickListener(null);

        // Type 1: scheduled doses, type 2: as needed
        if(item.mType == 1) {
            // Computed once because the same text is both the row title and the argument of the
            // large take-all label.
            final String time = item.getDisplayTime(mContext);
            holder.mNextLabel.setVisibility(item.mIsNext ? View.VISIBLE : View.GONE);
            holder.mTitle.setText(time);
            holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            // Passing mHideTaken lets the nested adapter leave out taken doses while the caret is
            // collapsed; this adapter is the listener, so child events reach mListener.
            holder.mMeds.setAdapter(new AdherenceBucketMedicationsAdapter(mLayoutInflater, item, this, item.mHideTaken));
            // Shared by both take-all buttons; the lambda captures this bind's bucket, so a click
            // always builds its action from the bucket shown in the row.
            final View.OnClickListener onGlobalTakeAllClickListener = view -> AdherenceBucketsAdapter.this.onScheduledTakeAllClicked(new AdherenceBucketAction.ScheduleTakeAllBucketAction(item));
            if (item.mShowTakeAllLarge) {
                holder.mTakeAllLarge.setText(mContext.getString(R.string.list_item_adherence_event_take_all_currentdose_bton, time));
                holder.mTakeAllLarge.setOnClickListener(onGlobalTakeAllClickListener);
                holder.mTakeAllLarge.setVisibility(View.VISIBLE);
            } else {
                holder.mTakeAllLarge.setVisibility(View.GONE);
            }
            if (item.mShowTakeAllSmall) {
                holder.mTakeAllSmall.setOnClickListener(onGlobalTakeAllClickListener);
                holder.mTakeAllSmall.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the small button's space in the layout, unlike
                // the large button, which collapses.
                holder.mTakeAllSmall.setVisibility(View.INVISIBLE);
            }
            if (item.mShowHideButtonVisible) {
                holder.mShowHideCarretTextView.setVisibility(View.VISIBLE);
                // The caret state is the inverse of mHideTaken: hidden taken doses show a
                // collapsed caret, and shown ones an expanded caret.
                if (item.mHideTaken) {
                    holder.mShowHideCarretTextView.setExpanded(false);
                } else {
                    holder.mShowHideCarretTextView.setExpanded(true);
                }
                // On toggle, haptic feedback plays first, then the new expanded state is forwarded
                // as the show flag for this bucket.
                holder.mShowHideCarretTextView.setListener((view, expanded) -> {
                    view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                    onShowHideTakenButtonClicked(item, expanded);
                });
            } else {
                holder.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
                holder.mShowHideCarretTextView.setListener(null);
            }
            final boolean future = item.isFuture();
            if (future) {
                holder.mFutureBackground.setVisibility(View.VISIBLE);
            } else {
                holder.mFutureBackground.setVisibility(View.INVISIBLE);
            }
            // && binds tighter than ||, so the divider hides before the first future dose, or on a
            // future bucket that is last for today; in that last case the future bottom divider on
            // the next lines shows instead, so the two swap.
            holder.mBottomDivider.setVisibility((item.mIsBeforeFirstFutureDose || future && item.mIsLastTimestampToday) ? View.INVISIBLE
                    : View.VISIBLE);
            // The dashed top divider follows the next-dose flag, so it appears once above the next
            // upcoming bucket.
            holder.mFutureDoseTopDivider.setVisibility(item.mIsNext ? View.VISIBLE : View.INVISIBLE);
            holder.mFutureDoseBottomDivider.setVisibility(item.mIsLastTimestampToday && future ? View.VISIBLE : View.INVISIBLE);
        } else if (item.mType == 2) {
            // As-needed rows always list every medication (hideTaken false) and get a fixed state:
            // no next label, take-all buttons, caret or future styling, and a visible bottom
            // divider.
            holder.mNextLabel.setVisibility(View.GONE);
            holder.mTitle.setText(mAsDirectTitle);
            holder.mMeds.setAdapter(new AdherenceBucketMedicationsAdapter(mLayoutInflater, item, this, false));
            holder.mTakeAllLarge.setVisibility(View.GONE);
            holder.mTakeAllSmall.setVisibility(View.GONE);
            holder.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
            holder.mShowHideCarretTextView.setListener(null);
            holder.mFutureBackground.setVisibility(View.INVISIBLE);
            holder.mBottomDivider.setVisibility(View.VISIBLE);
            holder.mFutureDoseTopDivider.setVisibility(View.INVISIBLE);
            holder.mFutureDoseBottomDivider.setVisibility(View.INVISIBLE);
        }

        return viewEventBlock;
    }

    @Override
    public void onAsDirectedCheckedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction asDirectedChangedBucketAction) {
        // This and the following callback methods pass each event to mListener unchanged; this
        // class adds no handling of its own.
        mListener.onAsDirectedCheckedChanged(asDirectedChangedBucketAction);
    }

    @Override
    public void onScheduledCheckedChanged(AdherenceBucketAction.ScheduleChangedBucketAction scheduleChangedBucketAction) {
        mListener.onScheduledCheckedChanged(scheduleChangedBucketAction);
    }

    @Override
    public void onScheduledInfoClicked(AdherenceBucket adherenceBucket, AdherenceDataPoint adherenceDataPoint, Medication medication) {
        mListener.onScheduledInfoClicked(adherenceBucket, adherenceDataPoint, medication);
    }

    @Override
    public void onScheduledTakeAllClicked(AdherenceBucketAction.ScheduleTakeAllBucketAction scheduleTakeAllBucketAction) {
        mListener.onScheduledTakeAllClicked(scheduleTakeAllBucketAction);
    }

    @Override
    public void onShowHideTakenButtonClicked(AdherenceBucket adherenceBucket, boolean show) {
        mListener.onShowHideTakenButtonClicked(adherenceBucket, show);
    }

    @Override
    public void onSkipClicked(AdherenceBucketAction.SkipBucketAction skipBucketAction) {
        mListener.onSkipClicked(skipBucketAction);
    }

    public void setItems(List<AdherenceBucket> adherenceEvents) {
        // The rows do not change until the adapter is notified of a data change.
        this.mItems = adherenceEvents;
    }

    public void setListener(AdherenceBucketMedicationsAdapter.Listener listener) {
        // Mapping null to FALLBACK keeps the invariant that mListener is never null.
        mListener = listener == null ? AdherenceBucketMedicationsAdapter.Listener.FALLBACK : listener;
    }

}
