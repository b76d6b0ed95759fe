/*
 * A Parcelable postal address with name and phone, filled through a Builder that sets fields on a
 * single shared instance. Its has* methods check which fields are present, its format methods
 * build a display string, and matchesAddress compares four of the fields without regard to case.
 * writeToParcel and the Parcel constructor move all eight fields in the same fixed order.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.ui.common.adapter.StateAdapter;
import com.evvinex.caredroid.careapp.utils.StringExt;

public class PharmacyFlowAddress implements Parcelable {

    public String mFirstName;
    public String mLastName;
    public String mPhone;

    public String mAddressLine1;
    public String mAddressLine2;
    public String mCity;
    public String mState;
    public String mZipcode;


    public PharmacyFlowAddress() {
        //Use builder
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The returned builder wraps this same object rather than a copy, so its setters change this
     * address at once.
     */
    public Builder buildUpon() {
        return new Builder(this);
    }

    public String formatAddress() {
        StringBuilder addressBuilder = new StringBuilder();
        addressBuilder.append(getAddressLine1()).append("\n");
        if (!TextUtils.isEmpty(getAddressLine2())) addressBuilder.append(getAddressLine2()).append("\n");
        addressBuilder.append(getCity()).append(", ").append(getState()).append(" ").append(getZipcode());
        return addressBuilder.toString();
    }

    /**
     * The name goes on a first line above the address, joined by a single space.
     */
    public String formatAddressWithName() {
        return getFirstName() + " " + getLastName() + "\n" + formatAddress();
    }

    public String getAddressLine1() {
        return mAddressLine1;
    }

    public String getAddressLine2() {
        return mAddressLine2;
    }

    public String getCity() {
        return mCity;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public String getPhone() {
        return mPhone;
    }

    public String getState() {
        return mState;
    }

    /**
     * Returns the state only when it is a key of StateAdapter.STATES and "" otherwise, so the
     * result can be used directly as a selection in that adapter.
     */
    public String getVerifiedState() {
        if (StateAdapter.STATES.containsKey(getState())) return getState();
        else return "";
    }

    public String getZipcode() {
        return mZipcode;
    }

    public boolean hasAddressLine1() {
        return !TextUtils.isEmpty(getAddressLine1());
    }

    public boolean hasAddressLine2() {
        return !TextUtils.isEmpty(getAddressLine2());
    }

    public boolean hasCity() {
        return !TextUtils.isEmpty(getCity());
    }

    public boolean hasFullAddress() {
        return StringExt.isAllPresent(getAddressLine1(), getCity(), getState(), getZipcode());
    }

    public boolean hasFullAddressAndName() {
        return StringExt.isAllPresent(getAddressLine1(), getCity(), getState(), getZipcode(), getFirstName(), getLastName());
    }

    public boolean hasName() {
        return StringExt.isAllPresent(mFirstName, mLastName);
    }

    public boolean hasPartialOrCompleteAddress() {
        return StringExt.isAnyPresent(getAddressLine1(), getAddressLine2(), getCity(), getState(), getZipcode());
    }

    public boolean hasPhone() {
        return !TextUtils.isEmpty(mPhone);
    }

    public boolean hasState() {
        return !TextUtils.isEmpty(getState());
    }

    public boolean hasZipCode() {
        return !TextUtils.isEmpty(getZipcode());
    }

    public boolean matchesAddress(String addressLine1, String city, String zipcode, String state) {
        return StringExt.equalsIgnoreCase(getAddressLine1(), addressLine1) &&
                StringExt.equalsIgnoreCase(getCity(), city) &&
                StringExt.equalsIgnoreCase(getZipcode(), zipcode) &&
                StringExt.equalsIgnoreCase(getState(), state);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The name and the phone are left out of the string.
     */
    @Override
    public String toString() {
        return "PharmacyFlowAddress{" +
                "mAddressLine1='" + getAddressLine1() + '\'' +
                ", mAddressLine2='" + getAddressLine2() + '\'' +
                ", mCity='" + getCity() + '\'' +
                ", mState='" + getState() + '\'' +
                ", mZipcode='" + getZipcode() + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The address fields, name and phone go into the parcel. Write order must match the read
        // order in PharmacyFlowAddress(Parcel).
        dest.writeString(getAddressLine1());
        dest.writeString(getAddressLine2());
        dest.writeString(getCity());
        dest.writeString(getState());
        dest.writeString(getZipcode());
        dest.writeString(getFirstName());
        dest.writeString(getLastName());
        dest.writeString(getPhone());
    }


    /**
     * Reads the eight fields in the order writeToParcel wrote them.
     */
    public PharmacyFlowAddress(Parcel in) {
        mAddressLine1 = in.readString();
        mAddressLine2 = in.readString();
        mCity = in.readString();
        mState = in.readString();
        mZipcode = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mPhone = in.readString();
    }


    public static final Creator<PharmacyFlowAddress> CREATOR = new Creator<PharmacyFlowAddress>() {
        public PharmacyFlowAddress createFromParcel(Parcel in) {
            return new PharmacyFlowAddress(in);
        }

        public PharmacyFlowAddress[] newArray(int size) {
            return new PharmacyFlowAddress[size];
        }
    };

    /**
     * Every setter writes straight into mAddress, and build() returns that same object, so setters
     * called after build() still change the address already handed out.
     */
    public static class Builder {

        public PharmacyFlowAddress mAddress;

        public Builder() {
            mAddress = new PharmacyFlowAddress();
        }

        public Builder(PharmacyFlowAddress address) {
            mAddress = address;
        }


        public Builder addressLine1(String addressLine1) {
            mAddress.mAddressLine1 = addressLine1;
            return this;
        }

        public Builder addressLine2(String addressLine2) {
            mAddress.mAddressLine2 = addressLine2;
            return this;
        }

        public PharmacyFlowAddress build() {
            return mAddress;
        }

        public Builder city(String city) {
            mAddress.mCity = city;
            return this;
        }

        public Builder firstName(String firstName) {
            mAddress.mFirstName = firstName;
            return this;
        }

        public Builder lastName(String lastName) {
            mAddress.mLastName = lastName;
            return this;
        }

        public Builder phone(String phone) {
            mAddress.mPhone = phone;
            return this;
        }

        public Builder state(String state) {
            mAddress.mState = state;
            return this;
        }

        public Builder zipcode(String zipcode) {
            mAddress.mZipcode = zipcode;
            return this;
        }
    }
}
