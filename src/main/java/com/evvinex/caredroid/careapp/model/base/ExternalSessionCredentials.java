/*
 * Carries sign-in credentials from an external identity source. These are the email, the source's
 * token, the source name, the device's default time zone id, a fixed device label, an optional
 * tracking code and a user Person. serialize builds the request body by dropping the user member
 * and nesting the remaining fields under a user key. Parceling writes the parent's state first and
 * then these fields, and the Parcel constructor reads them back in that order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.common.picker.GoogleContactResource;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

public class ExternalSessionCredentials extends SessionCredentials implements SessionCredentials.NewUserCredentials {

    public static final String  EXTERNAL_SOURCE_GOOGLE       = "google";

    public static final String EXTERNAL_SOURCE            = "external_source";
    public static final String EXTERNAL_AUTHENTICATION_TOKEN = "external_authentication_token";
    public static final String DEVICE                       = "device";
    public static final String USER_ROOT                    = "user";
    public static final String TRACKING_CODE                = "tracking_code";

    @SerializedName(EXTERNAL_AUTHENTICATION_TOKEN)
    public final String mIdToken;
    @SerializedName("time_zone")
    public final String mTimeZone;
    /**
     * Fixed by its initializer and not parceled, so an unparceled copy still reads Android.
     */
    @SerializedName(DEVICE)
    public final String mDevice        = "Android";
    @SerializedName(EXTERNAL_SOURCE)
    public final String mSource;
    @SerializedName(TRACKING_CODE)
    public String mTrackingId;

    /**
     * Has no SerializedName; serialize removes it from the JSON under the key mUser.
     */
    public Person mUser;

    public ExternalSessionCredentials(String email, String idToken, String source) {
        mEmail = email;
        mIdToken = idToken;
        mSource = source;
        // Captured at construction from the device default; for example, a device set to UTC gives
        // "UTC".
        mTimeZone = TimeZone.getDefault().getID();

        mUser = GoogleContactResource.createBelovedForCredentials();
    }

    @Override
    public Person getUser() {
        return mUser;
    }

    @Override
    public String serialize() {
        // Tree built from this object. getAsJsonObject returns that same tree, so removing mUser
        // below also changes what gets nested.
        JsonElement userElement = GsonFactory.getCacheFactory().toJsonTree(this);
        JsonObject copy = userElement.getAsJsonObject();
        JsonElement newUser = copy.remove("mUser");
        JsonObject jsonObject = new JsonObject();
        // Result shape: {"user": {...credential fields without mUser...}}.
        jsonObject.add(USER_ROOT, userElement);
        return jsonObject.toString();
    }
    /*
     * Accessors
     */
    public void setTrackingId(String mTrackingId) {
        this.mTrackingId = mTrackingId;
    }

    /*
     * Parcelable
     */

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parent state goes first, matching the Parcel constructor, which calls super(in) before
        // reading the rest.
        super.writeToParcel(dest, flags);
        dest.writeString(mEmail);
        dest.writeString(mIdToken);
        dest.writeString(mSource);
        dest.writeString(mTimeZone);
        dest.writeParcelable(mUser, flags);
        dest.writeString(mTrackingId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ExternalSessionCredentials> CREATOR = new Parcelable.Creator<ExternalSessionCredentials>() {
        @Override
        public ExternalSessionCredentials createFromParcel(Parcel source) {
            return new ExternalSessionCredentials(source);
        }

        @Override
        public ExternalSessionCredentials[] newArray(int size) {
            return new ExternalSessionCredentials[size];
        }
    };

    public ExternalSessionCredentials(Parcel in) {
        super(in);
        mEmail = in.readString();
        mIdToken = in.readString();
        mSource = in.readString();
        mTimeZone = in.readString();
        // readParcelable needs the Person class loader to locate Person's creator.
        mUser = (Person) in.readParcelable(Person.class.getClassLoader());
        mTrackingId = in.readString();
    }
}
