/*
 * Binds a list of AdherenceAdapterItem objects to rows inflated from list_item_adherence_event.
 * Each item is either a scheduled dose time or the as-directed group. getView reuses a ViewHolder
 * kept in the row's tag, clears the take-all click listeners, then sets labels, buttons, caret and
 * dividers from the item's flags. Each row's medication list gets a new AdherenceMedsAdapter with
 * this adapter as its listener. Events from the nested lists and from the row buttons all reach
 * the interface methods at the bottom, which pass them to the listener set here; that listener
 * defaults to a no-op.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvinex.caredroid.CareDroidTheme;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.ui.view.ShowHideCarretTextView;
import com.evvinex.caredroid.careapp.ui.view.StaticListView;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.Collection;
import java.util.List;

/**
 * Implements the listener interface itself so nested AdherenceMedsAdapter instances can report to
 * it; every callback is passed on unchanged to mListener.
 */
public class AdherenceAdapter extends BaseAdapter implements AdherenceAdapterListener {
	/**
	 * Caches a row's child views, so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
	public static class ViewHolder {
		TextView mNextLabel;
		TextView mTitle;
		StaticListView mMeds;
        View mTakeAllContainer;
		Button mTakeAllLarge;
        ShowHideCarretTextView mShowHideCarretTextView;
        ImageView mFutureBackground;
        LinearLayout mTakeAllSmall;
        View mBottomDivider;
        View mFutureDoseTopDivider;
        View mFutureDoseBottomDivider;

		public ViewHolder(View _root) {
			mNextLabel = (TextView) _root.findViewById(R.id.list_item_adherence_event_next_label);
			mTitle = (TextView) _root.findViewById(R.id.list_item_adherence_event_title);
			mMeds = (StaticListView) _root.findViewById(R.id.list_item_adherence_event_meds);
            mTakeAllLarge = (Button) _root.findViewById(R.id.list_item_adherence_event_take_all_root_bton);
            mTakeAllContainer = _root.findViewById(R.id.list_item_adherence_event_take_all_root);
            mShowHideCarretTextView = (ShowHideCarretTextView) _root.findViewById(R.id.list_item_adherence_event_show_hide_bton);
            mFutureBackground = (ImageView) _root.findViewById(R.id.list_item_adherence_event_future_background);
            mTakeAllSmall = (LinearLayout) _root.findViewById(R.id.list_item_adherence_event_take_all_small_bton);
            mBottomDivider = _root.findViewById(R.id.list_item_adherence_event_bottom_divider);
            mFutureDoseTopDivider = _root.findViewById(R.id.list_item_adherence_event_future_dose_top_divider);
            mFutureDoseBottomDivider = _root.findViewById(R.id.list_item_adherence_event_future_dose_bottom_divider);
		}
	}

	/***********************************************
	 * Members
	 ***********************************************/

	private final Context mContext;
	private final CareDroidTheme mTheme;
	/**
	 * Held by reference, not copied; setItems swaps it without notifying the list, so a redraw has
	 * to be requested separately.
	 */
	private List<AdherenceAdapterItem> mItems;
	private LayoutInflater mLayoutInflater;
    /**
     * Resolved once in the constructor and reused as the title of every as-directed row.
     */
    private final String mAsDirectTitle;
	/**
	 * Never null: the constructor and setListener fall back to FALLBACK, so the forwarding methods
	 * call it without checks.
	 */
	private AdherenceAdapterListener mListener;

	/***********************************************
	 * Constructors
	 ***********************************************/

	public AdherenceAdapter(Context _context, List<AdherenceAdapterItem> _items) {
		mContext = _context;
		mItems = _items;
        mAsDirectTitle = mContext.getString(R.string.medication_as_needed);
		mListener = AdherenceAdapterListener.FALLBACK;
		mLayoutInflater = CareDroidTheme.from(mContext);
		mTheme = CareDroidTheme.getInstance();
	}

	/**
	 * Passing null restores the no-op FALLBACK rather than storing null.
	 */
	public void setListener(AdherenceAdapterListener _listener) {
		if (_listener != null) {
			mListener = _listener;
		} else {
			mListener = AdherenceAdapterListener.FALLBACK;
		}
	}

