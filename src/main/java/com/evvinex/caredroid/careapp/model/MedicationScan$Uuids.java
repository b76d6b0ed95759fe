/*
 * Wraps a list of image uuid strings under the image_uuids JSON key for Gson and Parcel transfer.
 * get() creates the list on first call when it is still null.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicationScan$Uuids implements Parcelable {
    public static final Parcelable.Creator<MedicationScan$Uuids> CREATOR = new Parcelable.Creator<MedicationScan$Uuids>() {
        @Override
        public final MedicationScan$Uuids createFromParcel(Parcel parcel) {
            return new MedicationScan$Uuids(parcel);
        }

        @Override
        public final MedicationScan$Uuids[] newArray(int size) {
            return new MedicationScan$Uuids[size];
        }
    };
    @SerializedName("image_uuids")
    public ArrayList<String> mUuids;

    public MedicationScan$Uuids() {
    }

    public ArrayList<String> get() {
        if (this.mUuids == null) {
            this.mUuids = new ArrayList<String>();
        }
        return this.mUuids;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.mUuids);
    }

    MedicationScan$Uuids(Parcel parcel) {
        // A list written as null comes back null here, and get() then substitutes an empty one;
        // String elements load with the system class loader.
        this.mUuids = parcel.readArrayList(ClassLoader.getSystemClassLoader());
    }
}
