/*
 * Holds the values of a signed-in session: auth token, email, person id, two notification
 * preferences, tracking code, external source and a new-user flag. The same fields travel two
 * ways. serialize and deserialize turn them into JSON and back through the Gson instance from
 * GsonFactory.getCacheFactory(), with key names taken from the string constants. writeToParcel and
 * the Parcel constructor move them across Android components in one fixed order that both sides
 * must share. The copy constructor backs create(Session).
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

public final class Session extends BaseModel implements Parcelable {

    public static final String AUTHENTICATION_TOKEN = "authentication_token";

    @Deprecated
    public static final String CHANGING_PASSWORD = "changing_password";
    public static final String EMAIL = "email";
    public static final String EXTERNAL_SOURCE = "external_source";
    public static final int MINIMUM_PASSWORD_LENGTH = 6;
    public static final String PERSON_ID = "person_id";
    public static final String RECEIVE_JOURNAL_COMMENT_NOTIFICATIONS = "receive_journal_comment_notifications";
    public static final String RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = "receive_journal_entry_notifications";
    public static final String TRACKING_CODE = "tracking_code";
    public static final String USER = "user";
    /**
     * Every field starts null, so a key missing from the JSON leaves the field null.
     */
    @SerializedName(AUTHENTICATION_TOKEN)
    public String mAuthToken = null;
    @SerializedName(EMAIL)
    public String mEmail = null;
    @SerializedName(PERSON_ID)
    public String mPersonId = null;
    /**
     * Boolean wrappers rather than boolean give three states: null for not set, true and false.
     */
    @SerializedName(RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    public Boolean mReceiveJournalEntryNotifications = null;
    @SerializedName(RECEIVE_JOURNAL_COMMENT_NOTIFICATIONS)
    public Boolean mReceiveJournalCommentNotifications = null;
    @SerializedName(TRACKING_CODE)
    public String mTrackingCode = null;
    @SerializedName(EXTERNAL_SOURCE)
    public String mExternalSource = null;
    public boolean mNewUser = false;
    @Deprecated
    public Boolean mChangingPassword;

    /**
     * Android uses this creator to rebuild a Session from a parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<Session> CREATOR = new Parcelable.Creator<Session>() {
        @Override
        public Session createFromParcel(Parcel source) {
            return new Session(source);
        }

        @Override
        public Session[] newArray(int size) {
            return new Session[size];
        }
    };

    public static Session create() {
        return new Session();
    }

    /**
     * Primitives.wrap returns Session.class unchanged because Session isn't a primitive, so the
     * cast is only a type check; Gson returns null for a null or empty string, and casting null
     * passes.
     */
    public static Session deserialize(String jsonSession) {
        return Primitives.wrap(Session.class)
                .cast(GsonFactory.getCacheFactory().fromJson(jsonSession, (Type) Session.class));
    }

    /**
     * Strings and Booleans are immutable, so the field-by-field copy leaves the new session
     * independent of the source.
     */
    public static Session create(Session session) {
        return new Session(session);
    }

    public String getAuthToken() {
        return mAuthToken;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getExternalSource() {
        return mExternalSource;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public Boolean getReceiveJournalCommentNotifications() {
        return mReceiveJournalCommentNotifications;
    }

    public Boolean getReceiveJournalEntryNotifications() {
        return mReceiveJournalEntryNotifications;
    }

    public String getTrackingCode() {
        return mTrackingCode;
    }

    public boolean isNewUser() {
        return mNewUser;
    }

    /**
     * Uses the same Gson instance as deserialize, so the output can be read back by it.
     */
    public String serialize() {
        String jsonSession = GsonFactory.getCacheFactory().toJson(this, Session.class);
        return jsonSession;
    }

    public void setAuthToken(final String authToken) {
        mAuthToken = authToken;
    }

    public void setEmail(final String email) {
        mEmail = email;
    }

    public void setExternalSource(final String externalSource) {
        mExternalSource = externalSource;
    }

    public void setNewUser(final boolean newUser) {
        mNewUser = newUser;
    }

    public void setPersonId(final String personId) {
        mPersonId = personId;
    }

    public void setReceiveJournalCommentNotifications(final Boolean receiveJournalCommentNotifications) {
        mReceiveJournalCommentNotifications = receiveJournalCommentNotifications;
    }

    public void setReceiveJournalEntryNotifications(final Boolean receiveJournalEntryNotifications) {
        mReceiveJournalEntryNotifications = receiveJournalEntryNotifications;
    }

    public void setTrackingCode(final String trackingCode) {
        mTrackingCode = trackingCode;
    }

    /**
     * The debug text ends with a newline and leaves out mNewUser.
     */
    @Override
    public String toString() {
        final StringBuilder _stringBuilder = new StringBuilder();
        _stringBuilder.append("Session [mAuthToken=") //
                .append(mAuthToken) //
                .append(", mEmail=") //
                .append(mEmail) //
                .append(", mPersonId=") //
                .append(mPersonId) //
                .append(", mReceiveJournalEntryNotifications=") //
                .append(mReceiveJournalEntryNotifications) //
                .append(", mReceiveJournalCommentNotifications=") //
                .append(mReceiveJournalCommentNotifications) //
                .append(", mTrackingCode=") //
                .append(mTrackingCode) //
                .append(", mExternalSource=") //
                .append(mExternalSource) //
                .append("]\n");
        return _stringBuilder.toString();
    }

    /**
     * 0 because no file descriptors are written.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mAuthToken);
        dest.writeString(mEmail);
        // writeSerializable is used so a null Boolean survives the round trip, which a plain byte
        // couldn't carry.
        dest.writeSerializable(mReceiveJournalEntryNotifications);
        dest.writeSerializable(mReceiveJournalCommentNotifications);
        dest.writeString(mPersonId);
        dest.writeString(mTrackingCode);
        dest.writeString(mExternalSource);
        // The primitive flag goes as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mNewUser ? 1 : 0));
    }

    /**
     * Used by create() and available to Gson when it builds an instance.
     */
    public Session() {
    } //NOSONAR(1186) Model class

    public Session(Session source) {
        mAuthToken = source.getAuthToken();
        mEmail = source.getEmail();
        mPersonId = source.getPersonId();
        mReceiveJournalEntryNotifications = source.getReceiveJournalEntryNotifications();
        mReceiveJournalCommentNotifications = source.getReceiveJournalCommentNotifications();
        mTrackingCode = source.getTrackingCode();
        mExternalSource = source.mExternalSource;
        mNewUser = source.mNewUser;
    }

    /**
     * Reads the parcel in the same order it was written in {@link #writeToParcel(android.os.Parcel, int)}.
     */
    public Session(Parcel parcel) {
        // Each read consumes the next value, so swapping any two lines here or in writeToParcel
        // shifts every later field.
        mAuthToken = parcel.readString();
        mEmail = parcel.readString();
        // A null that was written comes back as null, so the cast yields null rather than false.
        mReceiveJournalEntryNotifications = (Boolean) parcel.readSerializable();
        mReceiveJournalCommentNotifications = (Boolean) parcel.readSerializable();
        mPersonId = parcel.readString();
        mTrackingCode = parcel.readString();
        mExternalSource = parcel.readString();
        // Any nonzero byte reads as true.
        mNewUser = parcel.readByte() != 0;
    }
}
