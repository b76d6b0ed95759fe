/*
 * Reports a notifications sync that has no id, so each event describes the one sync as a whole.
 * The four Otto-annotated factories give start (0, syncing), progress (a given value, syncing),
 * finish (100, not syncing) and failed (0, not syncing, with the error). A null mResult together
 * with a false mIsSyncing means the sync finished without error.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class NotificationsSyncEvent {

    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final.
     */
    public boolean mIsSyncing;

    public NotificationsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static NotificationsSyncEvent failed(CareDroidException result) {
        // Progress is reset to 0 on failure.
        return new NotificationsSyncEvent(0, result, false);
    }

    @Produce
    public static NotificationsSyncEvent finish() {
        return new NotificationsSyncEvent(100, null, false);
    }

    @Produce
    public static NotificationsSyncEvent progress(int progress) {
        return new NotificationsSyncEvent(progress, null, true);
    }

    @Produce
    public static NotificationsSyncEvent start() {
        return new NotificationsSyncEvent(0, null, true);
    }

    @Override
    public String toString() {
        // The output holds progress, result and the syncing flag, for example
        // NotificationsSyncEvent{mProgress=100, mResult=null, mIsSyncing=false}.
        final StringBuilder sb = new StringBuilder();
        sb.append("NotificationsSyncEvent");
        sb.append("{mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
