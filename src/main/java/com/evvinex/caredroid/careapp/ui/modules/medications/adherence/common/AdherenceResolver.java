package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.DurationFieldType;
import org.joda.time.LocalDate;

/**
 * Works out a person's dose schedule from what an AdherenceLoader read: the buckets of each day,
 * the next and current dose windows, and the taken / missed counts per day, week and month.
 */
public class AdherenceResolver {

	public static final int BUFFER_TIME_MINUTES = 15;

    /**
     * Mapped list of adherence events by date
     */
	public Map<LocalDate, List<AdherenceEvent>> mAdherenceEventsListMap = new HashMap<LocalDate, List<AdherenceEvent>>();
    /**
     * Mapped list of timestamps (scheduled per dose) by date
     */
	public Map<LocalDate, List<String>> mTimestampListMap = new HashMap<LocalDate, List<String>>();
    /**
     * Parsed date times mapped by timestamp
     */
    public Map<String, DateTime> mTimestampDateTimes = new HashMap<String, DateTime>();
    /**
     * Adherence events mapped by the ids of their linked data points (used to find a timestamp for data points without one)
     */
    public Map<String, AdherenceEvent> mDataPointIdsMap = new HashMap<String, AdherenceEvent>();
    /**
     * Mapped list of adherence data points (each point is the grouped taken/missed status of each reminder per medication) by timestamp
     */
	public Map<String, List<AdherenceDataPoint>> mAdherenceDataPointsListMap = new HashMap<String, List<AdherenceDataPoint>>();
    /**
     * Cached adherence data stats by date, used for quicker percentage taken of medications
     */
	public Map<LocalDate, DoseCounts> mCachedDayDoseCounts = new HashMap<LocalDate, DoseCounts>();
    /**
     * Cached month adherence data stats by first day of month, used for quicker percentage taken of medications
     */
    public Map<LocalDate, DoseCounts> mCachedMonthDoseCounts = new HashMap<LocalDate, DoseCounts>();
    /**
     * Cached as needed medications taken by date
     */
    public Map<LocalDate, Integer> mCachedDayAsNeededTakenCounts = new HashMap<LocalDate, Integer>();
    /**
     * Medications from loader mapped to id for quick access
     */
	public Map<String, Medication> mMedicationMap = new HashMap<String, Medication>();
    /**
     * Active as needed medications
     */
    public List<Medication> mAsDirectedMedications = new ArrayList<Medication>();
    /**
     * Timestamp for the next upcoming dose relative to now
     */
	public String mNextTimestamp = "";
    /**
     * Timestamp for the current dose window relative to now
     */
	public String mCurrentTimestamp = "";
    /**
     * Timestamp for the last scheduled dose for the day
     */
	public String mLastTimestamp = "";
    /**
     * The time zone of the loaded date
     */
	public DateTimeZone mDateTimeZone;

    public boolean mHasOnlyTapToConfirmMedications;

    private boolean mHasScheduledMeds;

    /**
     * This leaves mCachedMonthDoseCounts and mLastTimestamp untouched. calculateDoseCounts clears
     * the month cache. mLastTimestamp is only overwritten when today has timestamps, so it can
     * keep a value from an earlier resolve.
     */
    private void reset() {
		mAdherenceEventsListMap.clear();
		mTimestampListMap.clear();
        mTimestampDateTimes.clear();
        mDataPointIdsMap.clear();
		mAdherenceDataPointsListMap.clear();
		mCachedDayDoseCounts.clear();
		mCachedDayAsNeededTakenCounts.clear();
		mMedicationMap.clear();
		mAsDirectedMedications.clear();
		mNextTimestamp = mCurrentTimestamp = "";
        mHasScheduledMeds = false;
        mHasOnlyTapToConfirmMedications = false;
	}

	/**
	 * This rebuilds every map from the loader, derives today's next, current and last dose
	 * windows, then fills the caches. The windows must be set before calculateDoseCounts, because
	 * the missed logic reads mCurrentTimestamp.
	 */
	public AdherenceResolver resolve(final AdherenceLoader loader) {
		return resolve(loader.mDate, loader.mMedications, loader.mAdherenceEvents, loader.mAdherenceDataPoints);
	}

