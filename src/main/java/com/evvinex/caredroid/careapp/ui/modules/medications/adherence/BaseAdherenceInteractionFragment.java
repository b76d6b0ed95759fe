/*
 * Abstract base for adherence list screens: it turns list callbacks (checking scheduled or
 * as-directed doses, take-all, opening details) into stores or deletes of adherence data points
 * run through Content's edit operations. Each kind of operation uses its own loader id from
 * onCreate, and bus events carrying that id are routed to overridable completion hooks. Alongside
 * the writes it keeps sets of changed data point ids and a counter that the analytics getters read
 * until resetAnalyticsCounts clears them. Subclasses supply the list view and the displayed date;
 * onCreate must run before any store, and onViewCreated creates the adapter.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications.adherence;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.events.content.ContentOperationEvent;
import com.evvinex.caredroid.careapp.events.content.DeleteContentEvent;
import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.AdherenceEvent;
import com.evvinex.caredroid.careapp.model.Medication;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.ui.common.fragments.BaseFragment;
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.RunnableExt;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.squareup.otto.Subscribe;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.joda.time.DateTime;
import org.joda.time.LocalTime;

public abstract class BaseAdherenceInteractionFragment extends BaseFragment
        implements
            AdherenceAdapterListener,
            AdherenceEditDetailsDialogFragment.AdherenceEditListener {

    private static final String TAG = BaseAdherenceInteractionFragment.class.getCanonicalName();

    /**
     * Tag under which the edit dialog sits in the child fragment manager, so an open dialog can be
     * found and removed before a new one is shown.
     */
    private static final String TAG_EDIT_DIALOG = Authorities.createKeyConst(TAG, "editDialog");

    /**
     * Loader ids for the four kinds of write, built in onCreate; completion events are matched
     * against them to tell this fragment's operations from others.
     */
    private int mTakeAllOperationId;
    private int mAdherenceUpdaterId;
    private int mAdherenceCreaterId;
    private int mAdherenceDeleterId;
    protected AdherenceAdapter mAdherenceAdapter;
    /**
     * Starts as the fallback and setCallback never stores null, so calls on it need no null check.
     */
    protected ModuleCallback mModuleCallback = ModuleCallback.Fallback.INSTANCE;
    /**
     * Timestamps whose take-all was clicked; a timestamp is added even when no point there still
     * needed taking.
     */
    protected Set<String> mUsedTakeAllAt;
    private AdherenceEditDetailsDialogFragment mEditDialogFragment;
    // Indicate change to details of scheduled ADP
    private Set<String> mScheduledDatapointsMarked = new HashSet<String>();
    /**
     * A scheduled id is in at most one of the two sets, because adding it to one removes it from
     * the other.
     */
    private Set<String> mScheduledDatapointsUnmarked = new HashSet<String>();
    // Indicate back-end synced as-directed ADP
    protected Set<String> mSyncedAsDirectedMarked = new HashSet<String>();
    /**
     * As with the scheduled sets, an as-directed id is never left in both sets at once.
     */
    protected Set<String> mSyncedAsDirectedUnmarked = new HashSet<String>();
    // Count of only client-side created as-directed ADP
    protected int mNewAsDirectedMarked = 0;
    /**
     * Timestamp of the last as-directed point created, read when the create operation completes; a
     * second creation before then overwrites it.
     */
    private String mAsDirectedTimestamp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null parent casts to null and falls back to the default callback; a parent that is not
        // a ModuleCallback makes the cast throw.
        setCallback((ModuleCallback)getParentFragment());
        // Each id comes from a fresh random UUID, so the ids differ per operation kind and are set
        // before any store can be requested.
        mAdherenceUpdaterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceCreaterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mTakeAllOperationId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mAdherenceDeleterId = Authorities.createLoaderId(TAG, UUID.randomUUID().toString());
        mUsedTakeAllAt = new HashSet<String>();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter starts with an empty list and calls back into this fragment through the
        // listener set next.
        mAdherenceAdapter = new AdherenceAdapter(getContext(), new ArrayList<>());
        mAdherenceAdapter.setListener(this);
        getListView().setAdapter(mAdherenceAdapter);
    }

    @Override
    public void onDestroyView() {
        // Detaching the listener stops the adapter from calling into a fragment whose view is
        // gone.
        mAdherenceAdapter.setListener(null);
        super.onDestroyView();
    }

    public void setCallback(ModuleCallback callback) {
        this.mModuleCallback = (callback == null) ? ModuleCallback.Fallback.INSTANCE : callback;
    }

    @Override
    public void onAdherenceDetailsChanged(String timestamp, AdherenceDataPoint dataPoint, boolean isRemoved) {

    }

    /**
     * After this, every analytics getter returns zero and isAdherenceRecorded returns false until
     * the next change.
     */
    protected void resetAnalyticsCounts() {
        mScheduledDatapointsMarked.clear();
        mScheduledDatapointsUnmarked.clear();
        mSyncedAsDirectedMarked.clear();
        mSyncedAsDirectedUnmarked.clear();
        mNewAsDirectedMarked = 0;
    }

    // ===========================================================
    // Store, delete Adherence data
    // ===========================================================

    @Subscribe
    public void onContentDeleted(DeleteContentEvent event) {
        // Events arriving after the view is gone are ignored, so hooks never run without a view.
        if (!ensureView()) return;
        if (event.mLoaderId == mAdherenceDeleterId) {
            onAdherenceDeleteComplete();
        }
    }

    protected void onAdherenceDeleteComplete() {
    }

    @Subscribe
    public void onStoreDatapointsComplete(ContentOperationEvent event) {
        if (!ensureView()) return;
        // Events whose id matches none of the three store ids belong to other operations and are
        // ignored.
        final long eventId = event.mLoaderId;
        if (eventId == mTakeAllOperationId) {
            onAdherenceTakeAllComplete();
        } else if (eventId == mAdherenceUpdaterId) {
            onAdherenceUpdateComplete();
        } else if (eventId == mAdherenceCreaterId) {
            // Passes the timestamp saved when the point was created; the default handler
            // increments the new as-directed counter.
            onAsDirectedDatapointCreated(mAsDirectedTimestamp);
        }
    }

    protected void onAdherenceTakeAllComplete() {

    }

    protected void onAdherenceUpdateComplete() {

    }

    @Override
    public void onAsDirectedDatapointCreated(String timestamp) {
        // Counts as-directed points created on this client that are not yet in the synced sets;
        // onAsDirectedCheckedChanged decrements it when such a point is deleted.
        mNewAsDirectedMarked++;
    }

    // ===========================================================
    // Statistics...
    // ===========================================================

    @Override
    public void onScheduledCheckedChanged(AdherenceDataPoint dataPoint, Medication medication, boolean isChecked) {
        // Assign quantity/unit from selected medication, if adherence's quantity/unit is not set
        if (!TextUtils.isEmpty(medication.getDosageQuantity()) && TextUtils.isEmpty(dataPoint.mQuantity)) {
            // Only empty fields are filled, so a quantity or unit already on the data point is
            // kept.
            dataPoint.mQuantity = medication.getDosageQuantity();
        }
        if (!TextUtils.isEmpty(medication.getDosageUnit()) && TextUtils.isEmpty(dataPoint.mUnit)) {
            dataPoint.mUnit = medication.getDosageUnit();
        }

        // The change is tracked before the store is requested, so counts change even if the store
        // is skipped because the updater is busy.
        if (isChecked) {
            addScheduledDatapointsMarked(dataPoint);
        } else {
            addScheduledDatapointsUnmarked(dataPoint);
        }
        dataPoint.mStatus = isChecked ? "taken" : "unknown";
        updateDatapoint(dataPoint);
    }

    private void addScheduledDatapointsUnmarked(AdherenceDataPoint dataPoint) {
        // As-directed points never enter the scheduled sets. For example, checking and then
        // unchecking scheduled point X leaves X only in the unmarked set.
        if (!dataPoint.mAsDirected) {
            String dataPointId = dataPoint.getId();
            mScheduledDatapointsUnmarked.add(dataPointId);

            // If datapoint is unmarked again, remove from mark list
            mScheduledDatapointsMarked.remove(dataPointId);
        }
    }

    /**
     * Batch form used by take-all; each point goes through the single-point rules.
     */
    private void addScheduledDatapointsMarked(List<AdherenceDataPoint> dataPoints) {
        for (AdherenceDataPoint dp : dataPoints) {
            addScheduledDatapointsMarked(dp);
        }
    }

    private void addScheduledDatapointsMarked(AdherenceDataPoint dataPoint) {
        if (!dataPoint.mAsDirected) {
            String dataPointId = dataPoint.getId();
            mScheduledDatapointsMarked.add(dataPointId);

            // If datapoint is marked again, remove from unmark list
            mScheduledDatapointsUnmarked.remove(dataPointId);
        }
    }

    /**
     * No as-directed check here; the only caller passes existing, non-new as-directed points.
     */
    private void addAsDirectedDatapointsMarked(AdherenceDataPoint dataPoint) {
        String dataPointId = dataPoint.getId();
        mSyncedAsDirectedMarked.add(dataPointId);
        mSyncedAsDirectedUnmarked.remove(dataPointId);
    }

    private void addAsDirectedDatapointsUnmarked(AdherenceDataPoint dataPoint) {
        String dataPointId = dataPoint.getId();
        mSyncedAsDirectedUnmarked.add(dataPointId);
        mSyncedAsDirectedMarked.remove(dataPointId);
    }

    @Override
    public void onAsDirectedCheckedChanged(AdherenceDataPoint asDirectedADP,
                                           Medication medication, boolean isChecked) {
        // Three cases: no point and checked creates one; a new point is deleted whatever the check
        // state; an existing point gets its status updated. No point and unchecked does nothing.
        if (asDirectedADP == null && isChecked) {
            // Current wall-clock time in the date's zone is placed on the displayed day, so
            // checking at 14:03 while viewing another day records that day at 14:03 before
            // DateUtils rounds it.
            final LocalTime asDirectedTime = DateTime.now(getDate().getZone()).toLocalTime();
            final DateTime moment = getDate().withTime(asDirectedTime);
            mAsDirectedTimestamp = DateUtils.getRoundedTimestampFromMillis(moment.getMillis(), 5);
            asDirectedADP = AdherenceDataPoint.createAsNeededADP(medication, mAsDirectedTimestamp);
            asDirectedADP.mStatus = "taken";
            createDatapoint(asDirectedADP);
        } else if (asDirectedADP != null && asDirectedADP.isNew()) {
            // The guard keeps the counter from going negative, for example when the point was
            // created before the counts were reset.
            if (mNewAsDirectedMarked > 0) mNewAsDirectedMarked--;
            deleteDatapoint(asDirectedADP);
        } else if (asDirectedADP != null && !asDirectedADP.isNew()){
            asDirectedADP.mStatus = isChecked ? "taken" : "unknown";
            updateDatapoint(asDirectedADP);
            if (isChecked) {
                addAsDirectedDatapointsMarked(asDirectedADP);
            } else {
                addAsDirectedDatapointsUnmarked(asDirectedADP);
            }
        }
    }

    private void deleteDatapoint(AdherenceDataPoint dataPoint) {
        // While a delete with this id is still running, a new request is dropped, not queued.
        if (!Content.get().edit().isDeleting(mAdherenceDeleterId)) {
            DeleteBuilder builder = Content.get().getBaseDao(AdherenceDataPoint.class).deleteBuilder();
            try {
                // Matches the row by the local id column, so only that one data point row is
                // deleted.
                builder.where().eq("_id", dataPoint.getLocalId());
                Content.get().edit().delete(mAdherenceDeleterId, AdherenceDataPoint.class,
                        builder.prepare());
            } catch (SQLException e) {
                // On SQL failure nothing is deleted and no delete-complete event follows.
                e.printStackTrace();
            }
        }
    }

    /**
     * Update and create share the store path but use different ids, so completion reaches
     * different hooks.
     */
    private void updateDatapoint(AdherenceDataPoint dataPoint) {
        performStoreDatapoint(mAdherenceUpdaterId, dataPoint);
    }

    private void createDatapoint(AdherenceDataPoint dataPoint) {
        performStoreDatapoint(mAdherenceCreaterId, dataPoint);
    }

    /**
     * Statuses are set in memory first, then stored in one batch, then counted as marked, even if
     * the store was skipped as busy.
     */
    protected void takeAllDatapoints(List<AdherenceDataPoint> dataPointsToTakeAll) {
        for (AdherenceDataPoint dataPoint : dataPointsToTakeAll) {
            dataPoint.mStatus = "taken";
        }
        performStoreDatapoints(mTakeAllOperationId, dataPointsToTakeAll);
        addScheduledDatapointsMarked(dataPointsToTakeAll);
    }

    /**
     * Wraps the point so single and batch stores share one path.
     */
    private void performStoreDatapoint(long loaderId, AdherenceDataPoint dataPoint) {
        List<AdherenceDataPoint> dataPoints = new ArrayList<AdherenceDataPoint>();
        dataPoints.add(dataPoint);
        performStoreDatapoints(loaderId, dataPoints);
    }

    private void performStoreDatapoints(long loaderId, List<AdherenceDataPoint> dataPoints) {
        // A request arriving while an operation with the same id is still loading is not stored.
        if (!Content.get().edit().isLoading(loaderId)) {
            Content.get().edit().perform(loaderId, new StoreDatapointsTask(dataPoints));
        }
    }

    /**
     * Static, so it holds no reference to the fragment; it writes the given points through the
     * data layer.
     */
    private static class StoreDatapointsTask implements RunnableExt {

        private final List<AdherenceDataPoint> mDataPoints;

        private StoreDatapointsTask(List<AdherenceDataPoint> dataPoints) {
            mDataPoints = dataPoints;
        }

        @Override
        public void run() throws Exception {
            for (AdherenceDataPoint dataPoint : mDataPoints) {
                dataPoint.setIsEditing(true);
                // Perform adherence data point update
                Content.get().getSyncableDao(AdherenceDataPoint.class).createOrUpdate(dataPoint);
                // Status went back to its previous "unknown": clear the dirty state
                final DirtyFields dirtyFields = dataPoint.getDirtyFields();
                // For instance, a point whose previous status is unknown, checked and then
                // unchecked, ends with its dirty state cleared; the plain base DAO writes that
                // clean state.
                if (dataPoint.isUnknown()
                        && TextUtils.equals(dataPoint.mPreviousStatus, "unknown")
                        && dirtyFields != null
                        && dirtyFields.isDirty("status")) {
                    dataPoint.setIsDirty(false);
                    dataPoint.setDirtyFields(null);
                    Content.get().getBaseDao(AdherenceDataPoint.class).update(dataPoint);
                }
            }
            // One change notification follows the whole batch, not one per point.
            Content.get().getSyncableDao(AdherenceDataPoint.class, true).notifyContentChanges();
        }
    }

    /**
     * Called from onViewCreated, so the subclass must return the list view by then.
     */
    protected abstract ListView getListView();

    // ===========================================================
    // Edit Scheduled Adherence Details
    // ===========================================================

    @Override
    public void onScheduledInfoClicked(String timestamp, AdherenceDataPoint dataPoint, Medication medication) {
        // The child manager ties the dialog to this fragment's lifecycle; an old dialog with the
        // same tag is removed in the same transaction.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        // Find the modal to eventually remove it
        Fragment oldFragment = fragmentManager.findFragmentByTag(TAG_EDIT_DIALOG);
        if (oldFragment != null) ft.remove(oldFragment);
        // Add this transaction to the back stack to process back press event
        ft.addToBackStack(null);
        // The zone id lets the dialog read the timestamp in the same zone as getDate.
        mEditDialogFragment = AdherenceEditDetailsDialogFragment.newInstance(timestamp, dataPoint,
                medication, getDate().getZone().getID());
        mEditDialogFragment.setListener(this);
        // Show the dialog
        mEditDialogFragment.show(ft, TAG_EDIT_DIALOG);
    }

    // ===========================================================
    // "TAKEN" all scheduled doses
    // ===========================================================

    @Override
    public void onScheduledTakeAllClicked(String timestamp, Collection<AdherenceDataPoint> dataPoints) {
        // Points already taken are skipped: of three points with one taken, two are stored and
        // counted as marked.
        List<AdherenceDataPoint> dataPointsToTakeAll = new ArrayList<AdherenceDataPoint>();
        for (AdherenceDataPoint dataPoint : dataPoints) {
            if (!dataPoint.isTaken()) {
                dataPointsToTakeAll.add(dataPoint);
            }
        }
        mAdherenceAdapter.notifyDataSetChanged();
        mUsedTakeAllAt.add(timestamp);
        takeAllDatapoints(dataPointsToTakeAll);
    }

    @Override
    public void onShowHideTakenButtonClicked(String timestamp, boolean anyNotTaken) {

    }

    // ===========================================================
    // Analytics Getters
    // ===========================================================

    protected int getNumScheduledMarked() {
        return mScheduledDatapointsMarked.size();
    }

    protected int getNumScheduledUnmarked() {
        return mScheduledDatapointsUnmarked.size();
    }

    protected int getNumAsDirectedMarked() {
        // Marked as-directed adds client-created points to synced ones; unmarked counts only
        // synced ones, since unchecking a new point deletes it.
        return (mNewAsDirectedMarked + mSyncedAsDirectedMarked.size());
    }

    protected int getNumAsDirectedUnmarked() {
        return mSyncedAsDirectedUnmarked.size();
    }

    /**
     * Keys of the map are data point ids; changed ids with no entry are skipped. Example: changed
     * A and B at "08:00" and C at "20:00" give {"08:00": 2, "20:00": 1}.
     */
    protected Map<String, Integer> getNumScheduledChangedPerTimestamp(
            Map<String, AdherenceEvent> mDataPoints) {
        Map<String, Integer> mCounts = new HashMap<String, Integer>();
        Set<String> mChanged = new HashSet<String>();
        // Merge marked/unmarked indices into single set
        mChanged.addAll(mScheduledDatapointsMarked);
        mChanged.addAll(mScheduledDatapointsUnmarked);
        // Loop on data point changed, then count occurrences per timestamp
        for (String datapointId : mChanged) {
            AdherenceEvent event = mDataPoints.get(datapointId);
            if (event != null) {
                if (mCounts.containsKey(event.mTimestamp)) {
                    mCounts.put(event.mTimestamp, mCounts.get(event.mTimestamp) + 1);
                } else {
                    mCounts.put(event.mTimestamp, 1);
                }
            }
        }
        return mCounts;
    }

    /**
     * Unmarking counts as recorded too, so true means any tracked change since the last reset.
     */
    protected boolean isAdherenceRecorded() {
        return (getNumScheduledMarked() > 0) || (getNumAsDirectedMarked() > 0)
                || (getNumScheduledUnmarked() > 0) || (getNumAsDirectedUnmarked() > 0);
    }

    /**
     * The displayed day; its zone sets the as-directed time and the dialog's zone.
     */
    protected abstract DateTime getDate();
}
