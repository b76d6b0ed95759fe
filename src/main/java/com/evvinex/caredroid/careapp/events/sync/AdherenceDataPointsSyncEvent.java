/*
 * Reports the progress of syncing adherence data points for one local id, as snapshots built by
 * four static factories. A run goes from start (progress 0, syncing) through any number of
 * progress events to either finish (progress 100, not syncing) or failed (progress 0, not syncing,
 * carrying the exception). Only failed sets a result, so a null result means no error was
 * reported.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class AdherenceDataPointsSyncEvent {

    private final int progress;

    private final CareDroidException result;

    private final long localId;

    /**
     * True for start and progress events, and false once the sync has ended, whether it finished
     * or failed.
     */
    private boolean syncing;

    private AdherenceDataPointsSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static AdherenceDataPointsSyncEvent start(long localId) {
        return new AdherenceDataPointsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static AdherenceDataPointsSyncEvent finish(long localId) {
        return new AdherenceDataPointsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static AdherenceDataPointsSyncEvent progress(long localId, int progress) {
        // The progress value is stored as given, with no check that it lies between 0 and 100.
        return new AdherenceDataPointsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static AdherenceDataPointsSyncEvent failed(long localId, CareDroidException exception) {
        // Progress is reset to 0 here rather than kept at the last reported value.
        return new AdherenceDataPointsSyncEvent(localId, 0, exception, false);
    }

    // ================================================================================================================
    // GETTERS
    // ================================================================================================================
    
    public final int getProgress() {
        return progress;
    }

    /**
     * Non-null only for events built by failed.
     */
    public final CareDroidException getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "AdherenceDataPointsSyncEvent{"
                + "mLocalId=" + localId
                + ", mProgress=" + progress
                + ", mResult=" + result
                + ", mIsSyncing=" + syncing
                + "}";
    }
}
