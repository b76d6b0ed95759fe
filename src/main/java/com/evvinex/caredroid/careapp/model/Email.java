package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

/**
 * One labelled e-mail address of a contact ("home", "work"...), as the server lists it and as the contact
 * serializer sends it back with its server id.
 */
public class Email extends BaseModel implements Parcelable {

    public static final String ID = "id";
    public static final String LABEL = "label";
    public static final String ADDRESS = "address";

    @SerializedName(ID)
    public String mId;

    @SerializedName(LABEL)
    public String mLabel;

    @SerializedName(ADDRESS)
    public String mAddress;

    public Email() {
    }

    public static Email create(String label, String address, String id) {
        final Email result = new Email();
        result.mLabel = label;
        result.mAddress = address;
        result.mId = id;
        return result;
    }

    public String getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getAddress() {
        return mAddress;
    }

    @Override
    public String toString() {
        return "Email{mId=" + mId + ", mLabel=" + mLabel + ", mAddress=" + mAddress + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mLabel);
        dest.writeString(mAddress);
    }

    protected Email(Parcel in) {
        mId = in.readString();
        mLabel = in.readString();
        mAddress = in.readString();
    }

    public static final Creator<Email> CREATOR = new Creator<Email>() {
        @Override
        public Email createFromParcel(Parcel source) {
            return new Email(source);
        }

        @Override
        public Email[] newArray(int size) {
            return new Email[size];
        }
    };
}
