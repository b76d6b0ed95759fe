/*
 * Reports an invitations sync for one local id, built by four Otto-annotated static factories.
 * start gives 0 and syncing, progress gives a given value and syncing, finish gives 100 and not
 * syncing, and failed gives 0, not syncing and the error. A finished event has a null mResult and
 * a failed one does not, and that is the only field that separates them.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InvitationsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    /**
     * The only field that is not final.
     */
    public boolean mIsSyncing;

    public InvitationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
    }

    @Produce
    public static InvitationsSyncEvent failed(long localId, CareDroidException result) {
        // Progress is set to 0 instead of the last value reached.
        return new InvitationsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static InvitationsSyncEvent finish(long localId) {
        return new InvitationsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InvitationsSyncEvent progress(long localId, int progress) {
        // The constructor does not check the range, so any int passed in, even one above 100 or
        // below 0, is stored as it is.
        return new InvitationsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static InvitationsSyncEvent start(long localId) {
        return new InvitationsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output lists all four fields in the order they are declared.
        final StringBuilder sb = new StringBuilder();
        sb.append("InvitationsSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append('}');
        return sb.toString();
    }
}
