/*
 * Reports the steps of a geocode lookup keyed by a long token, and on success carries the
 * InfoSuggestion found. The four Otto-annotated factories cover start (0, syncing), progress (a
 * given value, syncing), finish (100, not syncing, with the suggestion) and failed (100, not
 * syncing, no suggestion). Success and failure share progress 100, so a reader separates them only
 * by whether mResult is null.
 */
package com.evvinex.caredroid.careapp.events.sync;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.squareup.otto.Produce;

public class GeocodeEvent {

    /**
     * The caller's token, which ties each event back to the request that started it.
     */
    public long mToken;
    public int mProgress;
    public boolean mIsSyncing;
    /**
     * This holds the suggestion object, not an error, and stays null on every state but finish.
     */
    public InfoSuggestion mResult;

    public GeocodeEvent(long token, int progress, CareDroidException result, boolean isSyncing, InfoSuggestion
            object) {
        mToken = token;
        mProgress = progress;
        mIsSyncing = isSyncing;
        mResult = object;
    }

    @Produce
    public static GeocodeEvent failed(long token, CareDroidException result) {
        return new GeocodeEvent(token, 100, result, false, null);
    }

    @Produce
    public static GeocodeEvent finish(long token, InfoSuggestion object) {
        return new GeocodeEvent(token, 100, null, false, object);
    }

    @Produce
    public static GeocodeEvent progress(long token, int progress) {
        return new GeocodeEvent(token, progress, null, true, null);
    }

    @Produce
    public static GeocodeEvent start(long token) {
        return new GeocodeEvent(token, 0, null, true, null);
    }

    @Override
    public String toString() {
        // The output lists the progress, the syncing flag and the token, but leaves out the
        // suggestion itself.
        final StringBuilder sb = new StringBuilder();
        sb.append("GeocodeEvent");
        sb.append("{");
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mIsSyncing=").append(mIsSyncing);
        sb.append(", mProgress=").append(mProgress);
        sb.append(", mToken=").append(mToken);
        sb.append('}');
        return sb.toString();
    }
}