	/***********************************************
	 * Accessors
	 ***********************************************/

	public void setItems(List<AdherenceAdapterItem> _items) {
		mItems = _items;
	}

	public List<AdherenceAdapterItem> getItems() {
		return mItems;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public AdherenceAdapterItem getItem(int _position) {
		return mItems.get(_position);
	}

	/**
	 * Returns the row type rather than a unique id, so every scheduled row gets 1 and every
	 * as-directed row gets 2.
	 */
	@Override
	public long getItemId(int _position) {
		return getItem(_position).mType;
	}

	/***********************************************
	 * Overrides
	 ***********************************************/

	@Override
	public View getView(int _position, View _convertView, ViewGroup _parent) {
		final AdherenceAdapterItem item = getItem(_position);
		View v = _convertView;

		// Reuses a recycled row when the list offers one; only new rows are inflated.
		if (v == null) {
			v = mLayoutInflater.inflate(R.layout.list_item_adherence_event, _parent, false);
		}

		// A recycled row already carries its holder in its tag; a freshly inflated one gets a new
		// holder stored there.
		ViewHolder holder = (ViewHolder) v.getTag();
		if (holder == null) {
			holder = new ViewHolder(v);
			v.setTag(holder);
		}

        // A recycled row may still hold listeners bound to the item it showed before; clearing
        // them first means a button left unbound in this pass cannot act on that old item.
        holder.mTakeAllLarge.setOnClickListener(null);
        holder.mTakeAllSmall.setOnClickListener(null);

		// TYPE_UNDEFINED and unknown types bind nothing, so a recycled row keeps whatever the
		// previous item set on it.
		switch (item.mType) {
			case AdherenceAdapterItem.TYPE_SCHEDULED: {
                // Formatted per the device's 12/24-hour setting and reused below inside the large
                // take-all button text.
                String timeTitle = DateUtils.get12or24Hr(mContext, item.getDateTime());
				holder.mNextLabel.setVisibility(item.mIsNext ? View.VISIBLE : View.GONE);
				holder.mTitle.setText(timeTitle);
                holder.mTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				// A new meds adapter is built on every bind; item.mHideTaken tells it whether to
				// leave taken doses out.
				holder.mMeds.setAdapter(new AdherenceMedsAdapter(mContext, mTheme, mLayoutInflater, item, this, item.mHideTaken));

                // The large button's whole container is set GONE when unused, so it takes no space
                // in the row.
                if (item.mShowTakeAllLarge) {
                    holder.mTakeAllLarge.setText(mContext.getString(R.string.list_item_adherence_event_take_all_currentdose_bton, timeTitle));
                    holder.mTakeAllLarge.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Passes the map's values view, so the listener sees the item's data
                            // points in insertion order.
                            onScheduledTakeAllClicked(item.mTimestamp, item.mAdherenceDataPoints.values());
                        }
                    });
                    holder.mTakeAllContainer.setVisibility(View.VISIBLE);
                } else {
                    holder.mTakeAllContainer.setVisibility(View.GONE);
                }

                // Unlike the large button, the small one is hidden with INVISIBLE, so it keeps its
                // layout space and the row does not shift.
                if (item.mShowTakeAllSmall) {
                    holder.mTakeAllSmall.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            onScheduledTakeAllClicked(item.mTimestamp, item.mAdherenceDataPoints.values());
                        }
                    });
                    holder.mTakeAllSmall.setVisibility(View.VISIBLE);
                } else {
                    holder.mTakeAllSmall.setVisibility(View.INVISIBLE);
                }

                // The caret is expanded exactly when taken doses are shown: mHideTaken true gives
                // collapsed, false gives expanded.
                if (item.mShowHideButtonVisible) {
                    holder.mShowHideCarretTextView.setVisibility(View.VISIBLE);
                    if(item.mHideTaken) {
                        holder.mShowHideCarretTextView.setExpanded(false);
                    } else {
                        holder.mShowHideCarretTextView.setExpanded(true);
                    }
                    holder.mShowHideCarretTextView.setListener(new ShowHideCarretTextView.OnShowHideClickListener() {
                        @Override
                        public void onClicked(View view, boolean isExpanded) {
                            // The caret's isExpanded value at click time is forwarded as
                            // _showTaken.
                            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                            onShowHideTakenButtonClicked(item.mTimestamp, isExpanded);
                        }
                    });
                } else {
                    // Its listener is cleared too, so an invisible caret on a recycled row cannot
                    // report a toggle for an earlier item.
                    holder.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
                    holder.mShowHideCarretTextView.setListener(null);
                }

                boolean isFuture = item.isFuture();
                if (isFuture) {
                    holder.mFutureBackground.setVisibility(View.VISIBLE);
                } else {
                    holder.mFutureBackground.setVisibility(View.INVISIBLE);
                }
                // The plain bottom divider is hidden for the row before the first future dose and
                // for the last future time of today. For example, with isFuture true and
                // mIsLastTimestampToday true this divider is INVISIBLE, while the future-dose
                // bottom divider below becomes VISIBLE.
                if(item.mIsBeforeFirstFutureDose || (isFuture && item.mIsLastTimestampToday)) {
                    holder.mBottomDivider.setVisibility(View.INVISIBLE);
                } else {
                    holder.mBottomDivider.setVisibility(View.VISIBLE);
                }

                // The future-dose top divider follows mIsNext, the same flag that shows the next
                // label.
                holder.mFutureDoseTopDivider.setVisibility(item.mIsNext ? View.VISIBLE : View.INVISIBLE);
                holder.mFutureDoseBottomDivider.setVisibility(item.mIsLastTimestampToday && isFuture ? View.VISIBLE : View.INVISIBLE);

				break;
			}
			// As-directed rows have no take-all buttons and no show/hide caret; every element a
			// scheduled row might have turned on is set back here, because rows are recycled
			// between types.
			case AdherenceAdapterItem.TYPE_AS_DIRECTED: {
				holder.mNextLabel.setVisibility(View.GONE);
				holder.mTitle.setText(mAsDirectTitle);
				// false means taken doses are never hidden in the as-directed list.
				holder.mMeds.setAdapter(new AdherenceMedsAdapter(mContext, mTheme, mLayoutInflater, item, this, false));
                holder.mTakeAllContainer.setVisibility(View.GONE);
                holder.mTakeAllSmall.setVisibility(View.GONE);
                holder.mShowHideCarretTextView.setVisibility(View.INVISIBLE);
                holder.mShowHideCarretTextView.setListener(null);
                holder.mFutureBackground.setVisibility(View.INVISIBLE);
                holder.mBottomDivider.setVisibility(View.VISIBLE);
                holder.mFutureDoseTopDivider.setVisibility(View.INVISIBLE);
                holder.mFutureDoseBottomDivider.setVisibility(View.INVISIBLE);
				break;
			}
			case AdherenceAdapterItem.TYPE_UNDEFINED:
			default: {
				break;
			}
		}

		return v;
	}

	/***********************************************
	 * Interface
	 ***********************************************/

	@Override
	public void onScheduledCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked) {
		// Reached from nested meds adapters; the call is passed on unchanged to mListener.
		mListener.onScheduledCheckedChanged(_adherenceDataPoint, _medication, _isChecked);
	}

	@Override
	public void onAsDirectedCheckedChanged(AdherenceDataPoint _adherenceDataPoint, Medication _medication, boolean _isChecked) {
		mListener.onAsDirectedCheckedChanged(_adherenceDataPoint, _medication, _isChecked);
	}

	@Override
	public void onScheduledInfoClicked(String _timestamp, AdherenceDataPoint _adherenceDataPoint, Medication _medication) {
		mListener.onScheduledInfoClicked(_timestamp, _adherenceDataPoint, _medication);
	}

    @Override
    public void onScheduledTakeAllClicked(String _timestamp, Collection<AdherenceDataPoint> _adherenceDataPoints) {
        // Fired by both the large and the small take-all buttons with the same timestamp and data
        // points.
        mListener.onScheduledTakeAllClicked(_timestamp, _adherenceDataPoints);
    }

    @Override
    public void onShowHideTakenButtonClicked(String _timestamp, boolean _showTaken) {
        // Fired from the caret listener after haptic feedback.
        mListener.onShowHideTakenButtonClicked(_timestamp, _showTaken);
    }
}
