/*
 * Models a medication reminder tied to a person. ORMLite stores it in the medication_reminders
 * table, Gson exchanges it as JSON, and it passes between Android components as a Parcelable.
 * Static create methods build instances from a person local id or a server id. Separate Gson
 * factories read API JSON, write a cache form and write a post form. The medications link is
 * created lazily when read and dropped to null when set empty, and the Parcel writer and the
 * private Parcel constructor must keep the same field order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationRemindersDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Rows are served by MedicationRemindersDao, and the constants below double as the JSON keys and
 * column names that the field annotations use.
 */
@DatabaseTable(daoClass = MedicationRemindersDao.class, tableName = "medication_reminders")
public class MedicationReminders extends BaseCachedModel implements Parcelable, Cloneable {


    /*
     ******************************************** Constants *********************************************
     */

    public static final String AUTHOR_ID = "author_id";
    public static final String CREATED_AT = "created_at";
    /**
     * Default reminder time, written as 24-hour hours:minutes text.
     */
    public static final String DEFAULT_REMIND_AT_VALUE = "08:00";
    public static final String IS_MEDICATIONS_LINK_CHANGED = "is_medications_link_changed";
    public static final String LINKS = "links";
    public static final String MEDICATIONS_LINK = "medications";
    public static final String MEDICATIONS_LOCAL_LINK = "medications_local";
    public static final String MEDICATION_REMINDERS_ROOT = "medication_reminders";
    public static final String NAME = "name";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String REMIND_AT = "remind_at";
    public static final String RRULE = "rrule";
    public static final String UPDATED_AT = "updated_at";

    /*
     ******************************************* Properties *********************************************
     */

    /* Base local ids relative properties */

    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    private long mPersonLocalId;

    /* Json properties */

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    private String mPersonId;
    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    private String mAuthorId;
    /**
     * Timestamps are kept as the raw strings received and are not parsed into dates here.
     */
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    private String mCreatedAt;
    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    private String mUpdatedAt;
    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    private String mName;
    @SerializedName(REMIND_AT)
    @DatabaseField(columnName = REMIND_AT)
    private String mRemindAt;
    /**
     * Recurrence rule text, stored and sent as is without interpretation in this class.
     */
    @SerializedName(RRULE)
    @DatabaseField(columnName = RRULE)
    private String mRRule;

    /**
     * The JSON key links maps onto the medications column, so the API's links object and the
     * stored column hold the same MedicationsLink.
     */
    @SerializedName(LINKS)
    @DatabaseField(columnName = MEDICATIONS_LINK)
    private MedicationsLink mMedicationsLink;
    /**
     * Set only by callers through the setter or restored from a parcel; this class never changes
     * it by itself, but it is persisted and parcelled with the rest.
     */
    @SerializedName(IS_MEDICATIONS_LINK_CHANGED)
    @DatabaseField(columnName = IS_MEDICATIONS_LINK_CHANGED)
    private boolean mIsMedicationsLinkChanged;

    /*
     ******************************************* Life cycle *********************************************
     */

    /**
     * DO NOT use this constructor, use {@link MedicationReminders#create()} instead.
     */
    public MedicationReminders() {
        super();
    }

    /**
     * DO NOT use this constructor, use {@link MedicationReminders#create(String)} instead.
     */
    public MedicationReminders(final String id) {
        super(id);
    }

    /**
     * DO NOT use this constructor, use {@link MedicationReminders#create(long)} instead.
     */
    public MedicationReminders(final long personLocalId) {
        // The base constructor receives 0, and the person local id is the only field set here;
        // every string stays null and the changed flag stays false until set.
        super(0);
        mPersonLocalId = personLocalId;
    }

    /**
     * Reads back in exactly the order writeToParcel writes: base fields, the person local id,
     * seven strings, the link's JSON, then the flag byte. A change to one side must be made to the
     * other.
     */
    private MedicationReminders(final Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mName = in.readString();
        mRemindAt = in.readString();
        mRRule = in.readString();
        // The medications link is parcelled as its cached json form.
        mMedicationsLink = GsonFactory.getCacheFactory().fromJson(in.readString(), MedicationsLink.class);
        // Any nonzero byte means true, matching the 1 or 0 that writeToParcel writes.
        mIsMedicationsLinkChanged = in.readByte() != 0;
    }

