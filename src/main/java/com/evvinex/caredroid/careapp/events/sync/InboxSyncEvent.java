/*
 * Holds the state of a general inbox sync for one local id, built by four Otto-annotated static
 * factories. The states follow a fixed pattern: start (0, syncing), progress (a given value,
 * syncing), finish (100, not syncing, null result) and failed (0, not syncing, with the error).
 * Since start and failed share progress 0, check mIsSyncing or mResult before reading mProgress as
 * completion.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * Unlike the final fields above, this flag can be reassigned after the event is built.
     */
    public boolean mIsSyncing;

    public InboxSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static InboxSyncEvent failed(long localId, CareDroidException result) {
        // The error goes into mResult, and progress is forced to 0 rather than showing how far the
        // sync got.
        return new InboxSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static InboxSyncEvent finish(long localId) {
        return new InboxSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InboxSyncEvent progress(long localId, int progress) {
        return new InboxSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static InboxSyncEvent start(long localId) {
        return new InboxSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields, for example InboxSyncEvent{mLocalId=1, mProgress=0,
        // mResult=null, mIsSyncing=true}.
        final StringBuilder sb = new StringBuilder();
        sb.append("InboxSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
