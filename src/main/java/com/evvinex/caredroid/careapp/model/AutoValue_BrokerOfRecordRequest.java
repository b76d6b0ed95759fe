/*
 * Makes the broker-of-record request Parcelable: writeToParcel writes its four properties to a
 * Parcel, and CREATOR rebuilds an equal instance from one. Both sides must keep the same field
 * order and types, or every later value is read from the wrong slot.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;

final class AutoValue_BrokerOfRecordRequest extends $AutoValue_BrokerOfRecordRequest {

    AutoValue_BrokerOfRecordRequest(
            String name,
            String phoneNumber,
            String postalCode,
            boolean tcpaConsented) {
        super(name, phoneNumber, postalCode, tcpaConsented);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name());
        dest.writeString(phoneNumber());
        dest.writeString(postalCode());
        // The flag travels as an int, 1 for true and 0 for false; createFromParcel treats only 1
        // as true, so any other value reads back as false.
        dest.writeInt(tcpaConsented() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AutoValue_BrokerOfRecordRequest> CREATOR
            = new Creator<AutoValue_BrokerOfRecordRequest>() {
        @Override
        public AutoValue_BrokerOfRecordRequest createFromParcel(Parcel in) {
            return new AutoValue_BrokerOfRecordRequest(
                    in.readString(),
                    in.readString(),
                    in.readString(),
                    in.readInt() == 1
            );
        }

        @Override
        public AutoValue_BrokerOfRecordRequest[] newArray(int size) {
            return new AutoValue_BrokerOfRecordRequest[size];
        }
    };
}
