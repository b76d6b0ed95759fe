/*
 * Holds one scan outcome: the scan type, an optional card.io CreditCard, card data, a label, scan
 * info ids and a session id, plus cancel and type-instead flags. Builder pre-fills type and label
 * on a new instance, and callers then fill the rest through its public field. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, so any change to one
 * must be mirrored in the other.
 */
package com.evvinex.caredroid.careapp.events.ui;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.ui.modules.scanner.ScannerType;

import io.card.payment.CreditCard;

import java.util.ArrayList;

public class ScannerResult implements Parcelable {

    public static class Builder {

        /**
         * The instance being built; callers set further fields directly on it, as
         * ScannerEvent.creditCard does.
         */
        public final ScannerResult mScannerEventResult = new ScannerResult();

        /**
         * facilityName is stored as mCardLabel.
         */
        public Builder(ScannerType scanType, String facilityName) {
            this.mScannerEventResult.mType = scanType;
            this.mScannerEventResult.mCardLabel = facilityName;
        }
    }

    public CreditCard mCreditCard;
    public ScannerType mType;
    public boolean mSessionCancelled;
    public boolean mTypeInstead;
    public CardData mCardData;
    public String mCardLabel;

    /**
     * Starts empty; the Parcel constructor replaces it with the list read from the parcel.
     */
    public ArrayList<String> mScanInfoIds = new ArrayList<>();

    public String mScanSessionId;

    public ScannerResult() {
    }

    /**
     * Same as builder(scanType, null), which leaves mCardLabel null.
     */
    public static Builder builder(ScannerType scanType) {
        return new Builder(scanType, null);
    }

    public static Builder builder(ScannerType scanType, String facilityName) {
        return new Builder(scanType, facilityName);
    }

    public ScannerResult(Parcel in) {
        mCardLabel = in.readString();
        mScanInfoIds = in.createStringArrayList();
        mScanSessionId = in.readString();
        mCreditCard = in.readParcelable(CreditCard.class.getClassLoader());
        // -1 stands for a null type; any other value is an enum ordinal. Reordering the
        // ScannerType constants therefore changes what a written parcel decodes to.
        int tmpType = in.readInt();
        mType = tmpType == -1 ? null : ScannerType.values()[tmpType];
        // Booleans are stored as single bytes: 1 for true, 0 for false.
        mSessionCancelled = in.readByte() != 0;
        mTypeInstead = in.readByte() != 0;
        mCardData = in.readParcelable(CardData.class.getClassLoader());

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mCardLabel);
        dest.writeStringList(mScanInfoIds);
        dest.writeString(mScanSessionId);
        // Written with the flags this method received; a null card is allowed and reads back as
        // null.
        dest.writeParcelable(mCreditCard, flags);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeByte((byte) (mSessionCancelled ? 1 : 0));
        dest.writeByte((byte) (mTypeInstead ? 1 : 0));
        dest.writeParcelable(mCardData, flags);
    }

    public static final Creator<ScannerResult> CREATOR = new Creator<ScannerResult>() {
        @Override
        public ScannerResult createFromParcel(Parcel in) {
            return new ScannerResult(in);
        }

        @Override
        public ScannerResult[] newArray(int size) {
            return new ScannerResult[size];
        }
    };
}
