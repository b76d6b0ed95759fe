/*
 * Sign-in credentials holding email, password, an advertising id, a display name and a Bundle of
 * arguments. serialize wraps the Gson tree of the object under the root key "user". Parceling
 * carries name, email, password and the Bundle. SessionCreationCredentials and
 * SessionVoucherCredentials extend this class, and NewUserCredentials is the interface through
 * which those subclasses expose a Person.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SessionCredentials extends BaseModel implements Parcelable, BaseCredentials {

    /**
     * Root key wrapping the credentials, so the body looks like
     * {"user":{"email":...,"password":...}}.
     */
    public static final String SIGN_IN_ROOT = "user";

    public static final String NAME = "called_by";

    public static final String EMAIL = "email";

    public static final String PASSWORD = "password";

    public static final String APPSFLYER_ADVERTISING_ID = "appsflyer_advertising_id";

    public static final String TIMEZONE = "time_zone";

    public static final String REFERRAL = "referral";

    public static final String SOURCE = "source";

    public static final String MEDIUM = "medium";

    public static final String CAMPAIGN = "campaign";
    @SerializedName(APPSFLYER_ADVERTISING_ID)
    public String mAdvertisingId;

    public Bundle mArguments;

    public String mName;

    @SerializedName(EMAIL)
    public String mEmail;

    @SerializedName(PASSWORD)
    public String mPassword;

    public static final String COHORT = "cohort";

    /**
     * Rebuilds through SessionCredentials(Parcel), which reads the four values that writeToParcel
     * writes.
     */
    public static final Parcelable.Creator<SessionCredentials> CREATOR = new Parcelable.Creator<SessionCredentials>() {
        @Override
        public SessionCredentials createFromParcel(Parcel source) {
            return new SessionCredentials(source);
        }

        @Override
        public SessionCredentials[] newArray(int size) {
            return new SessionCredentials[size];
        }
    };
    /**
     * Lets callers ask any credentials object for the Person being created;
     * SessionVoucherCredentials answers null.
     */
    public interface NewUserCredentials {
        public Person getUser();
    }

    /**
     * Both email and password start null.
     */
    public static SessionCredentials create() {
        return new SessionCredentials(null, null);
    }

    public static SessionCredentials create(final String email, final String password) {
        return new SessionCredentials(email, password);
    }

    public String getAdvertisingId() {
        return mAdvertisingId;
    }

    public Bundle getArguments() {
        return mArguments;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getPassword() {
        return mPassword;
    }

    public String serialize() {
        // toJsonTree uses the runtime class, so a subclass that doesn't override serialize gets
        // its own fields wrapped under "user" as well.
        final JsonElement _element = GsonFactory.getCacheFactory().toJsonTree(this);
        final JsonObject _result = new JsonObject();
        _result.add(SIGN_IN_ROOT, _element);
        return _result.toString();
    }

    public void setAdvertisingId(final String advertisingId) {
        mAdvertisingId = advertisingId;
    }

    public void setArguments(final Bundle arguments) {
        this.mArguments = arguments;
    }

    public void setEmail(final String email) {
        mEmail = email;
    }

    public void setName(final String name) {
        mName = name;
    }

    public void setPassword(final String password) {
        mPassword = password;
    }

    @Override
    public String toString() {
        // Only the email goes into the debug text.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SessionCredentials [mEmail=") //
                .append(mEmail) //
                .append("]\n");
        return _stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mEmail);
        dest.writeString(mPassword);
        // writeBundle accepts null, and readBundle then returns null.
        dest.writeBundle(mArguments);
    }

    public SessionCredentials() {
    } //NOSONAR(1186) Model class

    public SessionCredentials(Parcel source) {
        mName = source.readString();
        mEmail = source.readString();
        mPassword = source.readString();
        mArguments = source.readBundle();
    }

    public SessionCredentials(String email, String password) {
        // The explicit super() is the same no-argument BaseModel constructor the compiler would
        // insert.
        super();
        mEmail = email;
        mPassword = password;
    }

}
