/*
 * Reports the sync of one medication scan, identified by a local id, as snapshots from four static
 * factories. start and progress mark the sync as running, at 0 and at the given value. finish ends
 * it at 100, and failed ends it at 0 with the exception as the result. A null getResult therefore
 * means the event did not come from failed.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class MedicationScanSyncEvent {

    private final int progress;

    private final CareDroidException result;

    private final long localId;

    /**
     * Assigned only in the constructor: true for start and progress, false for finish and failed.
     */
    private boolean syncing;

    private MedicationScanSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static MedicationScanSyncEvent start(long localId) {
        return new MedicationScanSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static MedicationScanSyncEvent finish(long localId) {
        return new MedicationScanSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static MedicationScanSyncEvent progress(long localId, int progress) {
        // The value is kept as passed; nothing holds it to 0..100.
        return new MedicationScanSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static MedicationScanSyncEvent failed(long localId, CareDroidException exception) {
        return new MedicationScanSyncEvent(localId, 0, exception, false);
    }

    // ================================================================================================================
    // GETTERS
    // ================================================================================================================

    public final long getLocalId() {
        // Identifies which locally stored scan this event refers to.
        return localId;
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        // Null except for events created by failed.
        return result;
    }

    @Override
    public String toString() {
        return "MedicationScanSyncEvent{"
                + "mLocalId=" + localId
                + ", mProgress=" + progress
                + ", mResult=" + result
                + ", mIsSyncing=" + syncing
                + "}";
    }
}
