/*
 * Credentials built from an account voucher rather than a password. Only the voucher goes into a
 * parcel. The Parcel constructor doesn't call the parent's Parcel constructor, so inherited fields
 * and the attribution ids come back null. getUser answers null because no Person is supplied.
 * serialize isn't overridden, so the parent's version wraps these fields under "user".
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;

public class SessionVoucherCredentials extends SessionCredentials implements BaseCredentials, Parcelable,
        SessionCredentials.NewUserCredentials {
    public static final String TOKEN = "token";

    public static final String ADVERTISING_ID = "appsflyer_advertising_id";

    public static final String APPLICATION_ID = "appsflyer_application_id";

    public static final String APPSFLYER_ID = "appsflyer_device_id";

    /**
     * Final, and assigned by both constructors.
     */
    public final String mAccountVoucher;

    public String mAdvertisingId;

    public String mApplicationId;

    public String mAppsFlyerId;

    public static final Parcelable.Creator<SessionVoucherCredentials> CREATOR = new Parcelable.Creator<SessionVoucherCredentials>() {
        @Override
        public SessionVoucherCredentials createFromParcel(Parcel source) {
            return new SessionVoucherCredentials(source);
        }

        @Override
        public SessionVoucherCredentials[] newArray(int size) {
            return new SessionVoucherCredentials[size];
        }
    };

    public static SessionVoucherCredentials create(String accountVoucher) {
        return new SessionVoucherCredentials(accountVoucher);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Always null, so NewUserCredentials callers get no Person from a voucher.
     */
    @Override
    public Person getUser() {
        return null;
    }

    public void setAdvertisingId(String advertisingId) {
        mAdvertisingId = advertisingId;
    }

    public void setApplicationId(final String applicationId) {
        mApplicationId = applicationId;
    }

    public void setAppsFlyerId(final String appsflyerId) {
        mAppsFlyerId = appsflyerId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAccountVoucher);
    }

    public SessionVoucherCredentials(String accountVoucher) {
        // The parent's no-argument constructor runs implicitly, leaving email and password null.
        this.mAccountVoucher = accountVoucher;
    }

    public SessionVoucherCredentials(Parcel source) {
        mAccountVoucher = source.readString();
    }

}
