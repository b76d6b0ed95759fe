/*
 * Tracks an inbox messages sync for one local id, built by four Otto-annotated static factories.
 * start gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not
 * syncing, and failed gives 0, not syncing and the error. The events keep only the local id, so
 * readers that need more detail than that id must get it elsewhere.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxMessagesSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final, so it can be changed after the event is built.
     */
    public boolean mIsSyncing;

    public InboxMessagesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static InboxMessagesSyncEvent failed(long localId, long conversationId, CareDroidException result) {
        return new InboxMessagesSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static InboxMessagesSyncEvent finish(long localId) {
        return new InboxMessagesSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InboxMessagesSyncEvent progress(long localId, long conversationId, int progress) {
        return new InboxMessagesSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static InboxMessagesSyncEvent start(long localId) {
        return new InboxMessagesSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four stored fields in the order they are declared.
        final StringBuilder sb = new StringBuilder();
        sb.append("InboxMessagesSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
