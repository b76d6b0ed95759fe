/*
 * Holds the state of a services sync for one services group, named by its local id, together with
 * its progress, an optional error and a syncing flag. Every factory takes the local id. Start and
 * failure set progress 0 and finish sets 100, and only failed sets an error.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ServicesSyncEvent {

    /* Allow to associate the sync state with a specific services group */
    private final long mLocalId;
    private final int mProgress;
    private final CareDroidException mResult;
    private boolean mIsSyncing;

    /**
     * Package-private, so code in this package may build events with any combination of values.
     */
    ServicesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static ServicesSyncEvent start(long localId) {
        return new ServicesSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static ServicesSyncEvent finish(long localId) {
        return new ServicesSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static ServicesSyncEvent progress(long localId, int progress) {
        // Progress is stored as given, with no check against the 0 to 100 span that the other
        // factories use.
        return new ServicesSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static ServicesSyncEvent failed(long localId, CareDroidException result) {
        return new ServicesSyncEvent(localId, 0, result, false);
    }

    public int getProgress() {
        return mProgress;
    }

    public CareDroidException getResult() {
        return mResult;
    }

    @Override
    public String toString() {
        return "ServicesSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                '}';
    }
}