	/**
	 * The same from lists already read for the date's weeks.
	 */
	public AdherenceResolver resolve(final DateTime loadedDate, final List<Medication> medications,
			final List<AdherenceEvent> adherenceEvents, final List<AdherenceDataPoint> adherenceDataPoints) {
		reset();
		// All day grouping uses the zone of the loaded date, so a timestamp near midnight lands on
		// that zone's calendar day.
		mDateTimeZone = loadedDate.getZone();
        final TimeZone timeZone = mDateTimeZone.toTimeZone();
        final List<Medication> meds = new ArrayList<Medication>();
        meds.addAll(medications);
        final List<AdherenceEvent> events = new ArrayList<AdherenceEvent>();
        events.addAll(adherenceEvents);
        final List<AdherenceDataPoint> points = new ArrayList<AdherenceDataPoint>();
        points.addAll(adherenceDataPoints);

		// Only active as-directed medications are listed for display. Any non-as-directed
		// medication, active or not, marks the list as having scheduled medications.
		for (Medication med : meds) {
            if (med.isAsDirected()) {
                if (med.isActive()) {
                    mAsDirectedMedications.add(med);
                }
            } else {
                mHasScheduledMeds = true;
            }
            if (!TextUtils.isEmpty(med.getId())) {
                mMedicationMap.put(med.getId(), med);
            }
		}

		for (AdherenceEvent event : events) {
            final LocalDate date = DateUtils.getDateTimeFromTimestamp(event.mTimestamp, timeZone).toLocalDate();
			if (mAdherenceEventsListMap.containsKey(date)) {
				mAdherenceEventsListMap.get(date).add(event);
			} else {
				List<AdherenceEvent> dayEvents = new ArrayList<AdherenceEvent>();
				dayEvents.add(event);
				mAdherenceEventsListMap.put(date, dayEvents);
			}
            // remember which event each data point belongs to so its timestamp can be looked up later
            final List<String> dataPointIds = event.getLinks().mAdherenceDataPoints;
            for (String dataPointId : dataPointIds) {
                mDataPointIdsMap.put(dataPointId, event);
            }
		}

		for (AdherenceDataPoint dataPoint : points) {
            final String medId = dataPoint.getMedicationId();
            // Data points for medications missing from the loaded list are dropped. Nothing
            // downstream can then look up a null Medication for a stored point.
            if (TextUtils.isEmpty(medId) || !mMedicationMap.containsKey(medId)) {
                // skip unknown medications
                continue;
            }
            // if data point doesn't have timestamp, then try to find it in the event
            String timestamp = null;
            if (!TextUtils.isEmpty(dataPoint.mTimeStamp)) {
                timestamp = dataPoint.mTimeStamp;
            } else if (mDataPointIdsMap.containsKey(dataPoint.getId())) {
                final AdherenceEvent adherenceEvent = mDataPointIdsMap.get(dataPoint.getId());
                timestamp = adherenceEvent.mTimestamp;
            }
            // Points whose timestamp cannot be found are dropped, so they never reach any count.
            if (TextUtils.isEmpty(timestamp)) {
                continue;
            }
            final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(timestamp, timeZone);
            final LocalDate date = dateTime.toLocalDate();
            // The parsed time is cached per timestamp string, so calculateDoses needs no
            // re-parsing. Points sharing a timestamp overwrite the entry with the same value.
            mTimestampDateTimes.put(timestamp, dateTime);
            if (mAdherenceDataPointsListMap.containsKey(timestamp)) {
                mAdherenceDataPointsListMap.get(timestamp).add(dataPoint);
            } else {
                List<AdherenceDataPoint> dataPoints = new ArrayList<AdherenceDataPoint>();
                dataPoints.add(dataPoint);
                mAdherenceDataPointsListMap.put(timestamp, dataPoints);
            }
			if (mTimestampListMap.containsKey(date)) {
                List<String> timestamps = mTimestampListMap.get(date);
                // A timestamp is listed once per day, even when several medications' points share
                // it.
                if (!timestamps.contains(timestamp)) {
                    timestamps.add(timestamp);
                }
			} else {
				List<String> timestamps = new ArrayList<String>();
				timestamps.add(timestamp);
				mTimestampListMap.put(date, timestamps);
			}
		}

        // determine the next and current dose windows
		final LocalDate localDate = DateTime.now(mDateTimeZone).toLocalDate();
		if (mTimestampListMap.containsKey(localDate)) {
			String nextTimestamp = "";
			String currentTimestamp = "";
            String lastTimestamp = "";
			final long now = System.currentTimeMillis();
			long nextTime = now;

			List<String> timestamps = mTimestampListMap.get(localDate);
			// Sorting in place reorders the cached list, and the loop relies on that order.
			// Timestamps are compared as strings, so this matches time order only when they share
			// one fixed-width format.
			Collections.sort(timestamps);
			for (String timestamp : timestamps) {
				// This parses without the loaded time zone, unlike the other parses here. Only the
				// instant in millis is used, compared with System.currentTimeMillis().
				long scheduledTime = DateUtils.getDateTimeFromTimestamp(timestamp).getMillis();
                long timeDiff = scheduledTime - now;
                // nextTime starts at now (epoch millis), so any non-negative difference qualifies
                // at first. Each later match must be smaller, and since timestamps are sorted, the
                // earliest timestamp not yet passed wins. currentTimestamp becomes the one just
                // before it, or "" if the next dose is the first of the day.
                if (timeDiff < nextTime && timeDiff >= 0) {
                    currentTimestamp = lastTimestamp;
                    nextTimestamp = timestamp;
                    nextTime = timeDiff;
                }
                lastTimestamp = timestamp;
			}
            // When every dose today has already passed, there is no next dose, and the last dose
            // of the day becomes the current window.
            if (TextUtils.isEmpty(nextTimestamp)) {
                currentTimestamp = lastTimestamp;
            }

			mNextTimestamp = nextTimestamp;
			mCurrentTimestamp = currentTimestamp;
			mLastTimestamp = lastTimestamp;
		}

        // check if there are only medication scans that are not approved
        int tapToConfirmCount = 0;
        for (Medication med : meds) {
            if (med.isMedicationScan() && TextUtils.isEmpty(med.getScanApprovedAt()) && TextUtils.isEmpty(med.getScanApprovedBy())) {
                tapToConfirmCount++;
            }
        }
        // tapToConfirmCount is the number of unapproved scans. So this is true when every
        // medication is an unapproved scan, or when there are no medications at all (0 ==
        // 0).
        mHasOnlyTapToConfirmMedications = tapToConfirmCount == meds.size();

        calculateDoseCounts();
        return this;
	}

