/*
 * Reports each step of a beloveds settings sync for one local id. start and progress set the
 * syncing flag, and finish and failed clear it. finish reports progress 100 with a null result,
 * while failed resets progress to 0 and carries the error, so progress alone does not tell a
 * failure from a fresh start.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class BelovedsSettingsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * Not final, unlike the other fields, so it can be changed after the event is built.
     */
    public boolean mIsSyncing;

    public BelovedsSettingsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static BelovedsSettingsSyncEvent failed(long localId, CareDroidException result) {
        return new BelovedsSettingsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static BelovedsSettingsSyncEvent finish(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static BelovedsSettingsSyncEvent progress(long localId, int progress) {
        return new BelovedsSettingsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static BelovedsSettingsSyncEvent start(long localId) {
        return new BelovedsSettingsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        return "BelovedsSettingsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
