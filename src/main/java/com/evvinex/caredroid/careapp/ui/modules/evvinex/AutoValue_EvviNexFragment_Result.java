/*
 * Carries a selected person id and two action flags (select person, add person) as a Parcelable.
 * writeToParcel writes one long and two ints, and CREATOR reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.ui.modules.evvinex;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_EvviNexFragment_Result extends $AutoValue_EvviNexFragment_Result {

    public static final Parcelable.Creator<AutoValue_EvviNexFragment_Result> CREATOR = new Parcelable.Creator<AutoValue_EvviNexFragment_Result>() {
        @Override
        public AutoValue_EvviNexFragment_Result createFromParcel(Parcel in) {
            // The order is long, then the two flags, as written below; any flag int other than 1
            // reads back as false.
            return new AutoValue_EvviNexFragment_Result(in.readLong(),
                                                         in.readInt() == 1,
                                                         in.readInt() == 1);
        }

        @Override
        public AutoValue_EvviNexFragment_Result[] newArray(int size) {
            return new AutoValue_EvviNexFragment_Result[size];
        }
    };

    AutoValue_EvviNexFragment_Result(long selectedPersonId, boolean actionSelectedPerson, boolean actionAddPerson) {
        super(selectedPersonId, actionSelectedPerson, actionAddPerson);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(selectedPersonId());
        // Each flag is stored as 1 or 0 because the parcel has no matching boolean read in
        // createFromParcel.
        dest.writeInt(actionSelectedPerson() ? 1 : 0);
        dest.writeInt(actionAddPerson() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // Returns 0 because there are no file descriptors among the written fields.
        return 0;
    }

}
