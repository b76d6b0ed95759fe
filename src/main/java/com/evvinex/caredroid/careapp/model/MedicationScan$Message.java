/*
 * Holds three strings (persistent, temporary and an update timestamp) that are read from the JSON
 * keys in the SerializedName annotations and passed between Android components as a Parcelable.
 * The Parcel constructor must read the strings in the order writeToParcel writes them: temporary,
 * persistent, then updated_at. Otherwise the values land in the wrong fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class MedicationScan$Message extends BaseModel implements Parcelable {
    public static final Parcelable.Creator<MedicationScan$Message> CREATOR = new Parcelable.Creator<MedicationScan$Message>() {
        @Override
        public final MedicationScan$Message createFromParcel(Parcel parcel) {
            return new MedicationScan$Message(parcel);
        }

        @Override
        public final MedicationScan$Message[] newArray(int size) {
            return new MedicationScan$Message[size];
        }
    };
    /**
     * These constants repeat the JSON keys used on the fields below.
     */
    public static final String PERSISTENT = "persistent";
    public static final String TEMPORARY = "temporary";
    public static final String UPDATED_AT = "updated_at";
    @SerializedName("persistent")
    public String mPersistent;
    @SerializedName("temporary")
    public String mTemporary;
    @SerializedName("updated_at")
    public String mUpdatedAt;

    public MedicationScan$Message() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.mTemporary);
        parcel.writeString(this.mPersistent);
        parcel.writeString(this.mUpdatedAt);
    }

    /**
     * Reached through CREATOR when a Parcel is unpacked.
     */
    MedicationScan$Message(Parcel parcel) {
        this.mTemporary = parcel.readString();
        this.mPersistent = parcel.readString();
        this.mUpdatedAt = parcel.readString();
    }
}
