/*
 * Signals the sync state of medication reminders for one local id, with four static factories for
 * start, progress, finish and failure. Start and progress mark the sync as running, while finish
 * (progress 100) and failed (progress 0 with the exception) mark it as ended. Only failed sets the
 * result.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class MedicationRemindersSyncEvent {

    private final int progress;

    private final CareDroidException result;

    private final long localId;

    /**
     * True while the sync runs (start, progress) and false after finish or failed.
     */
    private boolean syncing;

    private MedicationRemindersSyncEvent(long localId, int progress, CareDroidException result, boolean syncing) {
        this.localId = localId;
        this.progress = progress;
        this.result = result;
        this.syncing = syncing;
    }

    @Produce
    public static MedicationRemindersSyncEvent start(long localId) {
        return new MedicationRemindersSyncEvent(localId, 0, null, true);
    }

    @Produce
    public static MedicationRemindersSyncEvent finish(long localId) {
        return new MedicationRemindersSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static MedicationRemindersSyncEvent progress(long localId, int progress) {
        // The caller's progress value is stored without a range check.
        return new MedicationRemindersSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static MedicationRemindersSyncEvent failed(long localId, CareDroidException exception) {
        // Progress drops to 0 on failure instead of keeping the last value.
        return new MedicationRemindersSyncEvent(localId, 0, exception, false);
    }

    @Override
    public String toString() {
        return "MedicationRemindersSyncEvent{"
                + "mLocalId=" + localId
                + ", mProgress=" + progress
                + ", mResult=" + result
                + ", mIsSyncing=" + syncing
                + "}";
    }
}
