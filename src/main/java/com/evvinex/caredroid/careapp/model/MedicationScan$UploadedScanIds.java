/*
 * Wraps the list of uploaded scan ids, kept under the uploaded_scan_ids JSON key, and passes it as
 * a Parcelable. get() creates the list lazily, so callers can add to it even when Gson or the
 * no-argument constructor left it null.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class MedicationScan$UploadedScanIds implements Parcelable {
    public static final Parcelable.Creator<MedicationScan$UploadedScanIds> CREATOR = new Parcelable.Creator<MedicationScan$UploadedScanIds>() {
        @Override
        public final MedicationScan$UploadedScanIds createFromParcel(Parcel parcel) {
            return new MedicationScan$UploadedScanIds(parcel);
        }

        @Override
        public final MedicationScan$UploadedScanIds[] newArray(int size) {
            return new MedicationScan$UploadedScanIds[size];
        }
    };
    @SerializedName("uploaded_scan_ids")
    private ArrayList<String> mIds;

    public ArrayList<String> get() {
        if (this.mIds == null) {
            this.mIds = new ArrayList<String>();
        }
        return this.mIds;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeList(this.mIds);
    }

    MedicationScan$UploadedScanIds(Parcel parcel) {
        // A null list written by writeList reads back as null, which get() later replaces; the
        // String elements resolve with the system class loader.
        this.mIds = parcel.readArrayList(ClassLoader.getSystemClassLoader());
    }

    public MedicationScan$UploadedScanIds() {
    }
}
