/*
 * Reports one step of a caregiver settings sync for a local id. The factories set progress, result
 * and syncing flag together: start is 0 and syncing, progress is the given value and syncing,
 * finish is 100 and idle, and failed is 0, idle and carries the error.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class CareGiverSettingsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;

    /**
     * Not final, so receivers can change it after the event is built, while the other fields are
     * fixed.
     */
    public boolean mIsSyncing;

    public CareGiverSettingsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static CareGiverSettingsSyncEvent failed(long localId, CareDroidException result) {
        return new CareGiverSettingsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static CareGiverSettingsSyncEvent finish(long localId) {
        return new CareGiverSettingsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CareGiverSettingsSyncEvent progress(long localId, int progress) {
        return new CareGiverSettingsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CareGiverSettingsSyncEvent start(long localId) {
        return new CareGiverSettingsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        return "CareGiverSettingsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
