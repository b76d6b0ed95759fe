/*
 * Reports one step of a comments sync for a local id. start and progress mark it as syncing,
 * finish ends at 100 with a null result, and failed ends at 0 with the error. None of the
 * factories check their inputs.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class CommentsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * Not final, unlike the other fields.
     */
    public boolean mIsSyncing;

    public CommentsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static CommentsSyncEvent failed(long localId, CareDroidException result) {
        // Both finish and failed clear mIsSyncing, so receivers separate them by mResult or by
        // progress 100 versus 0.
        return new CommentsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static CommentsSyncEvent finish(long localId) {
        return new CommentsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static CommentsSyncEvent progress(long localId, int progress) {
        return new CommentsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static CommentsSyncEvent start(long localId) {
        return new CommentsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        return "JournalsSyncEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
