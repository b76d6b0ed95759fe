/*
 * Reports the end of a delete for a loader id. build records the plain outcome with a null result,
 * while failed attaches the CareDroidException that describes what went wrong.
 */
package com.evvinex.caredroid.careapp.events.content;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class DeleteContentEvent {

    public final long mLoaderId;
    public final CareDroidException mResult;

    public DeleteContentEvent(long loaderId, CareDroidException result) {
        mLoaderId = loaderId;
        mResult = result;
    }

    /**
     * Passes null as the result, so receivers tell this case apart from failed by mResult.
     */
    @Produce
    public static DeleteContentEvent build(long loaderId) {
        return new DeleteContentEvent(loaderId, null);
    }

    @Produce
    public static DeleteContentEvent failed(long loaderId, CareDroidException result) {
        return new DeleteContentEvent(loaderId, result);
    }

    @Override
    public String toString() {
        return "DeleteEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mResult=" + mResult +
                '}';
    }
}
