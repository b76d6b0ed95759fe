/*
 * Pairs a license barcode's raw scanned string with its decoded CardData, mapped to JSON under
 * raw_data and decoded_data. Only the raw string travels through a parcel, so an instance rebuilt
 * from a parcel has mDecodedData null.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public class DriversLicenseBarcode extends BaseModel implements Parcelable {
    // -- Attributes
    public static final String RAW_DATA = "raw_data";

    public static final String DECODED_DATA = "decoded_data";

    @SerializedName(RAW_DATA)
    public String mRawData;

    @SerializedName(DECODED_DATA)
    public CardData mDecodedData;

    // -- Builder(s)
    public DriversLicenseBarcode() {
        super();
    }

    public static DriversLicenseBarcode create(String rawData, CardData deserialize) {
        DriversLicenseBarcode drivers = new DriversLicenseBarcode();
        drivers.mRawData = rawData;
        drivers.mDecodedData = deserialize;
        return drivers;
    }

    /**
     * Reads just the raw string and calls the no-argument base constructor, so nothing of the base
     * part comes from the parcel.
     */
    public DriversLicenseBarcode(Parcel parcel) {
        super();
        mRawData = parcel.readString();
    }

    // -- public

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes only mRawData, matching the single read in the Parcel constructor.
        dest.writeString(mRawData);
    }

    public static final Creator<DriversLicenseBarcode> CREATOR = new Creator<DriversLicenseBarcode>() {
        @Override
        public DriversLicenseBarcode createFromParcel(Parcel parcel) {
            return new DriversLicenseBarcode(parcel);
        }

        @Override
        public DriversLicenseBarcode[] newArray(int size) {
            return new DriversLicenseBarcode[size];
        }
    };
}
