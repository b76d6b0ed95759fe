/*
 * Describes one step of an adherence sync for a local record. start and progress mark it as
 * syncing, while finish and failed clear the flag; finish sets progress 100, and failed sets
 * progress 0 and carries the error. isDone requires both a successful result and progress of
 * exactly 100.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class AdherenceSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;

    /**
     * Unlike the other fields this is not final, so a receiver can change it after the event is
     * built.
     */
    public boolean mIsSyncing;

    public AdherenceSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing, String syncKey) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static AdherenceSyncEvent failed(long localId, CareDroidException result, String syncKey) {
        return new AdherenceSyncEvent(localId, 0, result, false, syncKey);
    }

    @Produce
    public static AdherenceSyncEvent finish(long localId, String syncKey) {
        return new AdherenceSyncEvent(localId, 100, null, false, syncKey);
    }

    @Produce
    public static AdherenceSyncEvent progress(long localId, int progress, String syncKey) {
        return new AdherenceSyncEvent(localId, progress, null, true, syncKey);
    }

    @Produce
    public static AdherenceSyncEvent start(long localId, String syncKey) {
        return new AdherenceSyncEvent(localId, 0, null, true, syncKey);
    }

    /**
     * A failed event never passes, because its progress is 0, and a progress call that reports 100
     * passes the same check as finish.
     */
    public boolean isDone() {
        return CareDroidException.isSuccess(mResult) && (this.mProgress == 100);
    }

    @Override
    public String toString() {
        return "AdherenceEventsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
