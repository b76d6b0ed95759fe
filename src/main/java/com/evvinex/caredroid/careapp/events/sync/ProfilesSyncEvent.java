/*
 * Reports a profiles sync keyed by mBelovedId, built by four Otto-annotated static factories.
 * start gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not
 * syncing with no error, and failed gives 0 and not syncing with the error. A reader waiting for
 * completion should check for syncing false and a null result, because a failure also ends
 * syncing.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ProfilesSyncEvent {

    /**
     * The id of the profile this sync is for, copied into each event so listeners can filter by
     * it.
     */
    public final long mBelovedId;
    public final int mProgress;
    public final CareDroidException mResult;
    public boolean mIsSyncing;

    public ProfilesSyncEvent(long belovedId, int progress, CareDroidException result, boolean isSyncing) {
        mBelovedId = belovedId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static ProfilesSyncEvent failed(long belovedId, CareDroidException result) {
        // Progress is set to 0 rather than kept at the last value reached.
        return new ProfilesSyncEvent(belovedId, 0, result, false);
    }

    @Produce
    public static ProfilesSyncEvent finish(long belovedId) {
        return new ProfilesSyncEvent(belovedId, 100, null, false);
    }

    @Produce
    public static ProfilesSyncEvent progress(long belovedId, int progress) {
        return new ProfilesSyncEvent(belovedId, progress, null, true);
    }

    @Produce
    public static ProfilesSyncEvent start(long belovedId) {
        return new ProfilesSyncEvent(belovedId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields, for example ProfilesSyncEvent{mBelovedId=9,
        // mProgress=0, mResult=null, mIsSyncing=true}.
        final StringBuilder sb = new StringBuilder();
        sb.append("ProfilesSyncEvent");
        sb.append("{mBelovedId=").append(mBelovedId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
