/*
 * Reports a store operation for a loader id, with the id of the stored content and its
 * CareDroidException result. Unlike the delete and update events, both build overloads take the
 * result from the caller instead of choosing null. The four-argument overload also keeps a Bundle
 * of extra arguments.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class StoreContentEvent {

    public final long mLoaderId;
    public final long mContentId;
    public final CareDroidException mResult;
    /**
     * Null when the three-argument constructor or build overload is used.
     */
    public final Bundle mUserArgs;

    public StoreContentEvent(long loaderId, long contentId, CareDroidException result) {
        mLoaderId = loaderId;
        mContentId = contentId;
        mResult = result;
        mUserArgs = null;
    }

    public StoreContentEvent(long loaderId, long contentId, CareDroidException result, Bundle userArgs) {
        mLoaderId = loaderId;
        mContentId = contentId;
        mResult = result;
        mUserArgs = userArgs;
    }

    @Produce
    public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result) {
        return new StoreContentEvent(loaderId, contentId, result);
    }

    @Produce
    public static StoreContentEvent build(long loaderId, long contentId, CareDroidException result, Bundle errorArgs) {
        return new StoreContentEvent(loaderId, contentId, result, errorArgs);
    }

    /**
     * Leaves the verdict on mResult to CareDroidException; mContentId plays no part in it.
     */
    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }

    @Override
    public String toString() {
        return "StoreEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContentId=" + mContentId +
                ", mResult=" + mResult +
                '}';
    }
}
