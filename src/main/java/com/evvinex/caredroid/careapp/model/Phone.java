package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * One labelled phone of a contact ("home", "work"...), as the server lists it and as the contact
 * serializer sends it back with its server id.
 */
public class Phone extends BaseModel implements Parcelable {

    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String NUMBER = "number";

    @SerializedName(ID)
    public String mId;

    @SerializedName(LABEL)
    public String mLabel;

    @SerializedName(NUMBER)
    public String mNumber;

    public Phone() {
    }

    public static Phone create(String label, String number, String id) {
        final Phone result = new Phone();
        result.mLabel = label;
        result.mNumber = number;
        result.mId = id;
        return result;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getNumber() {
        return mNumber;
    }

    @Override
    public String toString() {
        return "Phone{mId=" + mId + ", mLabel=" + mLabel + ", mNumber=" + mNumber + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mLabel);
        dest.writeString(mNumber);
    }

    protected Phone(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mNumber = in.readString();
    }

    public static final Creator<Phone> CREATOR = new Creator<Phone>() {
        @Override
        public Phone createFromParcel(Parcel source) {
            return new Phone(source);
        }

        @Override
        public Phone[] newArray(int size) {
            return new Phone[size];
        }
    };
}
