package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for uploaded scan ids; used as the CREATOR of that class.
 */
final class MedicationScan$UploadedScanIds$1 implements Parcelable.Creator<MedicationScan$UploadedScanIds> {
    MedicationScan$UploadedScanIds$1() {
    }

    @Override
    public final MedicationScan$UploadedScanIds createFromParcel(Parcel parcel) {
        return new MedicationScan$UploadedScanIds(parcel);
    }

    @Override
    public final MedicationScan$UploadedScanIds[] newArray(int size) {
        return new MedicationScan$UploadedScanIds[size];
    }
}
