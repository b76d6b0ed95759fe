/*
 * Holds one person's color, relationship and three notification switches, and moves them between
 * an ORMLite row in caregiver_settings tied to a local person row, Gson JSON for the cache and for
 * posting, and an Android Parcel. Objects come from the create factories or the constructors. The
 * local person id may start at 0 and be filled in later through setParentLocalId or
 * setPersonLocalId. Writes to the Parcel and reads in the Parcel constructor must follow the same
 * field order, after the BaseCachedModel part that super handles.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CareGiverSettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Extra settings on every person.
 *
 */
@DatabaseTable(tableName = "caregiver_settings", daoClass = CareGiverSettingsDao.class)
public class CareGiverSettings extends BaseCachedModel implements Parcelable {

    public final static String CAREGIVER_SETTINGS_ROOT = "caregiver_settings";
    public final static String CAREGIVER_SETTINGS_ATTRIBUTES = "caregiver_settings_attributes";

    public final static String RECEIVE_CAREGIVER_SUMMARY_EMAILS = "receive_caregiver_summary_emails";
    public final static String RECEIVE_EMAIL_CALENDAR_REMINDERS = "receive_email_calendar_reminders";
    public final static String RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS = "receive_push_notification_calendar_reminders";
    public final static String RELATIONSHIP = "relationship";

    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String COLOR = "color";

    public final static String RELATIONSHIP_SELF_CARE = "yourself";

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    /**
     * Local link to the owning person row. The column definition declares a reference to
     * persons(_id) with cascade on delete and update. Unlike the server-keyed fields, it has no
     * SerializedName.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
            columnDefinition = "long references persons(_id) on delete cascade on update cascade" )
    public long mPersonLocalId;

    /**
     * Raw color int as received. getColor returns it unchanged, while getAndroidColor and
     * getMaskedColor force the alpha byte on.
     */
    @SerializedName(COLOR)
    @DatabaseField(columnName = COLOR)
    public int mColor;

    @SerializedName(RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    @DatabaseField(columnName = RECEIVE_CAREGIVER_SUMMARY_EMAILS)
    public boolean mReceiveCaregiverSummaryEmails;

    @SerializedName(RECEIVE_EMAIL_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_EMAIL_CALENDAR_REMINDERS)
    public boolean mReceiveEmailCalendarReminders;

    @SerializedName(RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    @DatabaseField(columnName = RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)
    public boolean mReceivePushNotificationCalendarReminders;

    @SerializedName(RELATIONSHIP)
    @DatabaseField(columnName = RELATIONSHIP)
    public String mRelationship;

    /**
     * Delegates to create(0), so the local person id stays 0 until a parent is assigned.
     */
    public static CareGiverSettings create() {
        return create(0);
    }

    public static CareGiverSettings create(long personLocalId) {
        return new CareGiverSettings(personLocalId);
    }

    public static CareGiverSettings create(String serializedModel) {
        return new CareGiverSettings(serializedModel);
    }

    /**
     * ORs in 0xff000000, so the top (alpha) byte is always 0xff and the color draws opaque. For
     * example, mColor 0x0033AA55 becomes 0xFF33AA55, and a value that already has full alpha is
     * unchanged.
     */
    public int getAndroidColor() {
        return (mColor | 0xff000000);
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Same bit operation as getAndroidColor with the operands swapped, so the result is identical.
     */
    public int getMaskedColor() {
        return (0xff000000 | mColor);
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    /**
     * Copies only the reference's mLocalId into mPersonLocalId and leaves the server id mPersonId
     * untouched.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    public String getRelationship() {
        return mRelationship;
    }

    public boolean isReceiveCaregiverSummaryEmails() {
        return mReceiveCaregiverSummaryEmails;
    }

    public boolean isReceiveEmailCalendarReminders() {
        return mReceiveEmailCalendarReminders;
    }

    public boolean isReceivePushNotificationCalendarReminders() {
        return mReceivePushNotificationCalendarReminders;
    }

    /**
     * Uses the cache Gson instance, the same one deserialize reads with, so serialize and
     * deserialize round-trip through the same field mapping.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, CareGiverSettings.class);
    }

    /**
     * Goes through GsonFactory's models serializer rather than the cache instance, so the JSON
     * that is posted comes from a different Gson configuration than the cached copy.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Primitives.wrap returns the class itself for a non-primitive type, so this is a plain
     * checked cast of the Gson result. A null json string yields null, and malformed JSON makes
     * Gson throw.
     */
    public static CareGiverSettings deserialize(String json) {
        return Primitives.wrap(CareGiverSettings.class).cast(GsonFactory.getCacheFactory().fromJson(json, CareGiverSettings.class));
    }

    public void setColor(int color) {
        mColor = color ;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public void setReceiveCaregiverSummaryEmails(boolean activated) {
        mReceiveCaregiverSummaryEmails = activated;
    }

    public void setReceiveEmailCalendarReminders(boolean activated) {
        mReceiveEmailCalendarReminders = activated;
    }

    public void setReceivePushNotificationCalendarReminders(boolean activated) {
        mReceivePushNotificationCalendarReminders = activated;
    }

    /**
     * Lowercases before storing, so "Yourself" is kept as "yourself", the value of
     * RELATIONSHIP_SELF_CARE. Null stays null.
     */
    public void setRelationship(String relationship) {
        mRelationship = (relationship != null) ? relationship.toLowerCase() : null;
    }

    public CareGiverSettings() {
        super();
    }

    public CareGiverSettings(long personLocalId) {
        super();
        mPersonLocalId = personLocalId;
    }

    /**
     * Reads in exactly the order writeToParcel writes: the base fields via super, then the local
     * id, server id, color, three flag bytes (nonzero means true) and relationship. A new field
     * must go at the same position in both methods.
     */
    public CareGiverSettings(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mColor = in.readInt();
        mReceiveCaregiverSummaryEmails = (in.readByte() != 0);
        mReceiveEmailCalendarReminders = (in.readByte() != 0);
        mReceivePushNotificationCalendarReminders = (in.readByte() != 0);
        mRelationship = in.readString();
    }

    /**
     * Builds the object from a serialized string through the BaseCachedModel constructor and sets
     * no field itself.
     */
    public CareGiverSettings(String serializedModel) {
        super(serializedModel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeInt(mColor);
        // Each boolean travels as one byte, 1 for true and 0 for false, matching the != 0 checks
        // in the Parcel constructor.
        dest.writeByte((byte) (mReceiveCaregiverSummaryEmails ? 1 : 0));
        dest.writeByte((byte) (mReceiveEmailCalendarReminders ? 1 : 0));
        dest.writeByte((byte) (mReceivePushNotificationCalendarReminders ? 1 : 0));
        dest.writeString(mRelationship);
    }

    /**
     * Android's parcel mechanism uses this public static CREATOR to rebuild instances through the
     * Parcel constructor.
     */
    public static final Parcelable.Creator<CareGiverSettings> CREATOR
            = new Parcelable.Creator<CareGiverSettings>() {
        public CareGiverSettings createFromParcel(Parcel in) {
            return new CareGiverSettings(in);
        }

        public CareGiverSettings[] newArray(int size) {
            return new CareGiverSettings[size];
        }
    };
}
