/*
 * Reports the sync of medications reminders for one local id through four static factories that
 * fix the progress, result and syncing flag. start and progress describe a running sync, at 0 and
 * at the caller's value. finish closes it at 100, and failed closes it at 0 carrying the
 * exception. Only the failed path gives a non-null result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class MedicationsRemindersSyncEvent {

    private final int progress;

    private final CareDroidException result;

    private final long localId;

    /**
     * Never changed after construction: true for start and progress, false for finish and failed.
     */
    private boolean syncing;

    private MedicationsRemindersSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static MedicationsRemindersSyncEvent start(long localId) {
        return new MedicationsRemindersSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static MedicationsRemindersSyncEvent finish(long localId) {
        return new MedicationsRemindersSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static MedicationsRemindersSyncEvent progress(long localId, int progress) {
        // Any int is accepted as progress; no clamping to 0..100 happens.
        return new MedicationsRemindersSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static MedicationsRemindersSyncEvent failed(long localId, CareDroidException exception) {
        // Progress is reported as 0 on failure, not as the last value reached.
        return new MedicationsRemindersSyncEvent(localId, 0, exception, false);
    }

    // ================================================================================================================
    // GETTERS
    // ================================================================================================================

    public final long getLocalId() {
        // Lets a receiver match the event to the record being synced.
        return localId;
    }

    public final int getProgress() {
        return progress;
    }

    public final CareDroidException getResult() {
        // Non-null only when the event was built by failed.
        return result;
    }

    @Override
    public String toString() {
        return "MedicationsRemindersSyncEvent{"
                + "mLocalId=" + localId
                + ", mProgress=" + progress
                + ", mResult=" + result
                + ", mIsSyncing=" + syncing
                + "}";
    }
}
