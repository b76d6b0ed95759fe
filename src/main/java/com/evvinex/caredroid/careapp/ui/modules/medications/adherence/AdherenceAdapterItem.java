/*
 * Holds one row of the adherence list: a dose time or the as-directed group, its adherence data
 * points keyed by medication id, a medication lookup map, and display flags the adapter reads when
 * binding. Items are made through createScheduled or createAsDirected, which preset the type; the
 * Builder's chained setters then fill fields directly, and build returns that same instance. The
 * query methods walk the data points to find untaken doses, missed medications, or whether all or
 * any doses are taken.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class AdherenceAdapterItem {
	/**
	 * Also serve as row ids in the adapter's getItemId; an item whose type is never set keeps the
	 * default 0, TYPE_UNDEFINED.
	 */
	public static final int TYPE_UNDEFINED = 0;
	public static final int TYPE_SCHEDULED = 1;
	public static final int TYPE_AS_DIRECTED = 2;

	/***********************************************
	 * Members
	 ***********************************************/

	public String mTimestamp;
	/**
	 * getDateTime reads both this and mTimestamp, so both must be set before it is called.
	 */
	public DateTimeZone mDateTimeZone;
	public int mType;
	public boolean mIsNext;
	public boolean mIsCurrent;
	public boolean mIsFuture;
	public boolean mIsMissedTime;
    public boolean mIsBeforeFirstFutureDose;
    public boolean mIsLastTimestampToday;

	public boolean mShowTakeAllSmall;
	public boolean mShowTakeAllLarge;
    public boolean mHideTaken;
    public boolean mShowHideButtonVisible;

	/**
	 * Keyed by medication id in the order the datapoints list supplied them. A second point with
	 * the same id replaces the value but keeps the first one's position.
	 */
	public Map<String, AdherenceDataPoint> mAdherenceDataPoints = new LinkedHashMap<String, AdherenceDataPoint>();
	/**
	 * Replaced wholesale by the Builder's allMedications, so it may be a map shared with other
	 * items.
	 */
	public Map<String, Medication> mMedicationMap = new HashMap<String, Medication>();
	public List<Medication> mMedications = new ArrayList<Medication>();

	/***********************************************
	 * Constructors
	 ***********************************************/

	public static Builder createScheduled() {
		return new Builder().type(TYPE_SCHEDULED);
	}

	public static Builder createAsDirected() {
		return new Builder().type(TYPE_AS_DIRECTED);
	}

	/***********************************************
	 * Accessors
	 ***********************************************/

	public boolean isScheduled() {
		return mType == TYPE_SCHEDULED;
	}

	public DateTime getDateTime() {
		return DateUtils.getDateTimeFromTimestamp(mTimestamp, mDateTimeZone.toTimeZone());
	}

	public void setIsCurrent(boolean _isCurrent) {
		mIsCurrent = _isCurrent;
	}

	/**
	 * Collects medications whose data point is not taken and has a non-empty medication id. The
	 * medication must be found in mMedicationMap and its id must also be a key in the data points.
	 * For example, an untaken point for id "A" adds medication A only if the map holds "A"; points
	 * with empty ids are skipped.
	 */
	public List<Medication> getMissedMedications() {
		List<Medication> medications = new ArrayList<Medication>();
		for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
			if (!TextUtils.isEmpty(adp.getMedicationId()) && !adp.isTaken()) {
				Medication med = mMedicationMap.get(adp.getMedicationId());
				if (med != null && mAdherenceDataPoints.containsKey(med.getId())) {
					medications.add(med);
				}
			}
		}
		return medications;
	}

	/**
	 * Returns an empty list for non-scheduled items or an empty map; otherwise it returns every
	 * untaken point not flagged as-directed, in map order.
	 */
	public List<AdherenceDataPoint> getMissedAdherenceDatapoints() {
	    List<AdherenceDataPoint> dataPoints = new ArrayList<AdherenceDataPoint>();
        if (mAdherenceDataPoints != null && !mAdherenceDataPoints.isEmpty() && isScheduled()) {
                for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
                    if (!adp.mAsDirected && !adp.isTaken()) {
                        dataPoints.add(adp);
                    }
                }
            }
        return dataPoints;

    }
	/**
	 * An empty map counts as all taken and returns true.
	 */
	public boolean isAllDosesTaken() {
		for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
			if (!adp.isTaken()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * An empty map returns false.
	 */
	public boolean hasTakenDoses() {
		for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
			if (adp.isTaken()) {
				return true;
			}
		}
		return false;
	}

	public boolean isFuture() {
		return mIsFuture;
	}

	public void setShowTakeAllLarge(boolean _showTakeAllLarge) {
		mShowTakeAllLarge = _showTakeAllLarge;
	}

	public void setShowTakeAllSmall(boolean _showTakeAllSmall) {
		mShowTakeAllSmall = _showTakeAllSmall;
	}

	public void setHideTakenDoses(boolean _hideTaken) {
		mHideTaken = _hideTaken;
	}

	public void setShowHideButtonVisible(boolean _visible) {
		mShowHideButtonVisible = _visible;
	}

    public boolean isMissedTime() {
		return mIsMissedTime;
	}

	/***********************************************
	 * Builder
	 ***********************************************/

	public static class Builder {
		/**
		 * The Builder fills one instance, and build returns it directly, so setters called after
		 * build still change the built item.
		 */
		private final AdherenceAdapterItem mItem;

		private Builder() {
			mItem = new AdherenceAdapterItem();
		}

		public Builder timezone(DateTimeZone _value) {
			mItem.mDateTimeZone = _value;
			return this;
		}

		public Builder timestamp(String _value) {
			mItem.mTimestamp = _value;
			return this;
		}

		/**
		 * Adds to any points already present without clearing them, keyed by getMedicationId.
		 * Duplicate ids keep only the last point, and a null id becomes a single null key.
		 */
		public Builder datapoints(List<AdherenceDataPoint> _value) {
			for (AdherenceDataPoint adherenceDataPoint : _value) {
				mItem.mAdherenceDataPoints.put(adherenceDataPoint.getMedicationId(), adherenceDataPoint);
			}
			return this;
		}

		public Builder type(int _value) {
			mItem.mType = _value;
			return this;
		}

		/**
		 * Stores the caller's list itself, not a copy.
		 */
		public Builder medications(List<Medication> _value) {
			mItem.mMedications = _value;
			return this;
		}

		public Builder allMedications(Map<String, Medication> _value) {
			mItem.mMedicationMap = _value;
			return this;
		}

		public Builder isNext(boolean _value) {
			mItem.mIsNext = _value;
			return this;
		}

		public Builder isCurrent(boolean _value) {
			mItem.mIsCurrent = _value;
			return this;
		}

		public Builder isFuture(boolean _value) {
			mItem.mIsFuture = _value;
			return this;
		}

		public Builder isMissedTime(boolean _value) {
			mItem.mIsMissedTime = _value;
			return this;
		}

		public Builder showTakeAllSmall(boolean _showTakeAllSmall) {
			mItem.mShowTakeAllSmall = _showTakeAllSmall;
			return this;
		}

		public Builder showTakeAllLarge(boolean _showTakeAllLarge) {
			mItem.mShowTakeAllLarge = _showTakeAllLarge;
			return this;
		}

		public AdherenceAdapterItem build() {
			return mItem;
		}

        public Builder isLastTimestampToday(boolean _isLastTimestampToday) {
            mItem.mIsLastTimestampToday = _isLastTimestampToday;
            return this;
        }

        public Builder isBeforeFirstFutureDose(boolean _isBeforeFirstFutureDose) {
            mItem.mIsBeforeFirstFutureDose = _isBeforeFirstFutureDose;
            return this;
        }
    }
}