    /**
     * Day counts use the end of today as the cutoff, so all of today's doses count in the total,
     * including future ones. A not-yet-due dose is never counted as missed, because of the now
     * check in calculateDoses.
     */
    private void calculateDoseCounts() {
        mCachedMonthDoseCounts.clear();
        for (LocalDate date : mTimestampListMap.keySet()) {
            final DoseCounts dayDoseCounts = getDoseCounts(date, date, getTimeAtEndOfDay());
            mCachedDayDoseCounts.put(date, dayDoseCounts);

            final int dosesTaken = calculateAsDirectedDoses(date, date, getTimeAtEndOfDay()).mDosesTaken;
            mCachedDayAsNeededTakenCounts.put(date, dosesTaken);

            LocalDate relatedMonth = DateUtils.getFirstDayOfMonth(date);
            // Each month is computed once per resolve, on the first date seen in it.
            if (!mCachedMonthDoseCounts.containsKey(relatedMonth)) {
                final DoseCounts monthDoseCounts = getDoseCountsMonthOf(date);
                mCachedMonthDoseCounts.put(relatedMonth, monthDoseCounts);
            }
        }
    }

    /**
     * This refreshes the three caches for a single day after a change, without a full resolve.
     */
    public void recalculateDoseCounts(DateTime dateTime) {
        final LocalDate date = dateTime.toLocalDate();
        final DoseCounts dayDoseCounts = getDoseCounts(date, date, getTimeAtEndOfDay());
        mCachedDayDoseCounts.put(date, dayDoseCounts);

        final int dosesTaken = calculateAsDirectedDoses(date, date, getTimeAtEndOfDay()).mDosesTaken;
        mCachedDayAsNeededTakenCounts.put(date, dosesTaken);

        final LocalDate relatedMonth = DateUtils.getFirstDayOfMonth(date);
        final DoseCounts monthDoseCounts = getDoseCountsMonthOf(date);
        mCachedMonthDoseCounts.put(relatedMonth, monthDoseCounts);
    }

