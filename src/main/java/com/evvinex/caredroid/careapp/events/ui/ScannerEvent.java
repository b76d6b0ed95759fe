/*
 * Delivers one or more scanner results to subscribers. The nested ScannerResults list can be
 * passed in a Parcel because it writes its items as a typed list of ScannerResult. The constructor
 * copies the given items into its own ScannerResults, so later additions to or removals from the
 * caller's list do not reach the event. creditCard wraps a single card.io scan into such a list.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;
import com.squareup.otto.Produce;

import io.card.payment.CreditCard;

import java.util.ArrayList;

public class ScannerEvent {

    /**
     * An ArrayList that can also go into a Parcel. Its items must be ScannerResult so that
     * ScannerResult.CREATOR can rebuild them.
     */
    public static final class ScannerResults extends ArrayList<ScannerResult> implements Parcelable {

        public ScannerResults() {
        }

        public ScannerResults(Parcel in) {
            ScannerResults parcelableArray = new ScannerResults();
            in.readTypedList(this, ScannerResult.CREATOR);
            addAll(parcelableArray);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Each element is written with its own writeToParcel, in list order.
            dest.writeTypedList(this);
        }

        public static final Creator<ScannerResults> CREATOR = new Creator<ScannerResults>() {
            @Override
            public ScannerResults createFromParcel(Parcel in) {
                return new ScannerResults(in);
            }

            @Override
            public ScannerResults[] newArray(int size) {
                return new ScannerResults[size];
            }
        };
    }

    /**
     * Never null; stays empty when the constructor receives null.
     */
    public final ScannerResults mScannerResults = new ScannerResults();

    public ScannerEvent(ArrayList<ScannerResult> results) {
        if (results != null) {
            mScannerResults.addAll(results);
        }
    }

    /* EVENTS */

    @Produce
    public static ScannerEvent create(ArrayList<ScannerResult> results) {
        return new ScannerEvent(results);
    }

    @Produce
    public static ScannerEvent creditCard(CreditCard card) {
        ArrayList<ScannerResult> results = new ArrayList<>();
        ScannerResult.Builder builder = ScannerResult.builder(ScannerType.CREDIT_CARD_SCAN);
        builder.mScannerEventResult.mCreditCard = card;
        // A null card marks the session as cancelled. For example, creditCard(null) posts one
        // CREDIT_CARD_SCAN result with mCreditCard null and mSessionCancelled true.
        builder.mScannerEventResult.mSessionCancelled = card == null;
        results.add(builder.mScannerEventResult);
        // Goes through create, so the one-element list is copied into the event's own
        // ScannerResults.
        return ScannerEvent.create(results);
    }
}
