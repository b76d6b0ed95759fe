package com.evvinex.caredroid.careapp.model;

import android.os.Parcelable;

/**
 * Value base of AutoValue_BrokerOfRecordRequest: holds the four request fields that the subclass
 * writes to and reads from a Parcel.
 */
abstract class $AutoValue_BrokerOfRecordRequest implements Parcelable {

    private final String name;
    private final String phoneNumber;
    private final String postalCode;
    private final boolean tcpaConsented;

    $AutoValue_BrokerOfRecordRequest(String name, String phoneNumber, String postalCode, boolean tcpaConsented) {
        this.name = name;
        this.phoneNumber = phoneNumber;
        this.postalCode = postalCode;
        this.tcpaConsented = tcpaConsented;
    }

    public String name() {
        return name;
    }

    public String phoneNumber() {
        return phoneNumber;
    }

    public String postalCode() {
        return postalCode;
    }

    public boolean tcpaConsented() {
        return tcpaConsented;
    }
}
