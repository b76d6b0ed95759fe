/*
 * Reports one step of a calendar events sync for a local id. start and progress set mIsSyncing.
 * finish gives progress 100 and failed gives progress 0 with the error, and both leave mIsSyncing
 * false.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class CalendarEventsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    public boolean mIsSyncing;

    public CalendarEventsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static CalendarEventsSyncEvent failed(long localId, CareDroidException result) {
        // Progress drops back to 0 on failure, so a failed event and a start event differ only in
        // mResult and mIsSyncing.
        return new CalendarEventsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static CalendarEventsSyncEvent finish(long localId) {
        return new CalendarEventsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CalendarEventsSyncEvent progress(long localId, int progress) {
        return new CalendarEventsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CalendarEventsSyncEvent start(long localId) {
        return new CalendarEventsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        return "CalendarEventsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
