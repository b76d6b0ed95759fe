/*
 * Reports one step of a card sync for a local id, with the same pattern as the other sync events.
 * start at 0 and progress with the caller's value are syncing; finish at 100 and failed at 0 with
 * an error are not.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class CardsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    public boolean mIsSyncing;

    public CardsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static CardsSyncEvent failed(long localId, CareDroidException result) {
        return new CardsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static CardsSyncEvent finish(long localId) {
        return new CardsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CardsSyncEvent progress(long localId, int progress) {
        // The progress value is not range-checked, and a call with 100 differs from finish only in
        // that mIsSyncing stays true.
        return new CardsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CardsSyncEvent start(long localId) {
        return new CardsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        return "InsuranceCardsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
