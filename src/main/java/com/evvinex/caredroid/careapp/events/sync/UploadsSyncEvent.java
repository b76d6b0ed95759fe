/*
 * Per-upload state event keyed by the resource's local id, so a receiver can follow one upload
 * among several. start and progress mark syncing, finish reports 100 and stops, and failed stops
 * at 0 with the exception. Only mIsSyncing can be changed after construction.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

/**
 * <p>Event to indicate the resource upload process state</p>
 *
 */
public class UploadsSyncEvent {
    /**
     * Local id of the resource being uploaded; every factory requires it.
     */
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
    public static UploadsSyncEvent start(long localId) {
        return new UploadsSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static UploadsSyncEvent finish(long localId) {
        return new UploadsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static UploadsSyncEvent failed(long localId, CareDroidException ex) {
        return new UploadsSyncEvent(localId, 0, ex, false);
    }

    @Produce
    public static UploadsSyncEvent progress(long localId, int progress) {
        // Keeps syncing true; the caller chooses the percentage, and nothing here limits it to
        // 0–100.
        return new UploadsSyncEvent(localId, progress, null, true);
    }

    public UploadsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        this.mLocalId = localId;
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("UploadsSyncEvent{");
        sb.append("mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
