/*
 * Holds the state of an orders sync: a progress number, an optional error, a syncing flag and the
 * local id of the orders group it concerns. Static factories build each state, with progress 0 at
 * start or failure and 100 at finish or success. The factories that take no local id use 0.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class OrdersSyncEvent {

    /* Allow to associate the sync state with a specific orders group */
    private long mLocalId;
    private final int mProgress;
    private final CareDroidException mResult;
    private boolean mIsSyncing;

    /**
     * Delegates with local id 0.
     */
    private OrdersSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this(0, progress, result, isSyncing);
    }

    private OrdersSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static OrdersSyncEvent start() {
        return new OrdersSyncEvent(0, null, true);
    }

    @Produce
    public static OrdersSyncEvent finish() {
        return new OrdersSyncEvent(100, null, false);
    }

    @Produce
    public static OrdersSyncEvent progress(int progress) {
        return new OrdersSyncEvent(progress, null, true);
    }

    @Produce
    public static OrdersSyncEvent failed(CareDroidException result) {
        return new OrdersSyncEvent(0, result, false);
    }

    /**
     * Success for one group: local id set, progress 100, no error, not syncing.
     */
    @Produce
    public static OrdersSyncEvent succeeded(long localId) {
        return new OrdersSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static OrdersSyncEvent failed(long localId, CareDroidException result) {
        return new OrdersSyncEvent(localId, 0, result, false);
    }

    public int getProgress() {
        return mProgress;
    }

    public CareDroidException getError() {
        return mResult;
    }

    public long getLocalId() {
        return mLocalId;
    }

    @Override
    public String toString() {
        return "OrdersSyncEvent{" +
                "mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }

    /**
     * Success is judged by CareDroidException.isSuccess on the stored error, which start,
     * progress, finish and succeeded leave null.
     */
    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }
}
