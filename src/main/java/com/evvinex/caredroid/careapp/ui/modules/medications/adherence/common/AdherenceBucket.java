package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.content.Context;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.MedicationReminder;
import com.evvinex.caredroid.careapp.model.TimeBucket;
import com.evvinex.caredroid.careapp.model.TimeBucketType;
import com.evvinex.caredroid.careapp.utils.DateUtils;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The doses of one schedule time (mType 1), or all active as-needed medications (mType 2), with
 * their data points keyed by medication id. As a TimeBucket it is Earlier, Ready or Upcoming.
 */
public class AdherenceBucket implements TimeBucket {
    public static final int TYPE_UNDEFINED = 0;
    public static final int TYPE_SCHEDULED = 1;
    public static final int TYPE_AS_DIRECTED = 2;

    public String mTimestamp;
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

    public Map<String, AdherenceDataPoint> mAdherenceDataPoints = new LinkedHashMap<String, AdherenceDataPoint>();
    public Map<String, Medication> mMedicationMap = new HashMap<String, Medication>();
    public List<Medication> mMedications = new ArrayList<Medication>();

    public static Builder createScheduled() {
        return new Builder().type(TYPE_SCHEDULED);
    }

    public static Builder createAsDirected() {
        return new Builder().type(TYPE_AS_DIRECTED);
    }

    public boolean isScheduled() {
        return mType == TYPE_SCHEDULED;
    }

    public DateTime getDateTime() {
        return DateUtils.getDateTimeFromTimestamp(mTimestamp, mDateTimeZone.toTimeZone());
    }

    /**
     * The dose time in the device's 12 or 24 hour format.
     */
    public String getDisplayTime(Context context) {
        return DateUtils.get12or24Hr(context, getDateTime());
    }

    public boolean isFuture() {
        return mIsFuture;
    }

    public boolean isMissedTime() {
        return mIsMissedTime;
    }

    public void setIsCurrent(boolean isCurrent) {
        mIsCurrent = isCurrent;
    }

    public void setShowTakeAllLarge(boolean showTakeAllLarge) {
        mShowTakeAllLarge = showTakeAllLarge;
    }

    public void setShowTakeAllSmall(boolean showTakeAllSmall) {
        mShowTakeAllSmall = showTakeAllSmall;
    }

    public void setHideTakenDoses(boolean hideTaken) {
        mHideTaken = hideTaken;
    }

    public void setShowHideButtonVisible(boolean visible) {
        mShowHideButtonVisible = visible;
    }

    /**
     * Medications of the bucket whose dose is neither taken nor skipped.
     */
    public List<Medication> getMissedMedications() {
        final List<Medication> medications = new ArrayList<Medication>();
        for (Medication medication : mMedications) {
            final AdherenceDataPoint dataPoint = mAdherenceDataPoints.get(medication.getId());
            if (dataPoint != null && !dataPoint.isTakenOrSkipped()) {
                medications.add(medication);
            }
        }
        return medications;
    }

    /**
     * Untaken scheduled points; empty for as-directed buckets.
     */
    public List<AdherenceDataPoint> getMissedAdherenceDatapoints() {
        final List<AdherenceDataPoint> dataPoints = new ArrayList<AdherenceDataPoint>();
        if (isScheduled()) {
            for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
                if (!adp.mAsDirected && !adp.isTaken()) {
                    dataPoints.add(adp);
                }
            }
        }
        return dataPoints;
    }

    /**
     * True when the bucket has no data points.
     */
    public boolean isAllDosesTaken() {
        for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
            if (!adp.isTaken()) {
                return false;
            }
        }
        return true;
    }

    public boolean isTakenOrSkipped(Medication medication) {
        final AdherenceDataPoint dataPoint = mAdherenceDataPoints.get(medication.getId());
        return dataPoint != null && dataPoint.isTakenOrSkipped();
    }

    /**
     * Doses still to take or skip.
     */
    public int remainingActionsCount() {
        int count = 0;
        for (AdherenceDataPoint adp : mAdherenceDataPoints.values()) {
            if (!adp.isTakenOrSkipped()) {
                count++;
            }
        }
        return count;
    }

    public boolean hasRemainingActions() {
        return remainingActionsCount() > 0;
    }

    /**
     * The label (morning, afternoon, ...) of the first medication reminder set at this bucket's
     * time that has one; null when none has.
     */
    public String obtainReminderBucketLabelIfAny() {
        if (TextUtils.isEmpty(mTimestamp) || mDateTimeZone == null) {
            return null;
        }
        final String time = DateTimeFormat.forPattern("HH:mm").print(getDateTime());
        for (Medication medication : mMedications) {
            if (medication.getReminders() == null) {
                continue;
            }
            for (MedicationReminder reminder : medication.getReminders()) {
                final String remindAt = reminder.getRemindAt();
                if (!TextUtils.isEmpty(reminder.getLabel()) && remindAt != null && remindAt.startsWith(time)) {
                    return reminder.getLabel();
                }
            }
        }
        return null;
    }

    // TimeBucket

    @Override
    public String getId() {
        return mTimestamp;
    }

    @Override
    public String getStamp() {
        return mTimestamp;
    }

    /**
     * Ready is the current dose window, Upcoming any later dose, Earlier the rest.
     */
    @Override
    public TimeBucketType getType() {
        if (mIsCurrent) {
            return TimeBucketType.Ready;
        }
        return mIsFuture ? TimeBucketType.Upcoming : TimeBucketType.Earlier;
    }

    @Override
    public boolean isUpcomingBucketHasRemainingAction() {
        return getType() == TimeBucketType.Upcoming && hasRemainingActions();
    }

    public static class Builder {
        private final AdherenceBucket mBucket = new AdherenceBucket();

        public Builder timezone(DateTimeZone value) {
            mBucket.mDateTimeZone = value;
            return this;
        }

        public Builder timestamp(String value) {
            mBucket.mTimestamp = value;
            return this;
        }

        /**
         * Keyed by medication id; a later point for the same medication replaces the earlier one.
         */
        public Builder datapoints(List<AdherenceDataPoint> value) {
            for (AdherenceDataPoint dataPoint : value) {
                mBucket.mAdherenceDataPoints.put(dataPoint.getMedicationId(), dataPoint);
            }
            return this;
        }

        public Builder type(int value) {
            mBucket.mType = value;
            return this;
        }

        public Builder medications(List<Medication> value) {
            mBucket.mMedications.addAll(value);
            return this;
        }

        public Builder allMedications(Map<String, Medication> value) {
            mBucket.mMedicationMap.putAll(value);
            return this;
        }

        public Builder isNext(boolean value) {
            mBucket.mIsNext = value;
            return this;
        }

        public Builder isCurrent(boolean value) {
            mBucket.mIsCurrent = value;
            return this;
        }

        public Builder isFuture(boolean value) {
            mBucket.mIsFuture = value;
            return this;
        }

        public Builder isMissedTime(boolean value) {
            mBucket.mIsMissedTime = value;
            return this;
        }

        public Builder showTakeAllSmall(boolean value) {
            mBucket.mShowTakeAllSmall = value;
            return this;
        }

        public Builder showTakeAllLarge(boolean value) {
            mBucket.mShowTakeAllLarge = value;
            return this;
        }

        public Builder isLastTimestampToday(boolean value) {
            mBucket.mIsLastTimestampToday = value;
            return this;
        }

        public Builder isBeforeFirstFutureDose(boolean value) {
            mBucket.mIsBeforeFirstFutureDose = value;
            return this;
        }

        public AdherenceBucket build() {
            return mBucket;
        }
    }
}
