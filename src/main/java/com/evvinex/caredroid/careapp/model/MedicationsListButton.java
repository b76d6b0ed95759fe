/*
 * A Parcelable action button whose data is handled entirely by BaseActionButton. It adds only the
 * CREATOR that Android needs to rebuild it and a Parcel constructor that passes the parcel to the
 * superclass.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseActionButton;

public class MedicationsListButton extends BaseActionButton implements Parcelable {

    public MedicationsListButton(Parcel parcel) {
        super(parcel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<MedicationsListButton> CREATOR = new Parcelable.Creator<MedicationsListButton>() {

        @Override
        public MedicationsListButton createFromParcel(Parcel in) {
            return new MedicationsListButton(in);
        }

        @Override
        public MedicationsListButton[] newArray(int size) {
            return new MedicationsListButton[size];
        }
    };
}
