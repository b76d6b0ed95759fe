/*
 * Delivers content restored for a loader id, or the error that prevented it. Each factory fills
 * either mContent (build) or mResult (failed), never both, and only the three-argument build
 * attaches caller arguments. isSuccess lets CareDroidException judge the result.
 */
package com.evvinex.caredroid.careapp.events.content;

import android.os.Bundle;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.squareup.otto.Produce;

public class RestoreContentEvent {

    public final long mLoaderId;
    public final BaseCachedModel mContent;
    public final CareDroidException mResult;
    /**
     * Stays null unless the four-argument constructor set it.
     */
    public final Bundle mUserArgs;

    /**
     * Leaves mUserArgs null; the two-argument build and failed both go through here.
     */
    public RestoreContentEvent(long loaderId, BaseCachedModel content, CareDroidException result) {
        mLoaderId = loaderId;
        mContent = content;
        mResult = result;
        mUserArgs = null;
    }

    public RestoreContentEvent(long loaderId, BaseCachedModel content, CareDroidException result, Bundle userArgs) {
        mLoaderId = loaderId;
        mContent = content;
        mResult = result;
        mUserArgs = userArgs;
    }

    @Produce
    public static RestoreContentEvent build(long loaderId, BaseCachedModel content) {
        return new RestoreContentEvent(loaderId, content, null);
    }

    @Produce
    public static RestoreContentEvent build(long loaderId, BaseCachedModel result, Bundle args) {
        return new RestoreContentEvent(loaderId, result, null, args);
    }

    @Produce
    public static RestoreContentEvent failed(long loaderId, CareDroidException result) {
        return new RestoreContentEvent(loaderId, null, result);
    }

    public boolean isSuccess() {
        return CareDroidException.isSuccess(mResult);
    }

    @Override
    public String toString() {
        return "RestoreEvent{" +
                "mLoaderId=" + mLoaderId +
                ", mContent=" + mContent +
                ", mResult=" + mResult +
                ", mUserArgs=" + mUserArgs +
                '}';
    }
}