	public List<Medication> getMedications(List<AdherenceDataPoint> dataPoints) {
		List<Medication> medications = new ArrayList<Medication>();
		if (dataPoints != null) {
			for (AdherenceDataPoint dataPoint : dataPoints) {
				final String id = dataPoint.getMedicationId();
                if (TextUtils.isEmpty(id)) {
                    continue;
                }
				Medication medication = getMedication(dataPoint);
				if (medication != null) {
					medications.add(medication);
				}
			}
		}
		Collections.sort(medications, new Comparator<Medication>() {
			@Override public int compare(Medication lhs, Medication rhs) {
				String left = lhs.getName();
				String right = rhs.getName();
				if (left == null) {
					left = "";
				}
				if (right == null) {
					right = "";
				}
				return left.compareTo(right);
			}
		});
		return medications;
	}

	public AdherenceDataPoint getAdherenceDataPoint(Medication medication, String timestamp) {
        final List<AdherenceDataPoint> dataPoints = mAdherenceDataPointsListMap.get(timestamp);
		if (dataPoints != null) {
			for (AdherenceDataPoint dataPoint : dataPoints) {
				if (TextUtils.equals(medication.getId(), dataPoint.getMedicationId())) {
					return dataPoint;
				}
			}
		}
		return null;
	}

	public Medication getMedication(AdherenceDataPoint dataPoint) {
		if (!TextUtils.isEmpty(dataPoint.getMedicationId())) {
			return mMedicationMap.get(dataPoint.getMedicationId());
		}
		return null;
	}

    public int getNumScheduledDosesTakenOn(LocalDate date) {
        DoseCounts counts = mCachedDayDoseCounts.get(date);
        if (counts != null) {
            return counts.mDosesTaken;
        }
        return 0;
    }

	public int getNumScheduledDosesMissedOn(LocalDate date) {
		DoseCounts counts = mCachedDayDoseCounts.get(date);
		if (counts != null) {
			return counts.mDosesMissed;
		}
		return 0;
	}

	public int getNumScheduledDosesTotalOn(LocalDate date) {
		DoseCounts counts = mCachedDayDoseCounts.get(date);
		if (counts != null) {
			return counts.mDosesTotal;
		}
		return 0;
	}

	public int getNumberAsDirectedTakenOn(LocalDate date) {
		Integer count = mCachedDayAsNeededTakenCounts.get(date);
        if (count != null) {
            return count;
        }
		return 0;
	}

    public float getPercentScheduledDosesTakenOn(LocalDate date, DateTime time) {
		return getPercentScheduledDosesTaken(date, date, time);
	}

	public float getPercentScheduledDosesMissedOn(LocalDate date, DateTime time) {
		return getPercentScheduledDosesMissed(date, date, time);
	}

    public int getNumScheduledDosesTotalWeekOf(LocalDate date, DateTime time) {
        PairCompat<LocalDate, LocalDate> pair = getWeekRange(date);
        return getNumScheduledDosesTotal(pair.first, pair.second, time);
    }

    public float getPercentScheduledDosesTakenWeekOf(LocalDate date, DateTime time) {
        PairCompat<LocalDate, LocalDate> pair = getWeekRange(date);
        return getPercentScheduledDosesTaken(pair.first, pair.second, time);
    }

    public float getPercentScheduledDosesMissedWeekOf(LocalDate date, DateTime time) {
        PairCompat<LocalDate, LocalDate> pair = getWeekRange(date);
        return getPercentScheduledDosesMissed(pair.first, pair.second, time);
    }

    public int getNumberScheduledDosesTotalMonthOf(LocalDate date) {
        PairCompat<LocalDate, LocalDate> pair = getMonthRange(date);
        if (mCachedMonthDoseCounts.containsKey(pair.first)) {
            return mCachedMonthDoseCounts.get(pair.first).mDosesTotal;
        } else {
            return getNumScheduledDosesTotal(pair.first, pair.second, getTimeNow());
        }
    }

    public DoseCounts getDoseCountsMonthOf(LocalDate date) {
        PairCompat<LocalDate, LocalDate> pair = getMonthRange(date);
        return getDoseCounts(pair.first, pair.second, getTimeNow());
    }

