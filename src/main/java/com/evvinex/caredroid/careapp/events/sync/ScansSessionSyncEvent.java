/*
 * Reports a scans session sync for one local id, built by four Otto-annotated static factories.
 * start gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not
 * syncing with no error, and failed gives 0 and not syncing with the error. Readers need both
 * mIsSyncing and mResult to tell start, failure and finish apart, since progress 0 is shared by
 * two of them.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ScansSessionSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final.
     */
    public boolean mIsSyncing;

    public ScansSessionSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static ScansSessionSyncEvent failed(long localId, CareDroidException result) {
        // Progress is forced to 0 rather than kept at the last value reached.
        return new ScansSessionSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static ScansSessionSyncEvent finish(long localId) {
        return new ScansSessionSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static ScansSessionSyncEvent progress(long localId, int progress) {
        // The value is stored as given, with no clamp to the range 0 to 100.
        return new ScansSessionSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static ScansSessionSyncEvent start(long localId) {
        return new ScansSessionSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists the id, progress, result and syncing flag, in that order.
        final StringBuilder sb = new StringBuilder();
        sb.append("MedicationScanSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
