package com.evvinex.caredroid.careapp.ui.modules.medications.adherence.common;

import android.text.TextUtils;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.EventProvider;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.ui.analytics.Analytics;
import com.evvinex.caredroid.careapp.ui.modules.medications.adherence.AdherenceAnalyticsProperties;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.evvinex.caredroid.careapp.utils.task.EnhancedAsyncTask;
import com.j256.ormlite.stmt.DeleteBuilder;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;
import org.joda.time.Minutes;
import org.json.JSONObject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What a person does on a day's schedule: marks a dose taken or not, skips it, takes all of a
 * time, takes or untakes an as-needed medication. Each change is stored through Content under
 * this object's own operation ids, and counted for the "Item edited" analytics.
 */
public class AdherenceInteraction {

    public static final String TAG = AdherenceInteraction.class.getCanonicalName();

    private final DateTime mDate;

    private final long mTakeAllOperationId;
    private final long mAdherenceUpdaterId;
    private final long mAdherenceCreaterId;
    private final long mAdherenceDeleterId;

    private final Set<String> mUsedTakeAllAt = new HashSet<String>();
    // Scheduled data points marked / unmarked since the last reset; a point is in one set at most
    private final Set<String> mScheduledDatapointsMarked = new HashSet<String>();
    private final Set<String> mScheduledDatapointsUnmarked = new HashSet<String>();
    // As-directed data points already known to the server, marked / unmarked
    private final Set<String> mSyncedAsDirectedMarked = new HashSet<String>();
    private final Set<String> mSyncedAsDirectedUnmarked = new HashSet<String>();
    // As-directed data points created here
    private int mNewAsDirectedMarked = 0;
    private String mAsDirectedTimestamp;

    public AdherenceInteraction(DateTime date) {
        mDate = date;
        // One id per kind of operation, so their completions can be told apart
        mAdherenceUpdaterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceCreaterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mTakeAllOperationId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceDeleterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
    }

    public long getTakeAllOperationId() {
        return mTakeAllOperationId;
    }

    public long getAdherenceUpdaterId() {
        return mAdherenceUpdaterId;
    }

    public long getAdherenceCreaterId() {
        return mAdherenceCreaterId;
    }

    public long getAdherenceDeleterId() {
        return mAdherenceDeleterId;
    }

    public String getAsDirectedTimestamp() {
        return mAsDirectedTimestamp;
    }

    public void addUsedTakeAllAt(String timestamp) {
        mUsedTakeAllAt.add(timestamp);
    }

    public void onAsDirectedDatapointCreated() {
        mNewAsDirectedMarked++;
    }

    /**
     * Clears the edit counts; the take-all times are kept.
     */
    public void resetAnalyticsCounts() {
        mScheduledDatapointsMarked.clear();
        mScheduledDatapointsUnmarked.clear();
        mSyncedAsDirectedMarked.clear();
        mSyncedAsDirectedUnmarked.clear();
        mNewAsDirectedMarked = 0;
    }

    // Actions

    public void scheduledChanged(AdherenceBucketAction.ScheduleChangedBucketAction action) {
        prepareScheduledChange(action);
        performStoreDatapoints(mAdherenceUpdaterId, Collections.singletonList(action.getDataPoint()), null);
    }

    public void scheduledChangedWithActionArg(AdherenceBucketAction.ScheduleChangedBucketAction action) {
        prepareScheduledChange(action);
        performStoreDatapoints(mAdherenceUpdaterId, Collections.singletonList(action.getDataPoint()), action);
    }

