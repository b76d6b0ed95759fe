/*
 * Describes an inbox conversations sync for one local id through three final fields, built by four
 * Otto-annotated static factories. A reader gets the state only from mProgress and mResult: start
 * is 0 and null, progress is the given value and null, finish is 100 and null, and failed is 0
 * with the error. Because start and failed both give 0, a non-null mResult is the only sign of
 * failure.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class InboxConversationsSyncEvent {

    public final long mLocalId;
    public final int mProgress;
    /**
     * This is null on every state except failed.
     */
    public final CareDroidException mResult;

    public InboxConversationsSyncEvent(long localId, int progress, CareDroidException result, boolean isSyncing) {
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
    }

    @Produce
    public static InboxConversationsSyncEvent failed(long localId, CareDroidException result) {
        // Progress is reset to 0 on failure instead of keeping the last value reached.
        return new InboxConversationsSyncEvent(localId, 0, result, false);
    }

    @Produce
    public static InboxConversationsSyncEvent finish(long localId) {
        return new InboxConversationsSyncEvent(localId, 100, null, false);
    }

    @Produce
    public static InboxConversationsSyncEvent progress(long localId, int progress) {
        return new InboxConversationsSyncEvent(localId, progress, null, true);
    }

    @Produce
    public static InboxConversationsSyncEvent start(long localId) {
        return new InboxConversationsSyncEvent(localId, 0, null, true);
    }

    @Override
    public String toString() {
        // The output holds the id, the progress and the result, for example
        // InboxConversationsSyncEvent{mLocalId=3, mProgress=100, mResult=null}.
        final StringBuilder sb = new StringBuilder();
        sb.append("InboxConversationsSyncEvent");
        sb.append("{mLocalId=").append(mLocalId);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mResult=").append(mResult);
        sb.append('}');
        return sb.toString();
    }
}