    public float getPercentScheduledDosesTakenMonthOf(LocalDate date) {
        PairCompat<LocalDate, LocalDate> pair = getMonthRange(date);
        if (mCachedMonthDoseCounts.containsKey(pair.first)) {
            return mCachedMonthDoseCounts.get(pair.first).mPercentTaken;
        } else {
            return getPercentScheduledDosesTaken(pair.first, pair.second, getTimeNow());
        }
    }

	public int getNumScheduledDosesTaken(LocalDate from, LocalDate to, DateTime dateTime) {
		return getDoseCounts(from, to, dateTime).mDosesTaken;
	}

    public int getNumAsDirectedDosesTaken(LocalDate from, LocalDate to, DateTime dateTime) {
        return calculateAsDirectedDoses(from, to, dateTime).mDosesTaken;
    }

	public int getNumScheduledDosesMissed(LocalDate from, LocalDate to, DateTime dateTime) {
		return getDoseCounts(from, to, dateTime).mDosesMissed;
	}

	public int getNumScheduledDosesTotal(LocalDate from, LocalDate to, DateTime dateTime) {
		return getDoseCounts(from, to, dateTime).mDosesTotal;
	}

    /**
     * @param from LocalDate inclusive
     * @param to LocalDate inclusive
     * @param dateTime Only doses scheduled at or before this DateTime are counted
     * @return the scheduled dose counts for the period
     */
	public DoseCounts getDoseCounts(LocalDate from, LocalDate to, DateTime dateTime) {
		return calculateScheduledDoses(from, to, dateTime);
	}

	public float getPercentScheduledDosesTaken(LocalDate from, LocalDate to, DateTime dateTime) {
		DoseCounts counts = null;
		// This is reference equality, not equals(). It only hits the day cache when the same
		// LocalDate instance is passed for both ends, as the single-day callers do. Otherwise the
		// range is computed fresh.
		if (from == to) {
			// A day with no timestamps has no cached entry, and the check below then returns 0.
			counts = mCachedDayDoseCounts.get(from);
		} else {
			counts = getDoseCounts(from, to, dateTime);
            // An empty range reports 0% instead of the NaN that calculateDoses yields for a total
            // of 0.
            if (counts.mDosesTotal <= 0) {
                counts = null;
            }
		}
		if (counts != null && counts.mDosesTotal > 0) {
			return counts.mPercentTaken;
		}
		return 0;
	}

	public float getPercentScheduledDosesMissed(LocalDate from, LocalDate to, DateTime dateTime) {
		DoseCounts counts = null;
		if (from == to) {
			counts = mCachedDayDoseCounts.get(from);
		} else {
			counts = getDoseCounts(from, to, dateTime);
            if (counts.mDosesTotal <= 0) {
                counts = null;
            }
		}
		if (counts != null && counts.mDosesTotal > 0) {
			return counts.mPercentMissed;
		}
		return 0;
	}

    private DateTime getTimeNow() {
        return DateTime.now(mDateTimeZone);
    }

    private DateTime getTimeAtEndOfDay() {
        return DateUtils.getDateTimeAtEndOfDay(getTimeNow());
    }

	private DoseCounts calculateScheduledDoses(LocalDate from, LocalDate to, DateTime dateTime) {
        return calculateDoses(from, to, dateTime, false);
	}

    private DoseCounts calculateAsDirectedDoses(LocalDate from, LocalDate to, DateTime dateTime) {
        return calculateDoses(from, to, dateTime, true);
    }

