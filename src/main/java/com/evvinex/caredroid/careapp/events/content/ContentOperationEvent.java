/*
 * Carries the outcome of a content operation for a loader id: an optional CareDroidException and
 * caller arguments of any type. The build overloads forward to the matching constructors, and
 * isSuccess leaves the verdict to CareDroidException.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.squareup.otto.Produce;

public class ContentOperationEvent {

    public final long mLoaderId;
    public final CareDroidException mResult;
    /**
     * Typed as Object so that both constructors can fill it; a reader casts it back to use it as a
     * Bundle.
     */
    public final Object mUserArgs;

    /**
     * Java chooses this overload over the Object one whenever the argument's static type is
     * Bundle.
     */
    public ContentOperationEvent(long loaderId, CareDroidException result, Bundle userArgs) {
        mLoaderId = loaderId;
        mResult = result;
        mUserArgs = userArgs;
    }

    public ContentOperationEvent(long loaderId, CareDroidException result, Object userArgs) {
        mLoaderId = loaderId;
        mResult = result;
        mUserArgs = userArgs;
    }

    @Produce
    public static ContentOperationEvent build(long loaderId, CareDroidException result, Bundle userArgs) {
        return new ContentOperationEvent(loaderId, result, userArgs);
    }

    @Produce
    public static ContentOperationEvent build(long loaderId, CareDroidException result, Object userArgs) {
        return new ContentOperationEvent(loaderId, result, userArgs);
    }

    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }

    @Override
    public String toString() {
        return "ContentOperationEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mResult=" + mResult +
                ", mUserArgs=" + mUserArgs +
                '}';
    }
}
