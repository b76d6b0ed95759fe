/*
 * Holds the state of a journals sync for one local id, built by four Otto-annotated static
 * factories. The states are start (0, syncing), progress (a given value, syncing), finish (100,
 * not syncing, no error) and failed (0, not syncing, with the error). A reader waiting for
 * completion should check that mIsSyncing is false and mResult is null, because progress 0 alone
 * matches both start and failed.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class JournalsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This flag is not final, unlike the id, progress and result.
     */
    public boolean mIsSyncing;

    public JournalsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static JournalsSyncEvent failed(long localId, CareDroidException result) {
        // Progress is reset to 0 on failure.
        return new JournalsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static JournalsSyncEvent finish(long localId) {
        return new JournalsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static JournalsSyncEvent progress(long localId, int progress) {
        // mIsSyncing stays true, so even progress(id, 100) is not the same as finish(id).
        return new JournalsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static JournalsSyncEvent start(long localId) {
        return new JournalsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields, for example JournalsSyncEvent{mLocalId=5,
        // mProgress=100, mResult=null, mIsSyncing=false}.
        final StringBuilder sb = new StringBuilder();
        sb.append("JournalsSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
