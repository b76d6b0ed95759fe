/*
 * Sign-up credentials that extend the sign-in credentials with a device label, attribution ids, a
 * tracking code and two Person objects, one for the user and one for the beloved. serialize nests
 * the whole object under "caregiver_signup" and moves the tracking code out to a sibling top-level
 * key. Parceling writes the parent's fields first and then this class's tracking id and two
 * Persons, and the Parcel constructor reads them back in the same order.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

public class SessionCreationCredentials extends SessionCredentials implements Parcelable,
                                                                              SessionCredentials.NewUserCredentials {
    public static final String APPSFLYER_APPLICATION_ID = "appsflyer_application_id";

    public static final String APPSFLYER_DEVICE_ID = "appsflyer_device_id";

    public static final String DEVICE = "device";
    @SerializedName(APPSFLYER_APPLICATION_ID)
    public String mApplicationId;
    @SerializedName(APPSFLYER_DEVICE_ID)
    public String mAppsFlyerId;
    /**
     * Final and set to "Android", so Gson always writes "device":"Android", and getDevice returns
     * the same literal.
     */
    @SerializedName(DEVICE)
    public final String mDevice = "Android";
    /**
     * TRACKING_CODE resolves to this class's own constant, so the JSON key is "tracking_code".
     */
    @SerializedName(TRACKING_CODE)
    public String mTrackingId;
    public Person mUser;
    public Person mBeloved;
    public static final String SIGN_UP_ROOT = "caregiver_signup";
    public static final String SIGN_UP_COMMUNITY_ROOT = "user_signup";

    public static final String TRACKING_CODE = "tracking_code";

    public static final Creator<SessionCreationCredentials> CREATOR = new Creator<SessionCreationCredentials>() {
        @Override
        public SessionCreationCredentials createFromParcel(Parcel source) {
            return new SessionCreationCredentials(source);
        }

        @Override
        public SessionCreationCredentials[] newArray(int size) {
            return new SessionCreationCredentials[size];
        }
    };

    public static SessionCreationCredentials create() {
        return new SessionCreationCredentials();
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getAppsFlyerId() {
        return mAppsFlyerId;
    }

    public Person getBeloved() {
        return mBeloved;
    }

    public String getDevice() {
        return "Android";
    }

    public String getTrackingId() {
        return mTrackingId;
    }

    @Override
    public Person getUser() {
        return mUser;
    }

    @Override
    public String serialize() {
        // toJsonTree(Object) uses the runtime class, so the tree also holds the inherited
        // SessionCredentials fields.
        final JsonElement _element = GsonFactory.getCacheFactory().toJsonTree(this);
        final JsonObject _result = new JsonObject();
        // the tracking code is sent beside the sign-up root, not inside it
        _element.getAsJsonObject().remove(TRACKING_CODE);
        _result.add(SIGN_UP_ROOT, _element);
        // Result shape: {"caregiver_signup":{..., "device":"Android"}, "tracking_code":"abc"} for
        // a tracking id of "abc".
        _result.add(TRACKING_CODE, GsonFactory.getCacheFactory().toJsonTree(mTrackingId));
        return _result.toString();
    }

    public void setApplicationId(final String applicationId) {
        mApplicationId = applicationId;
    }

    public void setAppsFlyerId(final String appsFlyerId) {
        mAppsFlyerId = appsFlyerId;
    }

    public void setBeloved(final Person beloved) {
        mBeloved = beloved;
    }

    public void setTrackingId(final String trackingId) {
        mTrackingId = trackingId;
    }

    public void setUser(final Person user) {
        mUser = user;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parent's portion comes first, so the Parcel constructor must call super(source)
        // before reading the fields below.
        super.writeToParcel(dest, flags);
        dest.writeString(mTrackingId);
        // writeParcelable records the class name, or a null marker, so a null Person reads back as
        // null.
        dest.writeParcelable(mUser, flags);
        dest.writeParcelable(mBeloved, flags);
    }

    public SessionCreationCredentials() {
        super();
    }

    /**
     * super(source) consumes name, email, password and arguments before the fields added by this
     * class are read.
     */
    public SessionCreationCredentials(Parcel source) {
        super(source);
        mTrackingId = source.readString();
        mUser = source.readParcelable(Person.class.getClassLoader());
        mBeloved = source.readParcelable(Person.class.getClassLoader());
    }

}
