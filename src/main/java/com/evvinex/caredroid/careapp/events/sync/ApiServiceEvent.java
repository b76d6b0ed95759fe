/*
 * Wraps the state of one API call so listeners can follow it from start to result. Each factory
 * sets progress, the syncing flag and the payload together: start gives 0 and syncing, progress
 * passes the caller's value while syncing, finish gives 100 with the response, and both failed
 * overloads give 100 with an error and no response. The token, local id and SyncParameters given
 * to every factory travel unchanged with each step.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.squareup.otto.Produce;

/**
 * Event describing the state of an API call.
 * - progress 0, means API start
 * - progress between 0 and 100, means API progress
 * - progress 100, means API finished or failed
 * - If <code>mResult</code> is not null, the call failed
 *
 * @param <T> type of data
 */
public class ApiServiceEvent<T> {

    /**
     * Copied as given from each factory; the class itself never reads it.
     */
    public final long mToken;
    public final long mLocalId;
    public final int mProgress;
    public final CareDroidException mResult;
    public final boolean mIsSyncing;
    public final T mApiResponse;
    public final SyncParameters mSyncParameters;

    public ApiServiceEvent(long token, long localId, int progress, CareDroidException result, boolean isSyncing, T data, SyncParameters parameters) {
        mToken = token;
        mLocalId = localId;
        mProgress = progress;
        mResult = result;
        mIsSyncing = isSyncing;
        mApiResponse = data;
        mSyncParameters = parameters;
    }

    @Produce
    public static ApiServiceEvent failed(long token, long localId, CareDroidException result, SyncParameters parameters) {
        return new ApiServiceEvent<>(token, localId, 100, result, false, null, parameters);
    }

    @Produce
    public static ApiServiceEvent failed(long token, long localId, String error, SyncParameters parameters) {
        // Wraps the plain error message in a new CareDroidException, so receivers handle both
        // failed overloads in the same way.
        return new ApiServiceEvent<>(token, localId, 100, new CareDroidException(error), false, null, parameters);
    }

    @Produce
    public static <T> ApiServiceEvent finish(long token, long localId, T data, SyncParameters parameters) {
        return new ApiServiceEvent<T>(token, localId, 100, null, false, data, parameters);
    }

    @Produce
    public static ApiServiceEvent progress(long token, long localId, int progress, SyncParameters parameters) {
        // The progress value is passed through unchecked, so values outside 0 to 100 reach
        // receivers unchanged.
        return new ApiServiceEvent<>(token, localId, progress, null, true, null, parameters);
    }

    @Produce
    public static ApiServiceEvent start(long token, long localId, SyncParameters parameters) {
        return new ApiServiceEvent<>(token, localId, 0, null, true, null, parameters);
    }

    @Override
    public String toString() {
        return "ApiServiceEvent{" +
                "mLocalId=" + mLocalId +
                ", mProgress=" + mProgress +
                ", mResult=" + mResult +
                ", mIsSyncing=" + mIsSyncing +
                '}';
    }
}
