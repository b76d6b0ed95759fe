/*
 * Models one medication reminder as string fields that Gson maps to JSON keys through
 * @SerializedName, plus an edition State and a label. Data comes in through deserialize or the
 * Parcel constructor. It goes out through serialize for the local cache, serializeForPost for REST
 * calls, or writeToParcel, and each JSON path uses its own converter from GsonFactory. The Parcel
 * constructor must read fields in exactly the order writeToParcel writes them. The nested
 * SettingsList is a separate string-to-Boolean map with its own JSON round trip through the cache
 * converter.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MedicationReminder extends BaseModel implements Parcelable, Cloneable, Reminder {

    public static final String CLAZZ = MedicationReminder.class.getCanonicalName();

    public static final String MEDICATION_REMINDERS_ROOT = "medication_reminders";

    public static final String EDITION = "edition";
    public static final String LABEL = "label";
    public static final String AUTHOR_ID = "author_id";
    public static final String NAME = "name";
    public static final String PERSON_ID = "person_id";
    public static final String SERVER_ID = "id";
    public static final String UPDATED_AT = "updated_at";
    @Deprecated
    public static final String RECURRENCE_RULE = "recurrence_rule";

    @SerializedName(MedicationReminder.SERVER_ID)
    public String mId;
    @SerializedName(MedicationReminder.PERSON_ID)
    public String mPersonId;
    @SerializedName(MedicationReminder.AUTHOR_ID)
    public String mAuthorId;
    @SerializedName("created_at")
    public String mCreatedAt;
    @SerializedName(MedicationReminder.UPDATED_AT)
    public String mUpdatedAt;
    @SerializedName(MedicationReminder.NAME)
    public String mName;
    @SerializedName("remind_at")
    public String mRemindAt;
    @SerializedName("starts_at")
    public String mStartsAt;
    @SerializedName("rrule")
    public String mRRule;
    @SerializedName(MedicationReminder.EDITION)
    public State mState;
    @SerializedName(MedicationReminder.LABEL)
    public String mLabel;

    public static MedicationReminder create() {
        return new MedicationReminder();
    }

    /**
     * Parses with the models deserializer, then casts the result. Primitives.wrap returns a
     * non-primitive class unchanged, so this is a checked cast to MedicationReminder that throws
     * ClassCastException for any other type. A null input string yields null.
     */
    public static MedicationReminder deserialize(String medicationReminderAsString) {
        return Primitives.wrap(MedicationReminder.class)
                .cast(GsonFactory.getModelsFactoryDeserializer().fromJson(medicationReminderAsString, (Type) MedicationReminder.class)
                );
    }

    /**
     * Copies through super.clone(); if that throws CloneNotSupportedException the exception is
     * swallowed and null is returned, so callers get either a copy or null.
     */
    @Override
    public Object clone() {
        Object object = null;
        try {
            object = super.clone();
        } catch (CloneNotSupportedException ignored) {
        }
        return object;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        if (o == null || MedicationReminder.class != o.getClass())
            return false;

        MedicationReminder that = (MedicationReminder) o;

        if (mId != null ? !mId.equals(that.mId) : that.mId != null)
            return false;
        if (mPersonId != null ? !mPersonId.equals(that.mPersonId) : that.mPersonId != null)
            return false;
        if (mAuthorId != null ? !mAuthorId.equals(that.mAuthorId) : that.mAuthorId != null)
            return false;
        if (mCreatedAt != null ? !mCreatedAt.equals(that.mCreatedAt) : that.mCreatedAt != null)
            return false;
        if (mUpdatedAt != null ? !mUpdatedAt.equals(that.mUpdatedAt) : that.mUpdatedAt != null)
            return false;
        if (mName != null ? !mName.equals(that.mName) : that.mName != null)
            return false;
        if (mRemindAt != null ? !mRemindAt.equals(that.mRemindAt) : that.mRemindAt != null)
            return false;
        if (mStartsAt != null ? !mStartsAt.equals(that.mStartsAt) : that.mStartsAt != null)
            return false;
        if (mRRule != null ? !mRRule.equals(that.mRRule) : that.mRRule != null)
            return false;
        if (mState != null ? !mState.equals(that.mState) : that.mState != null)
            return false;

        return TextUtils.equals(mLabel, that.mLabel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Never returns null. When no state is set, it stores a new UNCHANGED State in the field
     * before returning it, so calling this getter changes what equals, serialize and writeToParcel
     * see afterwards.
     */
    public State getEdition() {
        if (mState == null) {
            mState = new State(State.Operation.UNCHANGED);
        }
        return mState;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getName() {
        return mName;
    }

    public String getPersonId() {
        return mPersonId;
    }

    @Override
    public String getRRule() {
        return mRRule;
    }

    @Override
    public String getRemindAt() {
        return mRemindAt;
    }

    @Override
    public String getStartsAt() {
        return mStartsAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Use for local only cache
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationReminder.class);
    }

    /**
     * Use for REST calls only
     */
    public String serializeForPost() {
        // Unlike serialize, this passes no type, so Gson picks the converter from the runtime
        // class of this object.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setEdition(State state) {
        mState = state;
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    @Override
    public void setRRule(String rRule) {
        mRRule = rRule;
    }

    @Override
    public void setRemindAt(String remindAt) {
        mRemindAt = remindAt;
    }

    @Override
    public void setStartsAt(String startsAt) {
        mStartsAt = startsAt;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MedicationReminder{");
        sb.append("mId='").append(mId).append('\'');
        sb.append(", mPersonId='").append(mPersonId).append('\'');
        sb.append(", mAuthorId='").append(mAuthorId).append('\'');
        sb.append(", mCreatedAt='").append(mCreatedAt).append('\'');
        sb.append(", mUpdatedAt='").append(mUpdatedAt).append('\'');
        sb.append(", mName='").append(mName).append('\'');
        sb.append(", mRemindAt='").append(mRemindAt).append('\'');
        sb.append(", mStartsAt=").append(mStartsAt).append('\'');
        sb.append(", mRRule='").append(mRRule).append('\'');
        // Prints only the operation name of mState, or null when no state is set; unlike
        // getEdition, this does not create a state.
        sb.append(", mState=").append(mState == null ? null : mState.getOperation().name()).append('\'');
        sb.append(", mLabel=").append(mLabel);
        sb.append('}');
        return sb.toString();
    }

    @Override
    public String getExtra() {
        return null;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(mId);
        out.writeString(mPersonId);
        out.writeString(mAuthorId);
        out.writeString(mCreatedAt);
        out.writeString(mUpdatedAt);
        out.writeString(mName);
        out.writeString(mRemindAt);
        out.writeString(mStartsAt);
        out.writeString(mRRule);
        out.writeParcelable(mState, flags);
        out.writeString(mLabel);
    }

    /**
     * Rebuilds reminders from a parcel; MedicationReminderList also passes it to readTypedList to
     * restore its elements.
     */
    public static final Parcelable.Creator<MedicationReminder> CREATOR = new Parcelable.Creator<MedicationReminder>() {

        @Override
        public MedicationReminder createFromParcel(Parcel in) {
            return new MedicationReminder(in);
        }

        @Override
        public MedicationReminder[] newArray(int size) {
            return new MedicationReminder[size];
        }
    };

    /**
     * Map from string keys to Boolean flags, kept as JSON through the cache converter; every
     * method here passes getType, so writing and reading use the same type.
     */
    public static class SettingsList extends HashMap<String, Boolean> {

        public static SettingsList create() {
            return new SettingsList();
        }

        /**
         * Returns the JSON text of an empty SettingsList, made with the same converter and type
         * that deserialize reads with.
         */
        public static String createEmpty() {
            return GsonFactory.getCacheFactory().toJson(new SettingsList(), SettingsList.getType());
        }

        public static SettingsList deserialize(String settings) {
            return GsonFactory.getCacheFactory().fromJson(settings, SettingsList.getType());
        }

        public static Type getType() {
            return new TypeToken<SettingsList>() {
            }.getType();
        }

        @Override
        public Boolean put(String key, Boolean value) {
            return "null".equals(key) ? null : super.put(key, value);
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, SettingsList.getType());
        }

    }

    /**
     * Reads the fields in the same order writeToParcel wrote them; State's class loader lets
     * readParcelable resolve the State class.
     */
    public MedicationReminder(Parcel in) {
        mId = in.readString();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mRemindAt = in.readString();
        mStartsAt = in.readString();
        mRRule = in.readString();
        mState = in.readParcelable(State.class.getClassLoader());
        mLabel = in.readString();
    }

    /**
     * No-arg constructor used by create, and available to Gson when it builds instances while
     * parsing.
     */
    public MedicationReminder() {
    }

}
