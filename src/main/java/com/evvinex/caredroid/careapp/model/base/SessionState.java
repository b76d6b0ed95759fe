/*
 * Records the health of the stored session: whether it is invalid, whether a fatal failure was
 * flagged, the last HTTP error and the last version code. It is stored as JSON through serialize
 * and deserialize with the cache-factory Gson instance, and it can be passed in a Parcel as two
 * flag bytes followed by two ints.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public class SessionState extends BaseModel implements Parcelable {

    public static final Parcelable.Creator<SessionState> CREATOR = new Parcelable.Creator<SessionState>() {
        @Override
        public SessionState createFromParcel(Parcel source) {
            return new SessionState(source);
        }

        @Override
        public SessionState[] newArray(int size) {
            return new SessionState[size];
        }
    };

    public static SessionState create() {
        return new SessionState();
    }

    public static SessionState deserialize(String jsonSession) {
        // Primitives.wrap leaves SessionState.class unchanged, so the cast only checks the type;
        // Gson yields null for null or empty input.
        return Primitives.wrap(SessionState.class)
                .cast(GsonFactory.getCacheFactory().fromJson(jsonSession, (Type) SessionState.class));
    }

    /**
     * Because there is a no-argument constructor, Gson keeps these initial values for any key
     * missing from the stored JSON.
     */
    @SerializedName("is_invalid")
    public boolean mIsInvalid = false;
    /**
     * The JSON key "is_fatal_failure" differs from the field name, and stored data depends on the
     * key, not on the field name.
     */
    @SerializedName("is_fatal_failure")
    public boolean mDatabaseUpgradeFailed = false;
    /**
     * Starts at -1 until setLastHttpError is called; HTTP status codes are positive, so -1 can't
     * match one.
     */
    @SerializedName("last_http_error")
    public int mLastHttpError = -1;
    /**
     * Starts at 1 when nothing has been stored yet.
     */
    @SerializedName("last_version_code")
    public int mLastVersionCode = 1;

    public int getLastHttpError() {
        return mLastHttpError;
    }

    public int getLastVersionCode() {
        return mLastVersionCode;
    }

    public boolean isDatabaseUpgradeFailure() {
        return mDatabaseUpgradeFailed;
    }

    public boolean isInvalid() {
        return mIsInvalid;
    }

    public String serialize() {
        String jsonSession = GsonFactory.getCacheFactory().toJson(this, SessionState.class);
        return jsonSession;
    }

    public void setDatabaseUpgradeFailed(final boolean databaseUpgradeFailed) {
        mDatabaseUpgradeFailed = databaseUpgradeFailed;
    }

    public void setIsInvalid(final boolean isInvalid) {
        mIsInvalid = isInvalid;
    }

    public void setLastHttpError(final int lastHttpError) {
        mLastHttpError = lastHttpError;
    }

    public void setLastVersionCode(final int lastVersionCode) {
        mLastVersionCode = lastVersionCode;
    }

    @Override
    public String toString() {
        // The debug text leaves out mDatabaseUpgradeFailed.
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("SessionState [mIsInvalid=") //
                .append(mIsInvalid) //
                .append(", mLastHttpError=") //
                .append(mLastHttpError) //
                .append(", mLastVersionCode=") //
                .append(mLastVersionCode) //
                .append("]\n");
        return _stringBuilder.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (mIsInvalid ? 1 : 0));
        dest.writeByte((byte) (mDatabaseUpgradeFailed ? 1 : 0));
        dest.writeInt(mLastHttpError);
        dest.writeInt(mLastVersionCode);
    }

    public SessionState() {
    }

    /**
     * Constructor that expects incoming parcel to be read in the same order it was written in
     * {@link #writeToParcel(android.os.Parcel, int)}.
     */
    public SessionState(final Parcel in) {
        // Any nonzero byte reads as true.
        mIsInvalid = in.readByte() != 0;
        mDatabaseUpgradeFailed = in.readByte() != 0;
        mLastHttpError = in.readInt();
        mLastVersionCode = in.readInt();
    }

}
