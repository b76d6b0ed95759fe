/*
 * Reports an options sync that has no id, built by four Otto-annotated static factories. start
 * gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not syncing,
 * and failed gives 0, not syncing and the error. Since start and failed both read 0, check
 * mIsSyncing and mResult before reading mProgress.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class OptionsSyncEvent {

    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * Unlike progress and result, this flag can be reassigned after the event is built.
     */
    public boolean mIsSyncing;

    public OptionsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static OptionsSyncEvent failed(CareDroidException result) {
        // Progress drops to 0 on failure.
        return new OptionsSyncEvent(0, result, false);
    }

    @Produce
    public static OptionsSyncEvent finish() {
        return new OptionsSyncEvent(100, null, false);
    }

    @Produce
    public static OptionsSyncEvent progress(int progress) {
        return new OptionsSyncEvent(progress, null, true);
    }

    @Produce
    public static OptionsSyncEvent start() {
        return new OptionsSyncEvent(0, null, true);
    }

    @Override
    public String toString() {
        // The output lists progress, result and the syncing flag, in that order.
        final StringBuilder sb = new StringBuilder();
        sb.append("OptionsSyncEvent");
        sb.append("{mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
