package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcel creator for messages; delegates to the package-private parcel constructor.
 */
final class MedicationScan$Message$1 implements Parcelable.Creator<MedicationScan$Message> {
    MedicationScan$Message$1() {
    }

    @Override
    public final MedicationScan$Message createFromParcel(Parcel parcel) {
        return new MedicationScan$Message(parcel);
    }

    @Override
    public final MedicationScan$Message[] newArray(int size) {
        return new MedicationScan$Message[size];
    }
}
