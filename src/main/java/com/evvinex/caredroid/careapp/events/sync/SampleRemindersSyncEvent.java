/*
 * Reports a sample reminders sync for one local id, built by four Otto-annotated static factories.
 * The states are start (0, syncing), progress (a given value, syncing), finish (100, not syncing,
 * null result) and failed (0, not syncing, with the error). Progress 0 appears in both start and
 * failed, so mIsSyncing and mResult decide which state an event is in.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class SampleRemindersSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final.
     */
    public boolean mIsSyncing;

    public SampleRemindersSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static SampleRemindersSyncEvent failed(long localId, CareDroidException result) {
        // Progress is reset to 0, and the error goes into mResult.
        return new SampleRemindersSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static SampleRemindersSyncEvent finish(long localId) {
        return new SampleRemindersSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static SampleRemindersSyncEvent progress(long localId, int progress) {
        // Any int is stored without a range check, and the syncing flag stays true even at 100.
        return new SampleRemindersSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static SampleRemindersSyncEvent start(long localId) {
        return new SampleRemindersSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields in the order they are declared.
        final StringBuilder sb = new StringBuilder();
        sb.append("SampleRemindersSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
