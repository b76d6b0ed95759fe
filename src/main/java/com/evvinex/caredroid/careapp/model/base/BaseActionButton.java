/*
 * Abstract parcelable base for a labelled button that carries an action URL, read from the JSON
 * keys "label" and "action_url". The parcel holds mActionUrl then mLabel, and the constructor
 * reads them back in that same order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public abstract class BaseActionButton extends BaseModel implements Parcelable {

    public static final String LABEL = "label";
    public static final String ACTION_URL = "action_url";
    @SerializedName(LABEL)
    public String mLabel;
    @SerializedName(ACTION_URL)
    public String mActionUrl;

    public BaseActionButton(final Parcel in) {
        mActionUrl = in.readString();
        mLabel = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeString(mActionUrl);
        dest.writeString(mLabel);
    }
}