    private void prepareScheduledChange(AdherenceBucketAction.ScheduleChangedBucketAction action) {
        final AdherenceDataPoint dataPoint = action.getDataPoint();
        final Medication medication = action.getMedication();
        // The dose's quantity and unit default to the medication's
        if (!TextUtils.isEmpty(medication.getDosageQuantity()) && TextUtils.isEmpty(dataPoint.mQuantity)) {
            dataPoint.mQuantity = medication.getDosageQuantity();
        }
        if (!TextUtils.isEmpty(medication.getDosageUnit()) && TextUtils.isEmpty(dataPoint.mUnit)) {
            dataPoint.mUnit = medication.getDosageUnit();
        }
        if (action.getMarked()) {
            addScheduledDatapointMarked(dataPoint);
            dataPoint.setTaken();
        } else {
            addScheduledDatapointUnmarked(dataPoint);
            dataPoint.setUnknown();
        }
    }

    public void skip(AdherenceBucketAction.SkipBucketAction action) {
        prepareSkip(action);
        performStoreDatapoints(mAdherenceUpdaterId, Collections.singletonList(action.getDataPoint()), null);
    }

    public void skipWithActionArg(AdherenceBucketAction.SkipBucketAction action) {
        prepareSkip(action);
        performStoreDatapoints(mAdherenceUpdaterId, Collections.singletonList(action.getDataPoint()), action);
    }

    private void prepareSkip(AdherenceBucketAction.SkipBucketAction action) {
        final AdherenceDataPoint dataPoint = action.getDataPoint();
        addScheduledDatapointUnmarked(dataPoint);
        dataPoint.mStatus = AdherenceDataPoint.Status.SKIPPED;
    }

    public void scheduledTakeAll(AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
        mUsedTakeAllAt.add(action.getBucket().mTimestamp);
        takeAllDatapoints(action.getBucket().getMissedAdherenceDatapoints(), null);
    }

    public void scheduledTakeAllWithActionArg(AdherenceBucketAction.ScheduleTakeAllBucketAction action) {
        mUsedTakeAllAt.add(action.getBucket().mTimestamp);
        takeAllDatapoints(action.getBucket().getMissedAdherenceDatapoints(), action);
    }

    /**
     * Every given point becomes "taken", stored as one batch.
     */
    public void takeAllDatapoints(List<AdherenceDataPoint> dataPoints) {
        takeAllDatapoints(dataPoints, null);
    }

    private void takeAllDatapoints(List<AdherenceDataPoint> dataPoints, Object userArgs) {
        for (AdherenceDataPoint dataPoint : dataPoints) {
            dataPoint.setTaken();
            addScheduledDatapointMarked(dataPoint);
        }
        performStoreDatapoints(mTakeAllOperationId, dataPoints, userArgs);
    }

    /**
     * Ticking an as-needed medication with no point yet creates one now on the shown day; unticking
     * a point made here deletes it; a point the server knows is marked taken or not.
     */
    public void asDirectedChanged(AdherenceBucketAction.AsDirectedChangedBucketAction action) {
        AdherenceDataPoint dataPoint = action.getDataPoint();
        final boolean marked = action.getMarked();
        if (dataPoint == null && marked) {
            final LocalTime asDirectedTime = DateTime.now(mDate.getZone()).toLocalTime();
            final DateTime moment = mDate.withTime(asDirectedTime);
            mAsDirectedTimestamp = DateUtils.getRoundedTimestampFromMillis(moment.getMillis(), 5);
            dataPoint = AdherenceDataPoint.createAsNeededADP(action.getMedication(), mAsDirectedTimestamp);
            dataPoint.setTaken();
            performStoreDatapoints(mAdherenceCreaterId, Collections.singletonList(dataPoint), null);
        } else if (dataPoint != null && dataPoint.isNew()) {
            if (mNewAsDirectedMarked > 0) {
                mNewAsDirectedMarked--;
            }
            deleteDatapoint(dataPoint);
        } else if (dataPoint != null) {
            if (marked) {
                dataPoint.setTaken();
                mSyncedAsDirectedMarked.add(dataPoint.getId());
                mSyncedAsDirectedUnmarked.remove(dataPoint.getId());
            } else {
                dataPoint.setUnknown();
                mSyncedAsDirectedUnmarked.add(dataPoint.getId());
                mSyncedAsDirectedMarked.remove(dataPoint.getId());
            }
            performStoreDatapoints(mAdherenceUpdaterId, Collections.singletonList(dataPoint), null);
        }
    }

