/*
 * Represents one reminder tied to a person. It is stored as a row in the ORMLite table named by
 * SAMPLE_REMINDERS_ROOT, mapped to JSON through Gson key names, and passed between Android
 * components as a Parcelable. The link to the person is a local database id. The type string
 * selects a Tracker from TrackingRegistry, and that Tracker in turn supplies data types by key.
 * Creation, update, reminder and start times and the recurrence rule are kept as plain strings and
 * are never parsed here. The nested SettingsList is a string-to-boolean map read from and written
 * to JSON.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Reminder;
import com.evvinex.caredroid.careapp.model.dao.SampleReminderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.HashMap;

@DatabaseTable(daoClass = SampleReminderDao.class, tableName = SampleReminder.SAMPLE_REMINDERS_ROOT)
public class SampleReminder extends BaseCachedModel implements Reminder, Parcelable {

    public static final String CLAZZ = SampleReminder.class.getCanonicalName();

    public static final String SAMPLE_REMINDERS_ROOT = "sample_reminders";

    public static final String TYPE = "type";

    public static final String UPDATED_AT = "updated_at";

    public static final String PERSON_LOCAL_ID = "person_local_id";

    /**
     * The live column and JSON key for the recurrence rule is "rrule" on mRRule, not this
     * constant.
     */
    @Deprecated
    public static final String RECURRENCE_RULE = "recurrence_rule";

    @SerializedName(value = "created_at")
    @DatabaseField(columnName = "created_at")
    public String mCreatedAt;

    @SerializedName(value = UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    /**
     * Unlike the other fields, this has no JSON key annotation. Its column definition makes the
     * database delete or renumber a person's reminders when that person row is deleted or its _id
     * changes. It is 0 until set.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
            columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    /**
     * Used as the lookup key into TrackingRegistry by getTracker, so it decides which Tracker and
     * data types this reminder uses.
     */
    @SerializedName(value = TYPE)
    @DatabaseField(columnName = TYPE)
    public String mType;

    @SerializedName(value = "remind_at")
    @DatabaseField(columnName = "remind_at")
    public String mRemindAt;

    @SerializedName(value = "starts_at")
    @DatabaseField(columnName = "starts_at")
    public String mStartsAt;

    @SerializedName(value = "rrule")
    @DatabaseField(columnName = "rrule")
    public String mRRule;

    /**
     * Builds an otherwise empty reminder linked to the person with the given local id. Every
     * string field stays null.
     */
    public static SampleReminder create(final long id) {
        final SampleReminder reminder = new SampleReminder();
        reminder.setPersonLocalId(id);
        return reminder;
    }

    @Override
    public String getCreatedAt() {
        return mCreatedAt;
    }

    /**
     * Goes through getTracker and asks that tracker for the data type under key. The cast to T is
     * unchecked, so a wrong T only fails with ClassCastException where the caller assigns the
     * result.
     */
    public <T extends DataType> T getDataType(final String key) {
        return (T)getTracker().getDataType(key);
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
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

    /**
     * Queries the registry again on every call rather than caching the tracker, so a change to
     * mType takes effect immediately.
     */
    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(mType);
    }

    public String getType() {
        return mType;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    /**
     * Uses the models serializer from GsonFactory, not the cache factory that SettingsList uses.
     * Which fields reach the JSON therefore depends on that serializer's setup.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setCreatedAt(final String sCreatedAt) {
        mCreatedAt = sCreatedAt;
    }

    /**
     * Takes only mLocalId from the reference, so the reference must be non-null.
     */
    @Override
    public void setParentLocalId(final Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    @Override
    public void setRRule(final String recurrenceRule) {
        mRRule = recurrenceRule;
    }

    @Override
    public void setRemindAt(final String remindAt) {
        mRemindAt = remindAt;
    }

    @Override
    public void setStartsAt(final String startsAt) {
        mStartsAt = startsAt;
    }

    public void setType(final String type) {
        mType = type;
    }

    public void setUpdatedAt(final String sUpdatedAt) {
        mUpdatedAt = sUpdatedAt;
    }

    @Override
    public String toString() {
        return new StringBuilder().append("SampleReminder{").append("mPersonLocalId=").append(mPersonLocalId)
                .append(", mRemindAt='").append(mRemindAt).append('\'').append(", mStartsAt=").append(mStartsAt)
                .append('\'').append(", mRRule='").append(mRRule).append('\'').append(", mType='").append(mType)
                .append('\'').append(", ").append(super.toString()).append('}').toString();
    }

    /**
     * The write order must match the Parcel constructor exactly. mCreatedAt and mUpdatedAt are
     * written last.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Base class fields go first because the Parcel constructor calls super(parcel), which
        // consumes them before the reads below.
        super.writeToParcel(parcel, flags);
        parcel.writeLong(mPersonLocalId);
        parcel.writeString(mType);
        parcel.writeString(mRemindAt);
        parcel.writeString(mStartsAt);
        parcel.writeString(mRRule);
        parcel.writeString(mCreatedAt);
        parcel.writeString(mUpdatedAt);
    }

    ///////
    // Parcelable methods
    ///////

    public SampleReminder() {
        super();
    }

    public SampleReminder(final String localId) {
        super(localId);
    }

    /**
     * Rebuilds a reminder by reading the base fields and then the seven values in exactly the
     * order writeToParcel wrote them.
     */
    public SampleReminder(final Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mType = parcel.readString();
        mRemindAt = parcel.readString();
        mStartsAt = parcel.readString();
        mRRule = parcel.readString();
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this to recreate reminders, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<SampleReminder> CREATOR = new Parcelable.Creator<SampleReminder>() {

        @Override
        public SampleReminder createFromParcel(final Parcel parcel) {
            return new SampleReminder(parcel);
        }

        @Override
        public SampleReminder[] newArray(final int size) {
            return new SampleReminder[size];
        }
    };

    /**
     * A sample reminder carries no extra data, so callers always get null here.
     */
    @Override
    public String getExtra() {
        return null;
    }

    /**
     * To manipulate the Reminders settings (JSON deserialized).
     */
    public static class SettingsList extends HashMap<String, Boolean> {

        public static SettingsList create() {
            return new SettingsList();
        }

        /**
         * Produces the JSON for an empty map, which is "{}".
         */
        public static String createEmpty() {
            return GsonFactory.getCacheFactory().toJson(new SettingsList(), SettingsList.getType());
        }

        /**
         * Gson returns null for null or empty input, so callers can receive null instead of an
         * empty list.
         */
        public static SettingsList deserialize(final String jsonSettings) {
            return GsonFactory.getCacheFactory().fromJson(jsonSettings, SettingsList.getType());
        }

        /**
         * The anonymous TypeToken subclass captures SettingsList as the target type, so Gson
         * builds a SettingsList instance and not a plain HashMap.
         */
        public static Type getType() {
            return new TypeToken<SettingsList>(){}.getType();
        }

        public SettingsList() {
            super();
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, SettingsList.getType());
        }

        @Override
        public Boolean put(final String key, final Boolean value) {
            // Drops the literal string key "null", for example one produced by String.valueOf on a
            // null value, and reports no previous value. A real null key does not match the check
            // and is still stored. Because Gson fills maps through put, such keys are also dropped
            // on deserialization.
            if ("null".equals(key)) {
                return null;
            }
            return super.put(key, value);
        }
    }
}
