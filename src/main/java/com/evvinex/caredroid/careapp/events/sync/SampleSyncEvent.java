/*
 * Reports a sample sync for one local id, built by four Otto-annotated static factories. start
 * gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not syncing,
 * and failed gives 0, not syncing and the error. Finished and failed events both stop syncing and
 * differ only in whether mResult is null.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class SampleSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * Unlike the final fields above, this flag can be reassigned after the event is built.
     */
    public boolean mIsSyncing;

    public SampleSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static SampleSyncEvent failed(long localId, CareDroidException result) {
        // Progress drops to 0 on failure.
        return new SampleSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static SampleSyncEvent finish(long localId) {
        return new SampleSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static SampleSyncEvent progress(long localId, int progress) {
        // The syncing flag stays true here, so only finish or failed set it to false.
        return new SampleSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static SampleSyncEvent start(long localId) {
        return new SampleSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists the id, progress, result and syncing flag, in that order.
        final StringBuilder sb = new StringBuilder();
        sb.append("TrackingSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