    /**
     * This only walks dates that have timestamps, so the cost grows with the loaded data, not the
     * length of the range. Points are counted only when due at or before dateTime and of the
     * requested kind (scheduled or as-directed).
     */
    private DoseCounts calculateDoses(LocalDate from, LocalDate to, DateTime dateTime, boolean isAsDirected) {
        int dosesTotal = 0;
        int dosesTaken = 0;
        int dosesMissed = 0;

        Set<LocalDate> dates = mTimestampListMap.keySet();
        for (LocalDate date : dates) {
            if (date.isBefore(from) || date.isAfter(to)) {
                continue;
            }
            // now is read again for each date, so a long loop may straddle a minute boundary.
            final DateTime now = getTimeNow();
            List<String> dayTimestamps = mTimestampListMap.get(date);
            if (dayTimestamps != null) {
                for (String timestamp : dayTimestamps) {
                    List<AdherenceDataPoint> dataPoints = mAdherenceDataPointsListMap.get(timestamp);
                    if (dataPoints != null) {
                        for (AdherenceDataPoint point : dataPoints) {
                            if ((!isAsDirected && point.mAsDirected) || (isAsDirected && !point.mAsDirected)) {
                                continue;
                            }
                            DateTime dataPointDateTime = mTimestampDateTimes.get(timestamp);
                            // A missing parsed time cannot happen for stored timestamps, since
                            // both maps are filled together in resolve. The null check only guards
                            // that.
                            if (dataPointDateTime != null && (dataPointDateTime.isEqual(dateTime) || dataPointDateTime.isBefore(dateTime))) {
                                dosesTotal++;
                                boolean isTaken;
                                boolean isMissed = false;
                                isTaken = point.isTaken();
                                if (isTaken) {
                                    dosesTaken++;
                                } else {
                                    // the current dose only counts as missed once its buffer time has passed
                                    if (!dataPointDateTime.isAfter(now)) {
                                        // A not-taken dose scheduled at or before now counts as
                                        // missed, except the current dose window, which gets
                                        // BUFFER_TIME_MINUTES of grace. With a current dose at
                                        // 08:00, it is missed from 08:16 onward; at 08:10 it is
                                        // still counted in the total but neither taken nor missed.
                                        isMissed = !TextUtils.equals(timestamp, mCurrentTimestamp) || dataPointDateTime.withFieldAdded(DurationFieldType.minutes(), BUFFER_TIME_MINUTES).isBefore(now);
                                    }

                                    if (isMissed) {
                                        dosesMissed++;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        DoseCounts counts = new DoseCounts();
        counts.mDosesMissed = dosesMissed;
        counts.mDosesTaken = dosesTaken;
        counts.mDosesTotal = dosesTotal;
        // With no doses in range, mDosesTotal is 0, so both percentages are NaN (0/0). Callers
        // read them only after checking mDosesTotal > 0.
        counts.mPercentTaken = (float)counts.mDosesTaken / (float)counts.mDosesTotal * 100;
        counts.mPercentMissed = (float)counts.mDosesMissed / (float)counts.mDosesTotal * 100;
        return counts;
    }

    public boolean hasScheduledMeds() {
        return mHasScheduledMeds;
    }

    /**
     * True when an active medication of the person is taken on a schedule (not as needed).
     */
    public boolean scheduledMedicationsAvailable() {
        for (Medication medication : mMedicationMap.values()) {
            if (!medication.isAsDirected() && medication.isActive()) {
                return true;
            }
        }
        return false;
    }

	public PairCompat<LocalDate, LocalDate> getWeekRange(LocalDate date) {
		final LocalDate weekStart = DateUtils.getFirstDateOfWeek(date);

		// A week is 7 days inclusive: start plus 6 days.
		final LocalDate weekEnd = weekStart.withFieldAdded(DurationFieldType.days(), 6);

		return new PairCompat<LocalDate, LocalDate>(weekStart, weekEnd);
	}

    private PairCompat<LocalDate, LocalDate> getMonthRange(LocalDate date) {
        final LocalDate firstDayOfMonth = DateUtils.getFirstDayOfMonth(date);
        final LocalDate lastDayOfMonth = date.dayOfMonth().withMaximumValue();
        return new PairCompat<LocalDate, LocalDate>(firstDayOfMonth, lastDayOfMonth);
    }

    public List<AdherenceBucket> getScheduledAndAsDirectedAdherenceAdapterItems(LocalDate date) {
        List<AdherenceBucket> items = new ArrayList<AdherenceBucket>();
        items.addAll(getScheduledAdherenceAdapterItems(date));
        items.addAll(getAsDirectedAdherenceAdapterItems());
        return items;
    }

    public List<AdherenceBucket> getScheduledAdherenceAdapterItems(LocalDate date) {
        return getScheduledAdherenceAdapterItems(date, null);
    }

    public List<AdherenceBucket> getScheduledAdherenceAdapterItems(LocalDate date, DateTime dateTimeFilter) {
        List<AdherenceBucket> scheduledItems = new ArrayList<AdherenceBucket>();

        List<String> timestamps = mTimestampListMap.get(date);
        if (timestamps != null) {
            Collections.sort(timestamps);
            for (String timestamp : timestamps) {
                DateTime dateTime = DateUtils.getDateTimeFromTimestamp(timestamp, mDateTimeZone.toTimeZone());
                // This filter is exclusive, so a dose at exactly dateTimeFilter is left out.
                if (dateTimeFilter == null || dateTime.isBefore(dateTimeFilter)) {
                    AdherenceBucket item = getScheduledAdherenceAdapterItem(timestamp);
                    if (item != null) {
                        scheduledItems.add(item);
                    }
                }
            }
        }

        return scheduledItems;
    }

    /**
     * This returns null when no data points are stored for the timestamp. Callers skip null items.
     */
    public AdherenceBucket getScheduledAdherenceAdapterItem(String timestamp) {
        AdherenceBucket adapterItem = null;
        List<AdherenceDataPoint> dataPoints = mAdherenceDataPointsListMap.get(timestamp);
        List<Medication> dataPointMedications = getMedications(dataPoints);

        if (dataPoints != null) {
            int numDosesUnTaken = 0;
            for (AdherenceDataPoint dataPoint : dataPoints) {
                if (!dataPoint.mAsDirected && !dataPoint.isTaken()) {
                    numDosesUnTaken++;
                }
            }

            final DateTime now = getTimeNow();
            DateTime dataPointDateTime = DateUtils.getDateTimeFromTimestamp(timestamp, mDateTimeZone.toTimeZone());

            boolean isFuture = dataPointDateTime.isAfter(now);
            boolean isCurrent = TextUtils.equals(timestamp, mCurrentTimestamp);
            boolean isMissedTime;

            if (isCurrent) {
                // The current window is flagged as missed time only after the buffer, matching the
                // missed counting in calculateDoses.
                isMissedTime = dataPointDateTime.withFieldAdded(DurationFieldType.minutes(), BUFFER_TIME_MINUTES).isBefore(now);
            } else {
                isMissedTime = dataPointDateTime.isBefore(now);
            }

            boolean isNext = TextUtils.equals(timestamp, mNextTimestamp);
            // This is true for the current window only while a later dose still remains today.
            boolean isBeforeFirstFutureDose = isCurrent && !TextUtils.isEmpty(mNextTimestamp);

            boolean shouldShowTakeAllLarge = numDosesUnTaken > 0 && isCurrent;
            // The small take-all is offered for not-current windows today with untaken scheduled
            // doses, whether past or future.
            boolean shouldShowTakeAllSmall = numDosesUnTaken > 0 && !isCurrent && DateUtils.isToday(dataPointDateTime);

            boolean isLastTimestampToday = TextUtils.equals(timestamp, mLastTimestamp);

            final AdherenceBucket.Builder builder = AdherenceBucket.createScheduled()
                    .timezone(mDateTimeZone)
                    .timestamp(timestamp)
                    .datapoints(dataPoints)
                    .medications(dataPointMedications)
                    .allMedications(mMedicationMap)
                    .isNext(isNext)
                    .isCurrent(isCurrent)
                    .isBeforeFirstFutureDose(isBeforeFirstFutureDose)
                    .isFuture(isFuture)
                    .isMissedTime(isMissedTime)
                    .isLastTimestampToday(isLastTimestampToday)
                    .showTakeAllLarge(shouldShowTakeAllLarge)
                    .showTakeAllSmall(shouldShowTakeAllSmall);
            adapterItem = builder.build();
        }

        return adapterItem;
    }

    public List<AdherenceBucket> getAsDirectedAdherenceAdapterItems() {
        final List<AdherenceBucket> asDirectedItems = new ArrayList<AdherenceBucket>();
        // All active as-directed medications are grouped into a single item, shown with no date.
        if (!mAsDirectedMedications.isEmpty()) {
            final AdherenceBucket.Builder builder = AdherenceBucket.createAsDirected()
                    .timezone(mDateTimeZone)
                    .medications(mAsDirectedMedications)
                    .allMedications(mMedicationMap);
            asDirectedItems.add(builder.build());
        }
        return asDirectedItems;
    }

	public static class DoseCounts {
		public int mDosesMissed;
		public int mDosesTaken;
		public int mDosesTotal;
		public float mPercentTaken;
		public float mPercentMissed;
	}
}
