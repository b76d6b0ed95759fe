/*
 * Immutable snapshot of the overall sync state, posted on an Otto bus. Each static factory fixes
 * one combination of progress, result, syncing, entity-gone and cancel flags, so receivers can
 * branch on the flags without working out raw values. Progress is 0 at start and 100 at finish.
 * Failed, entity-gone and cancelled events all report 0 with syncing false, and only the cancel
 * path carries a non-default enforce state. isSuccess passes the stored result to
 * CareDroidException.isSuccess.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.service.sync.SyncAdapter;
import com.squareup.otto.Produce;

/**
 * <p>Event to indicate the full sync process state</p>
 *
 */
public class SyncEvent {
    /**
     * Percentage: 0 from start, failed, entityGone and cancelled, 100 from finish, and the
     * caller's value from progress.
     */
    public final int mProgress;
    /**
     * Null for start, finish, progress and cancelled; holds the exception passed to failed or
     * entityGone.
     */
    public final CareDroidException mResult;
    public final boolean mIsSyncing;
    public final boolean mIsEntityGone;
    public final boolean mCancelled;
    /**
     * ENFORCE_NO_STATE unless the event is built through cancelled or the six-argument
     * constructor.
     */
    public final SyncAdapter.EnforceState mEnforceState;

    @Produce
    public static SyncEvent start() {
        return new SyncEvent(0, null, true);
    }

    @Produce
    public static SyncEvent finish() {
        return new SyncEvent(100, null, false);
    }

    @Produce
    public static SyncEvent entityGone(CareDroidException ex) {
        // Unlike failed, this sets mIsEntityGone, so receivers can tell a removed entity apart
        // from other errors that carry the same exception type.
        return new SyncEvent(0, ex, false, true);
    }

    @Produce
    public static SyncEvent cancelled(SyncAdapter.EnforceState enforceState) {
        return new SyncEvent(0, null, false, false, true, enforceState);
    }

    @Produce
    public static SyncEvent failed(CareDroidException ex) {
        return new SyncEvent(0, ex, false);
    }

    @Produce
    public static SyncEvent progress(int progress) {
        return new SyncEvent(progress, null, true);
    }

    /**
     * Covers the common case: the entity-gone and cancel flags stay false and the enforce state is
     * ENFORCE_NO_STATE.
     */
    public SyncEvent(int progress, CareDroidException result, boolean isSyncing) {
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
        this.mIsEntityGone = false;
        this.mCancelled = false;
        this.mEnforceState = SyncAdapter.EnforceState.ENFORCE_NO_STATE;
    }

    /**
     * How a null result is judged is decided by CareDroidException.isSuccess, not here.
     */
    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }

    public SyncEvent(int progress, CareDroidException result, boolean isSyncing, boolean isEntityGone) {
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
        this.mIsEntityGone = isEntityGone;
        this.mCancelled = false;
        this.mEnforceState = SyncAdapter.EnforceState.ENFORCE_NO_STATE;
    }

    public SyncEvent(int progress, CareDroidException result, boolean isSyncing, boolean isEntityGone, boolean cancelled, SyncAdapter.EnforceState enforceState) {
        this.mProgress = progress;
        this.mResult = result;
        this.mIsSyncing = isSyncing;
        this.mIsEntityGone = isEntityGone;
        this.mCancelled = cancelled;
        this.mEnforceState = enforceState;
    }

    @Override
    public String toString() {
        // Prints progress, result and the three boolean flags; mEnforceState is not part of the
        // text.
        final StringBuilder sb = new StringBuilder("SyncEvent{");
        sb.append("mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append(", mCancelled=").append(mCancelled);
        sb.append(", mIsEntityGone=").append(mIsEntityGone);
        sb.append('}');
        return sb.toString();
    }
}