    @Override
    public Object clone() {
        // Delegates to the superclass copy; a CloneNotSupportedException yields null instead of
        // propagating, so callers must handle a null result.
        try {
            return super.clone();
        } catch (final CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        // Equality depends only on the local id: two reminders with different names but the same
        // local id compare equal, and a null argument gives false.
        final MedicationReminders that = (MedicationReminders) o;
        return that != null && getLocalId() == that.getLocalId();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /*
     ***************************************** Static methods *******************************************
     */

    public static MedicationReminders create() {
        // The person local id starts at 0 until setPersonLocalId or setParentLocalId supplies one.
        return create(0);
    }

    public static MedicationReminders create(final long personLocalId) {
        return new MedicationReminders(personLocalId);
    }

    public static MedicationReminders create(final String id) {
        return new MedicationReminders(id);
    }

    public static MedicationReminders deserialize(final String json) {
        // Reads with the models deserializer Gson, while serialize writes with the cache Gson and
        // serializeForPost with the models serializer, so each JSON form belongs with its own
        // factory.
        return GsonFactory.getModelsFactoryDeserializer().fromJson(json, MedicationReminders.class);
    }

    /*
     ******************************************* Public methods *****************************************
     */

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, MedicationReminders.class);
    }

    /**
     * @return the json representation of the object, made for posting to the api
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /*
     ********************************************** Getters / Setters **********************************
     */

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(final long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(final String personId) {
        mPersonId = personId;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public void setAuthorId(final String authorId) {
        mAuthorId = authorId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(final String createdAt) {
        mCreatedAt = createdAt;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(final String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getRemindAt() {
        return mRemindAt;
    }

    public void setRemindAt(final String remindAt) {
        mRemindAt = remindAt;
    }

    public String getRRule() {
        return mRRule;
    }

    public void setRRule(final String RRule) {
        mRRule = RRule;
    }

    public MedicationsLink getMedicationsLink() {
        // Lazily creates and stores an empty link, so this getter never returns null and edits
        // made to the returned link stay on this reminder.
        if (mMedicationsLink == null) {
            mMedicationsLink = MedicationsLink.create();
        }
        return mMedicationsLink;
    }

    public void setMedicationsLink(final MedicationsLink medicationsLink) {
        // An empty link is stored as null. For example, a link with 0 ids leaves the field null,
        // and the next getMedicationsLink call replaces it with a fresh empty link.
        mMedicationsLink = medicationsLink != null && medicationsLink.getIds().size() == 0
                ? null : medicationsLink;
    }

    public boolean isMedicationsLinkChanged() {
        return mIsMedicationsLinkChanged;
    }

    public void setMedicationsLinkChanged(final boolean isMedicationsLinkChanged) {
        mIsMedicationsLinkChanged = isMedicationsLinkChanged;
    }

    @Override
    public void setParentLocalId(final Reference parentReference) {
        // Copies only the reference's local id into the person local id; the reference must not be
        // null.
        mPersonLocalId = parentReference.mLocalId;
    }

    @Override
    public String toString() {
        // The medications link and its changed flag are left out of this text.
        return "MedicationReminders{" +
                "mPersonLocalId=" + mPersonLocalId +
                ", mPersonId='" + mPersonId + '\'' +
                ", mAuthorId='" + mAuthorId + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mUpdatedAt='" + mUpdatedAt + '\'' +
                ", mName='" + mName + '\'' +
                ", mRemindAt='" + mRemindAt + '\'' +
                ", mRRule='" + mRRule + '\'' +
                '}';
    }

    /*
     ******************************* Parcelable methods *************************************************
     */

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // Base fields go first so the private Parcel constructor can read them through super(in)
        // before this class's own fields.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mAuthorId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mName);
        dest.writeString(mRemindAt);
        dest.writeString(mRRule);
        // The link travels as cache JSON. A null link becomes the text null, which fromJson on the
        // reading side turns back into null.
        dest.writeString(GsonFactory.getCacheFactory().toJson(mMedicationsLink));
        // The flag is written as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (mIsMedicationsLinkChanged ? 1 : 0));
    }

    /*
     ********************************* Parcelable Creator ***********************************************
     */

    public static final Parcelable.Creator<MedicationReminders> CREATOR = new Parcelable.Creator<MedicationReminders>() {
        @Override
        public MedicationReminders createFromParcel(final Parcel source) {
            // Rebuilds the reminder through the private Parcel constructor, which reads the fields
            // in write order.
            return new MedicationReminders(source);
        }

        @Override
        public MedicationReminders[] newArray(final int size) {
            return new MedicationReminders[size];
        }
    };
}
