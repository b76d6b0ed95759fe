/*
 * Describes a sync of adherence events for one local id as snapshots made by four static
 * factories. start gives progress 0 while syncing, progress carries any caller value, finish gives
 * 100 with syncing off, and failed gives 0 with syncing off and the exception attached. A receiver
 * can tell the outcomes apart by getResult, which is null for everything except failure.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class AdherenceEventsSyncEvent {

    private final int progress;

    private final CareDroidException result;

    private final long localId;

    /**
     * Set only by the constructor: true for start and progress, false for finish and failed.
     */
    private boolean syncing;

    private AdherenceEventsSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static AdherenceEventsSyncEvent start(long localId) {
        return new AdherenceEventsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static AdherenceEventsSyncEvent finish(long localId) {
        return new AdherenceEventsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static AdherenceEventsSyncEvent progress(long localId, int progress) {
        // The progress value is not clamped, so values outside 0 to 100 pass through unchanged.
        return new AdherenceEventsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static AdherenceEventsSyncEvent failed(long localId, CareDroidException exception) {
        return new AdherenceEventsSyncEvent(localId, 0, exception, false);
    }

    // ================================================================================================================
    // GETTERS
    // ================================================================================================================

    public final long getLocalId() {
        // Lets a receiver match the event to the record being synced.
        return localId;
    }

    public final int getProgress() {
        return progress;
    }

    /**
     * Returns null unless the event came from failed.
     */
    public final CareDroidException getResult() {
        return result;
    }

    @Override
    public String toString() {
        return "AdherenceEventsSyncEvent{"
                + "mLocalId=" + localId
                + ", mProgress=" + progress
                + ", mResult=" + result
                + ", mIsSyncing=" + syncing
                + "}";
    }
}