    private void addScheduledDatapointMarked(AdherenceDataPoint dataPoint) {
        if (!dataPoint.mAsDirected) {
            mScheduledDatapointsMarked.add(dataPoint.getId());
            mScheduledDatapointsUnmarked.remove(dataPoint.getId());
        }
    }

    private void addScheduledDatapointUnmarked(AdherenceDataPoint dataPoint) {
        if (!dataPoint.mAsDirected) {
            mScheduledDatapointsUnmarked.add(dataPoint.getId());
            mScheduledDatapointsMarked.remove(dataPoint.getId());
        }
    }

    private void deleteDatapoint(AdherenceDataPoint dataPoint) {
        if (!Content.get().edit().isDeleting(mAdherenceDeleterId)) {
            try {
                final DeleteBuilder<AdherenceDataPoint, Long> builder = Content.get().getBaseDao(AdherenceDataPoint.class).deleteBuilder();
                builder.where().eq("_id", dataPoint.getLocalId());
                Content.get().edit().delete(mAdherenceDeleterId, AdherenceDataPoint.class, builder.prepare());
            } catch (SQLException e) {
                CareDroidBugReport.report("Failed to delete the as-needed dose", e);
            }
        }
    }

    /**
     * Without userArgs the store runs as a Content operation; with them it runs here and the
     * ContentOperationEvent carries the action, so a listener can tell which bucket changed.
     */
    private void performStoreDatapoints(final long loaderId, List<AdherenceDataPoint> dataPoints, final Object userArgs) {
        final StoreDatapointsTask store = new StoreDatapointsTask(new ArrayList<AdherenceDataPoint>(dataPoints));
        if (userArgs == null) {
            if (!Content.get().edit().isPerforming(loaderId)) {
                Content.get().edit().perform(loaderId, store);
            }
            return;
        }
        new EnhancedAsyncTask<Void, Void, CareDroidException>(null) {
            @Override
            protected CareDroidException doInBackground(Void... params) {
                try {
                    store.run();
                    return null;
                } catch (Exception e) {
                    CareDroidBugReport.report("Failed to store the doses", e);
                    return new CareDroidException(e);
                }
            }

            @Override
            protected void onSuccess(CareDroidException result) {
                EventProvider.get().post(ContentOperationEvent.build(loaderId, result, userArgs));
            }
        }.executeParallel();
    }

    private static class StoreDatapointsTask implements RunnableExt {

        private final List<AdherenceDataPoint> mDataPoints;

        private StoreDatapointsTask(List<AdherenceDataPoint> dataPoints) {
            mDataPoints = dataPoints;
        }

        @Override
        public void run() throws Exception {
            for (AdherenceDataPoint dataPoint : mDataPoints) {
                dataPoint.setIsEditing(true);
                Content.get().getSyncableDao(AdherenceDataPoint.class).createOrUpdate(dataPoint);
                // Back to the "unknown" it had before: nothing left to sync
                final DirtyFields dirtyFields = dataPoint.getDirtyFields();
                if (dataPoint.isUnknown()
                        && TextUtils.equals(dataPoint.mPreviousStatus, AdherenceDataPoint.Status.UNKNOWN)
                        && dirtyFields != null
                        && dirtyFields.isDirty("status")) {
                    dataPoint.setIsDirty(false);
                    dataPoint.setDirtyFields(null);
                    Content.get().getBaseDao(AdherenceDataPoint.class).update(dataPoint);
                }
            }
            Content.get().getSyncableDao(AdherenceDataPoint.class, true).notifyContentChanges();
        }
    }

    // Analytics

    /**
     * One entry per dose time with scheduled changes since the last reset.
     */
    public List<AdherenceAnalyticsProperties> getItemEditedProperties(AdherenceResolver resolver) {
        return getItemEditedProperties(resolver, null);
    }

