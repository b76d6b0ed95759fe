/*
 * Reports a place details lookup keyed by a long token, and on success carries the
 * PlacesDetailResult. The four Otto-annotated factories give start (0, syncing), progress (a given
 * value, syncing), finish (100, not syncing, with the detail) and failed (100, not syncing, no
 * detail). Success and failure both end at 100 with syncing false, so a reader separates them only
 * by whether mResult is null.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.google.PlacesDetailResult;
import com.squareup.otto.Produce;

public class PlaceDetailsEvent {

    /**
     * The caller's token, which matches each event to the lookup that started it.
     */
    public long mToken;
    public int mProgress;
    public boolean mIsSyncing;
    /**
     * This holds the place detail payload, not an error, and it is set only by finish.
     */
    public PlacesDetailResult mResult;

    public PlaceDetailsEvent(long token, int progress, CareDroidException result, boolean isSyncing, PlacesDetailResult
            object) {
        mToken = token;
        mProgress = progress;
        mIsSyncing = isSyncing;
        mResult = object;
    }

    @Produce
    public static PlaceDetailsEvent failed(long token, CareDroidException result) {
        // Unlike the sync events, failure here reports 100, so progress reaching 100 alone does
        // not mean the lookup succeeded.
        return new PlaceDetailsEvent(token, 100, result, false, null);
    }

    @Produce
    public static PlaceDetailsEvent finish(long token, PlacesDetailResult object) {
        return new PlaceDetailsEvent(token, 100, null, false, object);
    }

    @Produce
    public static PlaceDetailsEvent progress(long token, int progress) {
        return new PlaceDetailsEvent(token, progress, null, true, null);
    }

    @Produce
    public static PlaceDetailsEvent start(long token) {
        return new PlaceDetailsEvent(token, 0, null, true, null);
    }

    @Override
    public String toString() {
        // The output shows the progress, the syncing flag and the token, and leaves out the detail
        // payload.
        final StringBuilder sb = new StringBuilder();
        sb.append("PlaceDetailsEvent");
        sb.append("{");
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mToken=").append(mToken);
        sb.append('}');
        return sb.toString();
    }
}
