/*
 * Makes the one-field medication launch parameters parcelable: the type is written as a single int
 * and read back to rebuild an instance through the superclass constructor.
 */
package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_MedicationRootFragment_Parameters extends $AutoValue_MedicationRootFragment_Parameters {

    public static final Parcelable.Creator<AutoValue_MedicationRootFragment_Parameters> CREATOR = new Parcelable.Creator<AutoValue_MedicationRootFragment_Parameters>() {
        @Override
        public AutoValue_MedicationRootFragment_Parameters createFromParcel(Parcel in) {
            // Reads exactly the one int that writeToParcel writes, so the fields read here and the
            // fields written there must stay in the same order.
            return new AutoValue_MedicationRootFragment_Parameters(in.readInt());
        }

        @Override
        public AutoValue_MedicationRootFragment_Parameters[] newArray(int size) {
            return new AutoValue_MedicationRootFragment_Parameters[size];
        }
    };

    AutoValue_MedicationRootFragment_Parameters(final int type) {
        super(type);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type());
    }

    @Override
    public int describeContents() {
        // Returns 0 because only a plain int is written and no file descriptors are involved.
        return 0;
    }
}
