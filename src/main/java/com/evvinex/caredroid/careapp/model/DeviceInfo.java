/*
 * Holds device registration details (platform, app id, vendor id, token and name), mapped by Gson
 * to snake_case JSON keys and passed between components as a Parcel. Nothing here persists or
 * validates the values, and any field may be null.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo implements Parcelable {

    @SerializedName("platform")
    public String      platform;

    @SerializedName("app_id")
    public String appId;

    @SerializedName("vendor_id")
    public String vendorId;

    @SerializedName("token")
    public String token;

    @SerializedName("name")
    public String name;

    public DeviceInfo() {
    }

    /**
     * Reads in the same order writeToParcel writes, which is alphabetical by field name rather
     * than declaration order. Both methods must change together.
     */
    public DeviceInfo(Parcel in) {
        appId = in.readString();
        name = in.readString();
        platform = in.readString();
        token = in.readString();
        vendorId = in.readString();
    }

    @Override
    public int describeContents() {
        return  0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(name);
        dest.writeString(platform);
        dest.writeString(token);
        dest.writeString(vendorId);
    }

    public static final Creator<DeviceInfo> CREATOR = new Creator<DeviceInfo>() {
        public DeviceInfo createFromParcel(Parcel in) {
            return new DeviceInfo(in);
        }

        public DeviceInfo[] newArray(int size) {
            return new DeviceInfo[size];
        }
    };

}
