/*
 * A label and value pair with an optional id, read from the JSON keys "label", "value" and "id"
 * and passed between components as a Parcelable. Its fields are final and only the constructors
 * set them. The parcel holds id, label and value in that order, which differs from the
 * constructors' label, value, id argument order, so the two must not be confused when fields are
 * added.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class BaseDictionnary extends BaseModel implements Parcelable {

    /**
     * Android finds this static CREATOR by reflection when it unparcels a BaseDictionnary.
     */
    public static final Parcelable.Creator<BaseDictionnary> CREATOR = new Parcelable.Creator<BaseDictionnary>() {
        @Override
        public BaseDictionnary createFromParcel(final Parcel in) {

            return new BaseDictionnary(in);
        }

        @Override
        public BaseDictionnary[] newArray(final int size) {

            return new BaseDictionnary[size];
        }
    };

    public static final String LABEL = "label";
    public static final String ID = "id";
    public static final String VALUE = "value";
    @SerializedName(ID)
    public final String mId;
    @SerializedName(LABEL)
    public final String mLabel;
    @SerializedName(VALUE)
    public final String mValue;

    public BaseDictionnary(final Parcel in) {

        mId = in.readString();
        mLabel = in.readString();
        mValue = in.readString();
    }

    /**
     * Leaves the id null.
     */
    public BaseDictionnary(final String label, final String value) {
        this(label, value, null);
    }

    public BaseDictionnary(final String label, final String value, final String id) {

        mLabel = label;
        mValue = value;
        mId = id;
    }

    @Override
    public int describeContents() {

        return 0;
    }

    public String getId() {

        return mId;
    }

    public String getLabel() {

        return mLabel;
    }

    public String getValue() {

        return mValue;
    }

    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("BaseDictionnary [mId=");
        builder.append(mId);
        builder.append(", mLabel=");
        builder.append(mLabel);
        builder.append(", mValue=");
        builder.append(mValue);
        builder.append("]\n");

        return builder.toString();
    }

    /**
     * Same order as the Parcel constructor reads: id, label, value.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        parcel.writeString(mId);
        parcel.writeString(mLabel);
        parcel.writeString(mValue);
    }
}