    /**
     * As above, for the bucket's time only when a bucket is given.
     */
    public List<AdherenceAnalyticsProperties> getItemEditedProperties(AdherenceResolver resolver, AdherenceBucket bucket) {
        final List<AdherenceAnalyticsProperties> properties = new ArrayList<AdherenceAnalyticsProperties>();
        if (resolver == null) {
            return properties;
        }
        final Set<String> changed = new HashSet<String>(mScheduledDatapointsMarked);
        changed.addAll(mScheduledDatapointsUnmarked);
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Map.Entry<String, List<AdherenceDataPoint>> entry : resolver.mAdherenceDataPointsListMap.entrySet()) {
            if (bucket != null && !TextUtils.equals(entry.getKey(), bucket.mTimestamp)) {
                continue;
            }
            int count = 0;
            for (AdherenceDataPoint dataPoint : entry.getValue()) {
                if (changed.contains(dataPoint.getId())) {
                    count++;
                }
            }
            if (count > 0) {
                counts.put(entry.getKey(), count);
            }
        }
        final DateTime now = DateTime.now(mDate.getZone());
        final DateTime current = TextUtils.isEmpty(resolver.mCurrentTimestamp) ? null
                : DateUtils.getDateTimeFromTimestamp(resolver.mCurrentTimestamp, mDate.getZone().toTimeZone());
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            final DateTime dateTime = DateUtils.getDateTimeFromTimestamp(entry.getKey(), mDate.getZone().toTimeZone());
            final AdherenceAnalyticsProperties.Builder builder = AdherenceAnalyticsProperties.builder()
                    .usedTakeAll(mUsedTakeAllAt.contains(entry.getKey()))
                    .total(entry.getValue())
                    .scheduled(entry.getValue())
                    .timeSinceReminder(Minutes.minutesBetween(dateTime, now).getMinutes());
            if (current == null || dateTime.isBefore(current)) {
                builder.adherenceDose("Previous dose");
            } else if (dateTime.isEqual(current)) {
                builder.adherenceDose("Current dose");
            } else {
                builder.adherenceDose("Future dose");
            }
            properties.add(builder.build());
        }
        return properties;
    }

    public static void trackItemEdited(AdherenceAnalyticsProperties properties, String source) {
        try {
            final JSONObject parameters = new JSONObject();
            parameters.put("Count", properties.mTotalEdited);
            parameters.put("Scheduled", properties.mScheduledEdited);
            parameters.put("Time since reminder", properties.mTimeSinceReminder);
            parameters.put("Used Take all", properties.mUsedTakeAll);
            parameters.put("Adherence dose", properties.mAdherenceDose);
            parameters.put("Source", source);
            Analytics.getInstance().trackModuleEvent("Item edited", "AdherenceEvent", parameters);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to track item edited analytics", e);
        }
    }

    public static void trackFeatureUsed(AdherenceAnalyticsProperties properties, String source) {
        trackFeatureUsed(Collections.singletonList(properties), source);
    }

    /**
     * One "Adherence recorded" event adding up the given edits.
     */
    public static void trackFeatureUsed(List<AdherenceAnalyticsProperties> properties, String source) {
        try {
            int total = 0;
            int scheduled = 0;
            int asDirected = 0;
            boolean usedTakeAll = false;
            for (AdherenceAnalyticsProperties item : properties) {
                total += item.mTotalEdited;
                scheduled += item.mScheduledEdited;
                asDirected += item.mAsDirectedEdited;
                usedTakeAll |= item.mUsedTakeAll;
            }
            final JSONObject parameters = new JSONObject();
            parameters.put("Count", total);
            parameters.put("Scheduled", scheduled);
            parameters.put("PRN", asDirected);
            parameters.put("Used Take all", usedTakeAll);
            parameters.put("Source", source);
            Analytics.getInstance().trackFeature("Adherence recorded", "AdherenceEvent", parameters);
        } catch (Exception e) {
            CareDroidBugReport.report("Failed to track adherence recorded analytics", e);
        }
    }
}
