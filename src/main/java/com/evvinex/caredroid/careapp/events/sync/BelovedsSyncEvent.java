/*
 * Reports the steps of a sync that carries no local id. As in the other sync events, start and
 * progress keep it syncing and finish reports 100. It adds cancelled, which looks like failed
 * without an error, and entityGone, a failure that also raises mIsEntityGone.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class BelovedsSyncEvent {

    public final int mProgress;
    public final CareDroidException mResult;
    public boolean mIsSyncing;
    public boolean mIsEntityGone;

    /**
     * Leaves mIsEntityGone false; entityGone is the only factory that uses the four-argument form
     * to set it.
     */
    public BelovedsSyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
        mIsEntityGone = false;
    }

    public BelovedsSyncEvent(int progress, CareDroidException result, boolean isSyncing, boolean isEntityGone) {
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
        mIsEntityGone = isEntityGone;
    }

    @Produce
    public static BelovedsSyncEvent cancelled() {
        // Progress 0, a null result and not syncing: the same fields as a failed event without an
        // error, so receivers tell them apart by mResult.
        return new BelovedsSyncEvent(0, null, false);
    }

    @Produce
    public static BelovedsSyncEvent failed(CareDroidException result) {
        return new BelovedsSyncEvent(0, result, false);
    }

    @Produce
    public static BelovedsSyncEvent entityGone(CareDroidException result) {
        return new BelovedsSyncEvent(0, result, false, true);
    }

    @Produce
    public static BelovedsSyncEvent finish() {
        return new BelovedsSyncEvent(100, null, false);
    }

    @Produce
    public static BelovedsSyncEvent progress(int progress) {
        return new BelovedsSyncEvent(progress, null, true);
    }

    @Produce
    public static BelovedsSyncEvent start() {
        return new BelovedsSyncEvent(0, null, true);
    }

    @Override
    public String toString() {
        return "BelovedsSyncEvent{" +
                "mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                ", mIsEntityGone=" + mIsEntityGone +
                '}';
    }
}
