package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * <p>Event to indicate the todo sync process state</p>
 *
 */
public class TodosSyncEvent {
    public final long mLocalId;
    public final int mProgress;
    /**
     * Null except in events built by failed.
     */
    public final CareDroidException mResult;
    /**
     * Not final, unlike the other fields, so whoever holds the event can change it after it is
     * built.
     */
    public boolean mIsSyncing;

    @Produce
    public static TodosSyncEvent start(long localId) {
        return new TodosSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static TodosSyncEvent finish(long localId) {
        return new TodosSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static TodosSyncEvent failed(long localId, CareDroidException ex) {
        return new TodosSyncEvent(localId, 0, ex, false);
    }

    @Produce
    public static TodosSyncEvent progress(long localId, int progress) {
        // Keeps syncing true; the caller chooses the percentage, and nothing here limits it to
        // 0–100.
        return new TodosSyncEvent(localId, progress, null, true);
    }

    public TodosSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TodosSyncEvent{");
        sb.append("mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
