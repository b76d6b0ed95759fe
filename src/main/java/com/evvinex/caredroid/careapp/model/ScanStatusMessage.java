/*
 * Carries a scan status made of a temporary message, a persistent message and an update time,
 * keyed in JSON by the constants below and passed between components as a Parcelable. Only these
 * three strings go into the parcel. Nothing from BaseModel is written or read.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class ScanStatusMessage extends BaseModel implements Parcelable {

    public static final String PERSISTENT = "persistent";

    public static final String TEMPORARY = "temporary";

    public static final String UPDATED_AT = "updated_at";

    @SerializedName(value = TEMPORARY)
    public String mTemporary;

    @SerializedName(value = PERSISTENT)
    public String mPersistent;

    @SerializedName(value = UPDATED_AT)
    public String mUpdatedAt;

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // The Parcel constructor reads these three strings back in this exact order, so reordering
        // either side swaps the fields.
        parcel.writeString(mTemporary);
        parcel.writeString(mPersistent);
        parcel.writeString(mUpdatedAt);
    }

    ///////
    // Parcelable methods
    ///////

    public ScanStatusMessage() {
        super();
    }

    /**
     * The base part is built through its no-argument constructor, because the parcel holds none of
     * its state.
     */
    public ScanStatusMessage(final Parcel parcel) {
        mTemporary = parcel.readString();
        mPersistent = parcel.readString();
        mUpdatedAt = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ScanStatusMessage> CREATOR = new Parcelable.Creator<ScanStatusMessage>() {

        @Override
        public ScanStatusMessage createFromParcel(final Parcel parcel) {
            return new ScanStatusMessage(parcel);
        }

        @Override
        public ScanStatusMessage[] newArray(final int size) {
            return new ScanStatusMessage[size];
        }
    };
}
