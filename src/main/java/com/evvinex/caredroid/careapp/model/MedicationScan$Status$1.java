package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for statuses; delegates to the package-private parcel constructor.
 */
final class MedicationScan$Status$1 implements Parcelable.Creator<MedicationScan$Status> {
    MedicationScan$Status$1() {
    }

    @Override
    public final MedicationScan$Status createFromParcel(Parcel parcel) {
        return new MedicationScan$Status(parcel);
    }

    @Override
    public final MedicationScan$Status[] newArray(int size) {
        return new MedicationScan$Status[size];
    }
}
