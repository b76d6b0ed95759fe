/*
 * Carries the state of a contacts sync for one local id, built through four static factories
 * marked with Otto's Produce annotation. start gives 0 and syncing, progress gives a caller-chosen
 * value and syncing, finish gives 100 and not syncing, and failed gives 0, not syncing and the
 * error. A failed event and a start event both read 0, so readers tell them apart by mIsSyncing
 * and mResult, not by mProgress.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ContactsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final, so it can still change after the event is built.
     */
    public boolean mIsSyncing;

    public ContactsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static ContactsSyncEvent failed(long localId, CareDroidException result) {
        return new ContactsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static ContactsSyncEvent finish(long localId) {
        return new ContactsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static ContactsSyncEvent progress(long localId, int progress) {
        return new ContactsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static ContactsSyncEvent start(long localId) {
        return new ContactsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // Gives, for example, ContactsSyncEvent{mLocalId=7, mProgress=40, mResult=null,
        // mIsSyncing=true}.
        final StringBuilder sb = new StringBuilder();
        sb.append("ContactsSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
