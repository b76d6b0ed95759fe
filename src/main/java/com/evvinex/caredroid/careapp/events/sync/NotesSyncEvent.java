/*
 * Holds the state of a notes sync for one local id, built by four Otto-annotated static factories.
 * start gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not
 * syncing with no error, and failed gives 0 and not syncing with the error. Only mResult separates
 * a failed event from a finished one, and only mIsSyncing separates a failed event from a start.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class NotesSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * This is the only field that is not final.
     */
    public boolean mIsSyncing;

    public NotesSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static NotesSyncEvent failed(long localId, CareDroidException result) {
        // Progress is forced to 0 rather than kept at the last value reached.
        return new NotesSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static NotesSyncEvent finish(long localId) {
        return new NotesSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static NotesSyncEvent progress(long localId, int progress) {
        return new NotesSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static NotesSyncEvent start(long localId) {
        return new NotesSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields, for example NotesSyncEvent{mLocalId=2, mProgress=50,
        // mResult=null, mIsSyncing=true}.
        final StringBuilder sb = new StringBuilder();
        sb.append("NotesSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
