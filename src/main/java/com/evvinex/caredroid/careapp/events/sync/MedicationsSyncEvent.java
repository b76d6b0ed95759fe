/*
 * Reports a medications sync for one local id through three final fields, built by four
 * Otto-annotated static factories. start is 0, progress is a given value, finish is 100 and failed
 * is 0 with the error. isDone combines these fields into a single completion check. A failed event
 * reads 0, so it can never count as done.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class MedicationsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    /**
     * This is null on every state except failed.
     */
    public final CareDroidException mResult;

    public MedicationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
    }

    @Produce
    public static MedicationsSyncEvent failed(long localId, CareDroidException result) {
        // Using 0 here means isDone is false for any failure, whatever
        // CareDroidException.isSuccess says about the error.
        return new MedicationsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static MedicationsSyncEvent finish(long localId) {
        return new MedicationsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static MedicationsSyncEvent progress(long localId, int progress) {
        return new MedicationsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static MedicationsSyncEvent start(long localId) {
        return new MedicationsSyncEvent(localId, 0, null, true);
    }

    /**
     * Both conditions must hold: progress must be exactly 100 and isSuccess must accept mResult.
     * For example, progress(id, 99) is not done, and failed(id, e) is not done because it reads 0.
     */
    public boolean isDone() {
        return CareDroidException.isSuccess(mResult) && mProgress == 100;
    }

    @Override
    public String toString() {
        // The output lists the id, the progress and the result.
        final StringBuilder sb = new StringBuilder();
        sb.append("MedicationsSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append('}');
        return sb.toString();
    }
}
