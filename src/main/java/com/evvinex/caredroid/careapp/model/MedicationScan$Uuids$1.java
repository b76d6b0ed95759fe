package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for image uuid holders; used as the CREATOR of that class.
 */
final class MedicationScan$Uuids$1 implements Parcelable.Creator<MedicationScan$Uuids> {
    MedicationScan$Uuids$1() {
    }

    @Override
    public final MedicationScan$Uuids createFromParcel(Parcel parcel) {
        return new MedicationScan$Uuids(parcel);
    }

    @Override
    public final MedicationScan$Uuids[] newArray(int size) {
        return new MedicationScan$Uuids[size];
    }
}
