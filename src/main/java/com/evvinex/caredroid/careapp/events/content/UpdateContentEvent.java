/*
 * Reports an update for a loader id. build records the updated content id with a null result, and
 * failed records the error with the content id set to zero.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class UpdateContentEvent {

    public final long mLoaderId;
    public final long mContentId;
    public final CareDroidException mResult;

    public UpdateContentEvent(long loaderId, long contentId, CareDroidException result) {
        mLoaderId = loaderId;
        mContentId = contentId;
        mResult = result;
    }

    @Produce
    public static UpdateContentEvent build(long loaderId, long contentId) {
        return new UpdateContentEvent(loaderId, contentId, null);
    }

    @Produce
    public static UpdateContentEvent failed(long loaderId, CareDroidException result) {
        // No content id is passed on failure, so 0 is stored, and a zero mContentId here says
        // nothing about which content was involved.
        return new UpdateContentEvent(loaderId, 0, result);
    }

    @Override
    public String toString() {
        return "UpdateEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContentId=" + mContentId +
                ", mResult=" + mResult +
                '}';
    }
}
