package com.evvinex.caredroid.careapp.ui.modules.medications;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable part of MedicationRootFragment.MedicationRootInternalAction (what the AutoValue parcel extension
 * would generate).
 */
final class AutoValue_MedicationRootFragment_MedicationRootInternalAction extends $AutoValue_MedicationRootFragment_MedicationRootInternalAction {

    public static final Parcelable.Creator<AutoValue_MedicationRootFragment_MedicationRootInternalAction> CREATOR = new Parcelable.Creator<AutoValue_MedicationRootFragment_MedicationRootInternalAction>() {
        @Override
        public AutoValue_MedicationRootFragment_MedicationRootInternalAction createFromParcel(Parcel in) {
            int type = in.readInt();
            String subTitle = in.readInt() == 0 ? in.readString() : null;
            return new AutoValue_MedicationRootFragment_MedicationRootInternalAction(type, subTitle, in.readString());
        }

        @Override
        public AutoValue_MedicationRootFragment_MedicationRootInternalAction[] newArray(int size) {
            return new AutoValue_MedicationRootFragment_MedicationRootInternalAction[size];
        }
    };

    AutoValue_MedicationRootFragment_MedicationRootInternalAction(int type, String subTitle, String toolbarTitle) {
        super(type, subTitle, toolbarTitle);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type());
        if (subTitle() == null) {
            dest.writeInt(1);
        } else {
            dest.writeInt(0);
            dest.writeString(subTitle());
        }
        dest.writeString(toolbarTitle());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
