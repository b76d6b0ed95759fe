/*
 * Lets a click-position value made of two floats, x and y, cross process or activity boundaries
 * through an Android Parcel. writeToParcel writes x then y, and CREATOR reads two floats in that
 * same order to rebuild the value. The two sides must stay in the same order and count: swapping
 * one would silently exchange the coordinates, and adding a field on only one side would misalign
 * every later read.
 */
package com.evvinex.caredroid.careapp.ui.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ModalActivity_ModuleRequestEndClickData extends $AutoValue_ModalActivity_ModuleRequestEndClickData {

    AutoValue_ModalActivity_ModuleRequestEndClickData(float x, float y) {
        super(x, y);
    }

    public static final Parcelable.Creator<AutoValue_ModalActivity_ModuleRequestEndClickData> CREATOR
            = new Parcelable.Creator<AutoValue_ModalActivity_ModuleRequestEndClickData>() {
        @Override
        public AutoValue_ModalActivity_ModuleRequestEndClickData createFromParcel(Parcel in) {
            return new AutoValue_ModalActivity_ModuleRequestEndClickData(
                    in.readFloat(),
                    in.readFloat()
            );
        }

        @Override
        public AutoValue_ModalActivity_ModuleRequestEndClickData[] newArray(int size) {
            return new AutoValue_ModalActivity_ModuleRequestEndClickData[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(x());
        dest.writeFloat(y());
    }

    @Override
    public int describeContents() {
        // No file descriptors or other special objects are written, so the flags value is zero.
        return 0;
    }
}
