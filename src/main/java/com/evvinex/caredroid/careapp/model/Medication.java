/*
 * Holds one medication record for a person and moves it between four forms: ORMLite rows in the
 * medications table, Gson JSON for the cache and for API posts, Android Parcels, and in-memory
 * objects built by the static factories. Most fields carry both a SerializedName and a
 * DatabaseField keyed by the string constants below, so a JSON key and its column usually share a
 * name, though a few fields exist in only one of those forms or in neither. writeToParcel and the
 * Parcel constructor must write and read the same fields in the same order, after the superclass
 * part. Checks such as isReallyActive, isEffective, isAllergic and getTrackerType compute their
 * answer from the stored text on each call. getLinks, getLocalLinks and getReminders create an
 * empty object the first time they find their field null.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.MedicationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * ORMLite uses MedicationDao as the DAO for the medications table. Column names below come from
 * the string constants, so renaming a constant changes a column name and, where the same constant
 * is used, a JSON key at once.
 */
@DatabaseTable(tableName = "medications", daoClass = MedicationDao.class)
public class Medication extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String MEDICATION_ROOT = "medication";

    /*
     * Keys used by API JSON response for Medication REST Api
     */
    public static final String MEDICATION_LINKS         = "medication_reminders";

    /*
     * Keys used to serialise & de-serialise Medication Bean for DB
     */
    public static final String ACTIVE                   = "active";
    public static final String ALLERGIC                 = "allergic";
    public static final String CREATED_AT               = "created_at";
    public static final String DOSAGE                   = "dosage";
    public static final String DOSAGE_QUANTITY          = "dosage_quantity";
    public static final String DOSAGE_UNIT              = "dosage_unit";
    public static final String DRUG_EXPIRES_ON          = "drug_expires_on";
    public static final String EFFECTIVE                = "effective";
    public static final String START_ON                 = "start_on";
    public static final String END_ON                   = "end_on";
    public static final String FILLED_BY                = "filled_by";
    public static final String FILLED_BY_PHONE          = "filled_by_phone";
    public static final String FREQUENCY                = "frequency";
    public static final String LAST_FILLED_ON           = "last_filled_on";
    public static final String NAME                     = "name";
    public static final String PERSON_LOCAL_ID          = "person_local_id";
    public static final String PERSON_ID                = "person_id";
    public static final String AUTHOR_ID                = "author_id";
    public static final String UPDATED_AUTHOR_ID        = "update_author_id";
    public static final String PRESCRIBED_BY            = "prescribed_by";
    public static final String PRESCRIBED_BY_PHONE      = "prescribed_by_phone";
    public static final String PRESCRIBED_ON            = "prescribed_on";
    public static final String PRESCRIPTION_NUMBER      = "prescription_number";
    public static final String PURPOSE                  = "purpose";
    public static final String QUANTITY                 = "quantity";
    public static final String REFILLS_ORDERED_ON       = "refill_ordered_on";
    public static final String REFILLS_REMAINING        = "refills_remaining";
    public static final String REFILLS_EXPIRE_ON        = "refills_expire_on";
    public static final String REMARKS                  = "remarks";
    public static final String UPDATED_AT               = "updated_at";
    /**
     * The constant stays because the mIsReallyActive field below still maps to a column with this
     * name.
     */
    @Deprecated
    public static final String IS_REALLY_ACTIVE         = "is_really_active";
    public static final String IS_REMINDERS_LINK_CHANGED = "is_reminders_link_changed";
    public static final String IS_REFILL_REMINDER_LINK_CHANGED = "is_refill_reminder_link_changed";
    public static final String REFILL_REMINDER_LINK     = "refill_reminder";
    public static final String LINKS                    = "links";
    public static final String LOCAL_LINKS              = "local_links";
    /**
     * Same value as MEDICATION_LINKS, so both name the database column that holds
     * mMedicationLinks, whose JSON key is LINKS instead.
     */
    public static final String MEDICATION_REMINDERS_LINK = "medication_reminders";
    public static final String MEDICATION_REMINDERS_LIST = "medication_reminders_list";
    public static final String REMINDER_AS_NEEDED       = "reminder_as_needed";
    public static final String SCAN_BATCH               = "scan_batch";
    public static final String SCAN_APPROVED_AT         = "scan_approved_at";
    public static final String SCAN_APPROVED_BY         = "scan_approved_by_id";
    public static final String IS_MEDICATION_SCAN       = "is_med_scan";
    public static final String ORDERABLE                = "orderable";
    public static final String LOCKED_BY_PHARMACY       = "locked_by_pharmacy";
    public static final String STRIP_PACKAGING          = "strip_packaging";
    public static final String SHOW_REFILL_BUTTON       = "show_refill_button";
    public static final String STATUS_LABEL             = "status_label";
    public static final String SHOW_MED_REMINDERS_PROMPT = "show_med_reminders_prompt";
    public static final String SHOW_REFILL_REMINDER_PROMPT = "show_refill_reminder_prompt";
    public static final String SHOW_MED_REMINDERS       = "show_med_reminders";
    public static final String SHOW_REFILL_REMINDER       = "show_refill_reminder";
    public static final String BRAND_NAME       = "brand_name";
    public static final String AUTO_REFILL      = "auto_refill";
    public static final String REFILL_INITIATED_AT      = "refill_initiated_at";
    public static final String INACTIVATION_REASON = "inactivation_reason";
    public static final String DETAILS_BUTTON = "details_button";
    public static final String FOOTNOTE_HTML = "footnote_html";
    public static final String CLIENT_REF_ID = "client_ref_id";

    /*
     * Maps medication name fragments to tracker types
     */
    public static Map<String, String> sMedicationsTrackersMap = new HashMap<String, String>();
    static {
        // Keys are lowercase name fragments that getTrackerType matches by substring against the
        // lowercased medication name. A key containing capital letters can never match.
        sMedicationsTrackersMap.put("glimepiride", "bloodGlucose");
        sMedicationsTrackersMap.put("glipizide",   "bloodGlucose");
        sMedicationsTrackersMap.put("januvia",     "bloodGlucose");
        sMedicationsTrackersMap.put("metformin",   "bloodGlucose");

        sMedicationsTrackersMap.put("amlodipine",        "bloodPressure");
        // A name containing amlodipine besylate also contains the shorter key amlodipine. Both
        // give bloodPressure, so the result is the same whichever entry the loop meets first.
        sMedicationsTrackersMap.put("amlodipine besylate", "bloodPressure");
        sMedicationsTrackersMap.put("clopidogrel",       "bloodPressure");
        sMedicationsTrackersMap.put("hydrochlorothiazide", "bloodPressure");
        sMedicationsTrackersMap.put("lisinopril",        "bloodPressure");
        sMedicationsTrackersMap.put("losartan",          "bloodPressure");
        sMedicationsTrackersMap.put("metoprolol",        "bloodPressure");

        sMedicationsTrackersMap.put("truvada", "CD4");
    }

    /**
     * Static factory method for Medication Bean
     */
    public static Medication create(long personLocalDbId) {

        // Starts from the person-linked constructor and stamps a fresh random UUID as the client
        // reference id on each call.
        final Medication pharmMed = new Medication(personLocalDbId);
        pharmMed.setClientRefId(UUID.randomUUID().toString());
        return pharmMed;
    }

    /**
     * Android uses this to rebuild Medication objects from a Parcel. createFromParcel hands the
     * parcel to the Parcel constructor, which must read fields in the order writeToParcel wrote
     * them.
     */
    public static final Parcelable.Creator<Medication> CREATOR = new Parcelable.Creator<Medication>() {

        @Override
        public Medication createFromParcel(Parcel incoming) {
            return new Medication(incoming);
        }

        @Override
        public Medication[] newArray(int size) {
            return new Medication[size];
        }
    };

    /**
     * Builds a bare medication with only name, dosage and a fresh client reference id. No person
     * local id is set, so it stays 0 and the object is not tied to a person row.
     */
    public static Medication createOrderFlowMed(String medName, String medDosage) {
        Medication medOrder = new Medication();
        medOrder.setName( medName );
        medOrder.setDosage( medDosage );
        medOrder.setClientRefId(UUID.randomUUID().toString());
        return medOrder;
    }

    /**
     * Requires a non-null person. Its server id fills both the person id and the author id, and
     * its local id sets the person row link. The creation time is the current UTC time as a
     * string. Both reminder display flags start on, while the two prompt flags keep their false
     * default.
     */
    public static Medication createSimpleMedication(Person person, String medName) {
        Medication simpleMed = new Medication();
        simpleMed.setActive            ( true );
        simpleMed.setPersonId          ( person.getId() );
        simpleMed.setAuthorId          ( person.getId() );
        simpleMed.setPersonLocalId     ( person.getLocalId() );
        simpleMed.setCreatedAt         ( DateUtils.getTimeNowUTCStr() );
        simpleMed.setName              ( medName );
        simpleMed.setClientRefId       ( UUID.randomUUID().toString() );
        simpleMed.mShowMedReminders = true;
        simpleMed.mShowRefillReminder = true;

        return simpleMed;
    }

    /**
     * De-serialize cache (JSON) into a Medication object
     * 
     * @param serializedMedication
     *            JSON string to de-serialize
     * @return An instance of Medication
     */
    public static Medication deserialize(String serializedMedication) {
        // The Type cast selects Gson's fromJson(String, Type) overload, whose result is a plain
        // Object that the next line narrows.
        Object obj = GsonFactory.getCacheFactory()
                .fromJson(serializedMedication, (Type) Medication.class);
        // Primitives.wrap returns Medication.class unchanged because it is not a primitive type,
        // so this is a checked cast to Medication. A null result passes through as null.
        return Primitives.wrap(Medication.class).cast(obj);
    }

    /**
     * Gives back null instead of throwing when CloneNotSupportedException is raised, so callers
     * must check for null before using the copy.
     */
    @Override
    public Object clone() {
        Object cloned = null;
        try {
            cloned = super.clone();
        } catch (CloneNotSupportedException e) {
            // returns null when cloning is not supported
        }
        return cloned;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is the base-class id compared with TextUtils.equals. Two medications with the
        // same id are equal whatever their other fields hold, and two whose ids are both null also
        // count as equal.
        BaseCachedModel other = (Medication) o;
        return other != null && TextUtils.equals(getId(), other.getId());
    }

    /**
     * ORMLite-only column, with no JSON key, that links the row to persons._id. The column
     * definition declares a cascade when that person row is deleted or its id updated.
     */
    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade",
            columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String        mUpdateAt;

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String        mAuthorId;

    @SerializedName(UPDATED_AUTHOR_ID)
    @DatabaseField(columnName = UPDATED_AUTHOR_ID)
    public String        mUpdateAuthorId;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String        mPersonId;

    /**
     * Raw active flag as received. isReallyActive also takes mEndOn into account.
     */
    @SerializedName(ACTIVE)
    @DatabaseField(columnName = ACTIVE)
    public boolean       mActive;

    /**
     * Still stored in its column and written to the parcel, but nothing in this class reads it to
     * decide anything.
     */
    @DatabaseField(columnName = IS_REALLY_ACTIVE)
    @Deprecated
    public boolean mIsReallyActive;

    /**
     * Kept as text. isAllergic counts only a case-insensitive true as allergic.
     */
    @SerializedName(ALLERGIC)
    @DatabaseField(columnName = ALLERGIC)
    public String        mAllergic;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String        mCreatedAt;

    @SerializedName(DOSAGE)
    @DatabaseField(columnName = DOSAGE)
    public String        mDosage;

    @SerializedName(DRUG_EXPIRES_ON)
    @DatabaseField(columnName = DRUG_EXPIRES_ON)
    public String        mDrugExpiresOn;

    /**
     * Text form of a flag. isEffective treats empty or missing text as effective.
     */
    @SerializedName(EFFECTIVE)
    @DatabaseField(columnName = EFFECTIVE)
    public String        mEffective;

    @SerializedName(START_ON)
    @DatabaseField(columnName = START_ON)
    public String        mStartOn;

    @SerializedName(END_ON)
    @DatabaseField(columnName = END_ON)
    public String        mEndOn;

    @SerializedName(FILLED_BY)
    @DatabaseField(columnName = FILLED_BY)
    public String        mFilledBy;

    @SerializedName(FILLED_BY_PHONE)
    @DatabaseField(columnName = FILLED_BY_PHONE)
    public String        mFilledByPhone;

    /**
     * setInstructions writes into this field too, so instruction text and frequency share one
     * column.
     */
    @SerializedName(FREQUENCY)
    @DatabaseField(columnName = FREQUENCY)
    public String        mFrequency;

    @SerializedName(LAST_FILLED_ON)
    @DatabaseField(columnName = LAST_FILLED_ON)
    public String        mLastFilledOn;

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    public String        mName;

    @SerializedName(PRESCRIBED_BY)
    @DatabaseField(columnName = PRESCRIBED_BY)
    public String        mPrescribedBy;

    @SerializedName(PRESCRIBED_ON)
    @DatabaseField(columnName = PRESCRIBED_ON)
    public String        mPrescribedOn;

    @SerializedName(PRESCRIPTION_NUMBER)
    @DatabaseField(columnName = PRESCRIPTION_NUMBER)
    public String        mPrescriptionNumber;

    @SerializedName(PURPOSE)
    @DatabaseField(columnName = PURPOSE)
    public String        mPurpose;

    @SerializedName(QUANTITY)
    @DatabaseField(columnName = QUANTITY)
    public String        mQuantity;

    @SerializedName(REFILLS_ORDERED_ON)
    @DatabaseField(columnName = REFILLS_ORDERED_ON)
    public String        mRefillsOrderedOn;

    @SerializedName(REFILLS_EXPIRE_ON)
    @DatabaseField(columnName = REFILLS_EXPIRE_ON)
    public String        mRefillsExpireOn;

    @SerializedName(REFILLS_REMAINING)
    @DatabaseField(columnName = REFILLS_REMAINING)
    public String        mRefillsRemaining;

    @SerializedName(REMARKS)
    @DatabaseField(columnName = REMARKS)
    public String        mRemarks;

    /**
     * The JSON key is links while the column is medication_reminders. setMedicationLinks turns a
     * link set with no ids into null, and getLinks replaces null with an empty link set on first
     * read.
     */
    @SerializedName(LINKS)
    @DatabaseField(columnName = MEDICATION_LINKS)
    public MedicationLinks mMedicationLinks;

    @SerializedName(IS_REMINDERS_LINK_CHANGED)
    @DatabaseField(columnName = IS_REMINDERS_LINK_CHANGED)
    public boolean       mIsRemindersLinkChanged;

    @SerializedName(IS_REFILL_REMINDER_LINK_CHANGED)
    @DatabaseField(columnName = IS_REFILL_REMINDER_LINK_CHANGED)
    public boolean       mIsRefillReminderLinkChanged;

    @SerializedName(SCAN_APPROVED_AT)
    @DatabaseField(columnName = SCAN_APPROVED_AT)
    public String        mScanApprovedAt;

    @SerializedName(SCAN_APPROVED_BY)
    @DatabaseField(columnName = SCAN_APPROVED_BY)
    public String        mScanApprovedBy;

    @SerializedName(SCAN_BATCH)
    @DatabaseField(columnName = SCAN_BATCH)
    public String        mScanBatch;

    @SerializedName(IS_MEDICATION_SCAN)
    @DatabaseField(columnName = IS_MEDICATION_SCAN)
    public boolean       mIsMedicationScan;

    @SerializedName(DOSAGE_QUANTITY)
    @DatabaseField(columnName = DOSAGE_QUANTITY)
    public String        mDosageQuantity;

    @SerializedName(DOSAGE_UNIT)
    @DatabaseField(columnName = DOSAGE_UNIT)
    public String        mDosageUnit;

    /**
     * getReminders creates an empty list when this is null, so reading it can also fill the field.
     */
    @SerializedName(MEDICATION_REMINDERS_LIST)
    @DatabaseField(columnName = MEDICATION_REMINDERS_LIST)
    public MedicationReminderList mReminders;

    @SerializedName(LOCKED_BY_PHARMACY)
    @DatabaseField(columnName = LOCKED_BY_PHARMACY)
    public boolean mLockedByPharmacy;

    /**
     * Database column with no SerializedName, unlike most fields here. getLocalLinks fills it with
     * an empty MedicationLocalLinks on first read.
     */
    @DatabaseField(columnName = LOCAL_LINKS)
    public MedicationLocalLinks mMedicationLocalLinks;

    /**
     * JSON and parcel only. There is no DatabaseField, so ORMLite neither stores nor loads it. The
     * key is a literal equal to PRESCRIBED_BY_PHONE.
     */
    @SerializedName("prescribed_by_phone")
    public String mPrescribedByPhone;

    /**
     * Also JSON and parcel only, under a literal equal to STRIP_PACKAGING.
     */
    @SerializedName("strip_packaging")
    public boolean mIsStripPackaging;

    @SerializedName(SHOW_REFILL_BUTTON)
    @DatabaseField(columnName = SHOW_REFILL_BUTTON)
    public boolean mShowRefillButton;

    @SerializedName(STATUS_LABEL)
    @DatabaseField(columnName = STATUS_LABEL)
    public String mStatusLabel;

    @SerializedName(SHOW_MED_REMINDERS_PROMPT)
    @DatabaseField(columnName = SHOW_MED_REMINDERS_PROMPT)
    public boolean mShowMedRemindersPrompt;

    @SerializedName(SHOW_REFILL_REMINDER_PROMPT)
    @DatabaseField(columnName = SHOW_REFILL_REMINDER_PROMPT)
    public boolean mShowRefillReminderPrompt;

    @SerializedName(SHOW_MED_REMINDERS)
    @DatabaseField(columnName = SHOW_MED_REMINDERS)
    public boolean mShowMedReminders;

    @SerializedName(SHOW_REFILL_REMINDER)
    @DatabaseField(columnName = SHOW_REFILL_REMINDER)
    public boolean mShowRefillReminder;

    /**
     * Boxed so it can hold null as well as true and false, unlike the primitive flags around it.
     * The parcel code uses writeSerializable and readSerializable so that null survives the round
     * trip.
     */
    @SerializedName(AUTO_REFILL)
    @DatabaseField(columnName = AUTO_REFILL)
    public Boolean mAutoRefill;

    @SerializedName(BRAND_NAME)
    @DatabaseField(columnName = BRAND_NAME)
    public String mBrandName;

    @SerializedName(INACTIVATION_REASON)
    @DatabaseField(columnName = INACTIVATION_REASON)
    public String mInactivationReason;

    @SerializedName(REFILL_INITIATED_AT)
    @DatabaseField(columnName = REFILL_INITIATED_AT)
    public String mRefillInitiatedAt;

    /**
     * Neither has a SerializedName nor a DatabaseField. writeToParcel and the Parcel constructor
     * carry these two contacts across parcels.
     */
    public Contact                   mCreatedByAuthor;
    public Contact                   mEditedByAuthor;

    @SerializedName(DETAILS_BUTTON)
    @DatabaseField(columnName = DETAILS_BUTTON)
    public DetailsButton mDetailsButton;

    @SerializedName(FOOTNOTE_HTML)
    @DatabaseField(columnName = FOOTNOTE_HTML)
    public String mFootnoteHtml;

    /**
     * Stored by ORMLite only, with no SerializedName. All three static factories fill it with a
     * random UUID.
     */
    @DatabaseField(columnName = CLIENT_REF_ID)
    public String mClientRefId;

    @SerializedName(ORDERABLE)
    @DatabaseField(columnName = ORDERABLE)
    public boolean mOrderable;

    /**
     * ORMLite needs a no-argument constructor to build objects from rows. createOrderFlowMed and
     * createSimpleMedication also start here, leaving the person local id at 0.
     */
    public Medication() {
    }

    /**
     * Used by create(). It links the new object to the given person row through mPersonLocalId.
     */
    public Medication(long parentId) {
        super(0L);
        setPersonLocalId(parentId);
    }

    /**
     * Reads the superclass part first, then every field in exactly the order writeToParcel writes
     * it. A field added, removed or moved on only one side shifts every later read. Booleans
     * arrive as one byte, where any non-zero value is true, and nested Parcelables are read with
     * their own class's loader.
     */
    public Medication(Parcel parcelIn) {
        super(parcelIn);
        mPersonLocalId = parcelIn.readLong();
        mUpdateAt = parcelIn.readString();
        mAuthorId = parcelIn.readString();
        mUpdateAuthorId = parcelIn.readString();
        mPersonId = parcelIn.readString();
        mActive = parcelIn.readByte() != 0;
        mIsReallyActive = parcelIn.readByte() != 0;
        mAllergic = parcelIn.readString();
        mCreatedAt = parcelIn.readString();
        mDosage = parcelIn.readString();
        mDrugExpiresOn = parcelIn.readString();
        mEffective = parcelIn.readString();
        mStartOn = parcelIn.readString();
        mEndOn = parcelIn.readString();
        mFilledBy = parcelIn.readString();
        mFilledByPhone = parcelIn.readString();
        mFrequency = parcelIn.readString();
        mLastFilledOn = parcelIn.readString();
        mName = parcelIn.readString();
        mPrescribedBy = parcelIn.readString();
        mPrescribedOn = parcelIn.readString();
        mPrescriptionNumber = parcelIn.readString();
        mPurpose = parcelIn.readString();
        mQuantity = parcelIn.readString();
        mRefillsOrderedOn = parcelIn.readString();
        mRefillsExpireOn = parcelIn.readString();
        mRefillsRemaining = parcelIn.readString();
        mRemarks = parcelIn.readString();
        mMedicationLinks = (MedicationLinks)parcelIn.readParcelable(MedicationLinks.class.getClassLoader());
        mIsRemindersLinkChanged = parcelIn.readByte() != 0;
        mIsRefillReminderLinkChanged = parcelIn.readByte() != 0;
        mScanApprovedAt = parcelIn.readString();
        mScanApprovedBy = parcelIn.readString();
        mScanBatch = parcelIn.readString();
        mIsMedicationScan = parcelIn.readByte() != 0;
        mDosageQuantity = parcelIn.readString();
        mDosageUnit = parcelIn.readString();
        mReminders = (MedicationReminderList)parcelIn.
                readParcelable(MedicationReminderList.class.getClassLoader());
        mLockedByPharmacy = parcelIn.readByte() != 0;
        mMedicationLocalLinks = (MedicationLocalLinks)parcelIn.
                readParcelable(MedicationLocalLinks.class.getClassLoader());
        mPrescribedByPhone = parcelIn.readString();
        mIsStripPackaging = parcelIn.readByte() != 0;
        mShowRefillButton = parcelIn.readByte() != 0;
        mStatusLabel = parcelIn.readString();
        mShowMedRemindersPrompt = parcelIn.readByte() != 0;
        mShowRefillReminderPrompt = parcelIn.readByte() != 0;
        mShowMedReminders = parcelIn.readByte() != 0;
        mShowRefillReminder = parcelIn.readByte() != 0;
        mAutoRefill = (Boolean) parcelIn.readSerializable();
        mBrandName = parcelIn.readString();
        mInactivationReason = parcelIn.readString();
        mRefillInitiatedAt = parcelIn.readString();
        mCreatedByAuthor = (Contact)parcelIn.readParcelable(Contact.class.getClassLoader());
        mEditedByAuthor = (Contact)parcelIn.readParcelable(Contact.class.getClassLoader());
        mDetailsButton = (DetailsButton)parcelIn.readParcelable(DetailsButton.class.getClassLoader());
        mFootnoteHtml = parcelIn.readString();
        mClientRefId = parcelIn.readString();
        mOrderable = parcelIn.readByte() != 0;
    }

    /**
     * Builds an object for a known id, which is the value equals compares.
     */
    public Medication(String id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getClientRefId() {
        return mClientRefId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public DetailsButton getDetailsButton() {
        return mDetailsButton;
    }

    public String getDosage() {
        return mDosage;
    }

    public String getDosageQuantity() {
        return mDosageQuantity;
    }

    @Override
    public void writeToParcel(Parcel outParcel, int arg1) {
        // Order here is a contract with the Parcel constructor: superclass data first, then each
        // field in this exact sequence. Booleans become a single 0 or 1 byte.
        super.writeToParcel(outParcel, arg1);
        outParcel.writeLong(mPersonLocalId);
        outParcel.writeString(mUpdateAt);
        outParcel.writeString(mAuthorId);
        outParcel.writeString(mUpdateAuthorId);
        outParcel.writeString(mPersonId);
        outParcel.writeByte((byte) (mActive ? 1 : 0));
        outParcel.writeByte((byte) (mIsReallyActive ? 1 : 0));
        outParcel.writeString(mAllergic);
        outParcel.writeString(mCreatedAt);
        outParcel.writeString(mDosage);
        outParcel.writeString(mDrugExpiresOn);
        outParcel.writeString(mEffective);
        outParcel.writeString(mStartOn);
        outParcel.writeString(mEndOn);
        outParcel.writeString(mFilledBy);
        outParcel.writeString(mFilledByPhone);
        outParcel.writeString(mFrequency);
        outParcel.writeString(mLastFilledOn);
        outParcel.writeString(mName);
        outParcel.writeString(mPrescribedBy);
        outParcel.writeString(mPrescribedOn);
        outParcel.writeString(mPrescriptionNumber);
        outParcel.writeString(mPurpose);
        outParcel.writeString(mQuantity);
        outParcel.writeString(mRefillsOrderedOn);
        outParcel.writeString(mRefillsExpireOn);
        outParcel.writeString(mRefillsRemaining);
        outParcel.writeString(mRemarks);
        // writeParcelable records the class name before the content, so a null object is written
        // as null and read back as null.
        outParcel.writeParcelable(mMedicationLinks, arg1);
        outParcel.writeByte((byte) (mIsRemindersLinkChanged ? 1 : 0));
        outParcel.writeByte((byte) (mIsRefillReminderLinkChanged ? 1 : 0));
        outParcel.writeString(mScanApprovedAt);
        outParcel.writeString(mScanApprovedBy);
        outParcel.writeString(mScanBatch);
        outParcel.writeByte((byte) (mIsMedicationScan ? 1 : 0));
        outParcel.writeString(mDosageQuantity);
        outParcel.writeString(mDosageUnit);
        outParcel.writeParcelable(mReminders, arg1);
        outParcel.writeByte((byte) (mLockedByPharmacy ? 1 : 0));
        outParcel.writeParcelable(mMedicationLocalLinks, arg1);
        outParcel.writeString(mPrescribedByPhone);
        outParcel.writeByte((byte) (mIsStripPackaging ? 1 : 0));
        outParcel.writeByte((byte) (mShowRefillButton ? 1 : 0));
        outParcel.writeString(mStatusLabel);
        outParcel.writeByte((byte) (mShowMedRemindersPrompt ? 1 : 0));
        outParcel.writeByte((byte) (mShowRefillReminderPrompt ? 1 : 0));
        outParcel.writeByte((byte) (mShowMedReminders ? 1 : 0));
        outParcel.writeByte((byte) (mShowRefillReminder ? 1 : 0));
        outParcel.writeSerializable(mAutoRefill);
        outParcel.writeString(mBrandName);
        outParcel.writeString(mInactivationReason);
        outParcel.writeString(mRefillInitiatedAt);
        outParcel.writeParcelable(mCreatedByAuthor, arg1);
        outParcel.writeParcelable(mEditedByAuthor, arg1);
        outParcel.writeParcelable(mDetailsButton, arg1);
        outParcel.writeString(mFootnoteHtml);
        outParcel.writeString(mClientRefId);
        outParcel.writeByte((byte) (mOrderable ? 1 : 0));
    }

    public String getDosageUnit() {
        return mDosageUnit;
    }

    public String getDrugExpiresOn() {
        return mDrugExpiresOn;
    }

    public String getEffective() {
        return mEffective;
    }

    public String getEndOn() {
        return mEndOn;
    }

    public String getFilledBy() {
        return mFilledBy;
    }

    public String getFilledByPhone() {
        return mFilledByPhone;
    }

    public String getFrequency() {
        return mFrequency;
    }

    public String getInactivationReason() {
        return mInactivationReason;
    }

    public String getLastFilledOn() {
        return mLastFilledOn;
    }

    /**
     * Lazily creates an empty link set, so callers never get null. The field stays set afterwards,
     * so later parcel and database writes carry an object rather than null, even where
     * setMedicationLinks had stored an empty set as null.
     */
    public MedicationLinks getLinks() {
        if (mMedicationLinks == null) {
            mMedicationLinks = MedicationLinks.create();
        }
        return mMedicationLinks;
    }

    /**
     * Same lazy creation as getLinks, but with a plain constructor, and the matching field has no
     * emptiness check when set.
     */
    public MedicationLocalLinks getLocalLinks() {
        if (null == mMedicationLocalLinks) {
            mMedicationLocalLinks = new MedicationLocalLinks();
        }
        return mMedicationLocalLinks;
    }

    public String getName() {
        return mName;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getPrescribedBy() {
        return mPrescribedBy;
    }

    public String getPrescribedByPhone() {
        return mPrescribedByPhone;
    }

    public String getPrescribedOn() {
        return mPrescribedOn;
    }

    public String getPrescriptionNumber() {
        return mPrescriptionNumber;
    }

    public String getPurpose() {
        return mPurpose;
    }

    public String getQuantity() {
        return mQuantity;
    }

    public String getRefillInitiatedAt() {
        return mRefillInitiatedAt;
    }

    public String getRefillsExpireOn() {
        return mRefillsExpireOn;
    }

    public String getRefillsOrderedOn() {
        return mRefillsOrderedOn;
    }

    public String getRefillsRemaining() {
        return mRefillsRemaining;
    }

    public String getRemarks() {
        return mRemarks;
    }

    /**
     * Lazily creates an empty reminder list on first read and keeps it in the field.
     */
    public MedicationReminderList getReminders() {
        if (mReminders == null) {
            mReminders = new MedicationReminderList();
        }
        return mReminders;
    }

    public String getScanApprovedAt() {
        return mScanApprovedAt;
    }

    public String getScanApprovedBy() {
        return mScanApprovedBy;
    }

    public String getScanBatch() {
        return mScanBatch;
    }

    public String getStartOn() {
        return mStartOn;
    }

    /**
     * Lowercases the name and returns the tracker type of the first map key found inside it as a
     * substring. It returns null when the name is null, empty or contains no key. Example:
     * Metformin ER 500 mg becomes metformin er 500 mg, which contains metformin, giving
     * bloodGlucose. HashMap iteration order is not defined, so a name holding keys of two
     * different types, such as metformin and lisinopril, can return either one.
     */
    public String getTrackerType() {
        if (!TextUtils.isEmpty(mName)) {
            String lcName = mName.toLowerCase();
            for (Map.Entry<String, String> entry : sMedicationsTrackersMap.entrySet()) {
                if (lcName.contains(entry.getKey())) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    public String getUpdateAt() {
        return mUpdateAt;
    }

    public String getUpdatedAuthorId() {
        return mUpdateAuthorId;
    }

    /**
     * Asks StringExt.isAllPresent about both the filled-by name and its phone. hasPrescriberInfo
     * below checks only the prescriber name, not the prescriber phone.
     */
    public boolean hasPharmacyContactInfo() {
        return StringExt.isAllPresent(getFilledBy(), getFilledByPhone());
    }

    public boolean hasPrescriberInfo() {
        return !TextUtils.isEmpty(getPrescribedBy());
    }

    /**
     * Returns the raw flag only. Use isReallyActive when an end date in the past should count as
     * inactive.
     */
    public boolean isActive() {
        return mActive;
    }

    /**
     * Active and not past its end date: once the end date has gone by the medication no longer
     * counts as active, even with its active flag still set. An end date that does not parse is
     * ignored.
     */
    public boolean isReallyActive() {
        final org.joda.time.LocalDate endOn = TextUtils.isEmpty(mEndOn) ? null : DateUtils.parseDateSafely(mEndOn);
        // LocalDate.now() uses the device's default time zone. Only an end date strictly before
        // today fails, so an end date of today still counts as active, while an end date of
        // yesterday with mActive true gives false.
        return mActive && (endOn == null || !endOn.isBefore(org.joda.time.LocalDate.now()));
    }

    public String getAllergic() {
        return mAllergic;
    }

    public boolean isAllergic() {
        // Empty text maps to null and so to false. Otherwise Boolean.parseBoolean accepts only
        // true in any letter case, so TRUE gives true while yes or 1 give false.
        return Boolean.TRUE.equals(TextUtils.isEmpty(mAllergic) ? null : Boolean.parseBoolean(mAllergic));
    }

    /**
     * Calls getLinks, which may create an empty link set as a side effect. With no links stored,
     * the answer is true.
     */
    public boolean isAsDirected() {
        return !this.getLinks().haveRemindersLink();
    }

    /**
     * Unlike isAllergic, empty text counts as true here. Null or empty gives true, true in any
     * case gives true, and any other text, such as false or no, gives false.
     */
    public boolean isEffective() {
        String eff = getEffective();
        Boolean isEffective = TextUtils.isEmpty(eff) ? null : Boolean.parseBoolean(eff);
        return isEffective == null || Boolean.TRUE.equals(isEffective);
    }

    public boolean isExpired() {
        boolean isExpired = false;
        // Empty expiry text means not expired. Otherwise the text is turned into a DateTime and
        // compared with the current instant.
        if (!TextUtils.isEmpty(mDrugExpiresOn)) {
            isExpired = DateUtils.getDateTimeFromTimestamp(mDrugExpiresOn).isBeforeNow();
        }
        return isExpired;
    }

    public boolean isLockedByPharmacy() {
        return mLockedByPharmacy;
    }

    public boolean isMedicationScan() {
        return mIsMedicationScan;
    }

    public boolean isOrderable() {
        return mOrderable;
    }

    public boolean isRemindersLinkChanged() {
        return mIsRemindersLinkChanged;
    }

    /**
     * Serialize this object to JSON string. Serialization must produce the
     * result compatible for
     * storage in cache database.
     * 
     * @return JSON string
     */
    public String serialize() {
        // Uses GsonFactory's cache factory, the same one deserialize reads with, so this output is
        // the form deserialize expects.
        return GsonFactory.getCacheFactory().toJson(this, Medication.class);
    }

    /**
     * Serialize this object to JSON string. Serialization must produce the
     * result compatible for
     * POST & PUT of API.
     * 
     * @return JSON string
     */
    public String serializeForPost() {
        // Uses the models serializer rather than the cache factory that serialize and deserialize
        // share.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setActive(boolean active) {
        this.mActive = active;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    public void setClientRefId(String clientRefId) {
        mClientRefId = clientRefId;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setDosage(String dosage) {
        this.mDosage = dosage;
    }

    public void setDosageQuantity(String dosageQuantity) {
        mDosageQuantity = dosageQuantity;
    }

    public void setDosageUnit(String dosageUnit) {
        this.mDosageUnit = dosageUnit;
    }

    public void setDrugExpiresOn(String drugExpiresOn) {
        this.mDrugExpiresOn = drugExpiresOn;
    }

    public void setEffective(String effective) {
        this.mEffective = effective;
    }

    public void setEndOn(String endOn) {
        this.mEndOn = endOn;
    }

    public void setFilledBy(String filledBy) {
        this.mFilledBy = filledBy;
    }

    public void setFilledByPhone(String filledByPhone) {
        this.mFilledByPhone = filledByPhone;
    }

    public void setInactivationReason(String inactivationReason) {
        this.mInactivationReason = inactivationReason;
    }

    public void setInstructions(String instructionsText) {
        // Instruction text lands in mFrequency, so getFrequency returns it, and it replaces any
        // frequency already set.
        this.mFrequency = instructionsText;
    }

    public void setLastFilledOn(String lastFilledOn) {
        this.mLastFilledOn = lastFilledOn;
    }

    public void setMedicationLinks(MedicationLinks medicationLinks) {
        // A non-null link set whose id list is empty is stored as null, and passing null also
        // stores null. getLinks later turns either case into a fresh empty link set.
        if (medicationLinks != null && medicationLinks.getIds().size() == 0) {
            // Links without ids are stored as no links
            mMedicationLinks = null;
        } else {
            mMedicationLinks = medicationLinks;
        }
    }

    public void setName(String name) {
        this.mName = name;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Takes the local id from the reference, which must be non-null. This is the same field
        // that the parent-id constructor and setPersonLocalId write.
        mPersonLocalId = reference.mLocalId;
    }

    public void setPersonId(String personId) {
        this.mPersonId = personId;
    }

    public void setPersonLocalId(long personId) {
        this.mPersonLocalId = personId;
    }

    public void setPrescribedBy(String prescribedBy) {
        this.mPrescribedBy = prescribedBy;
    }

    public void setPrescribedOn(String prescribedOn) {
        this.mPrescribedOn = prescribedOn;
    }

    public void setPrescriptionNumber(String prescriptionNumber) {
        this.mPrescriptionNumber = prescriptionNumber;
    }

    public void setPurpose(String purpose) {
        this.mPurpose = purpose;
    }

    public void setQuantity(String quantity) {
        this.mQuantity = quantity;
    }

    public void setRefillRemindersLinkChanged(boolean isChanged) {
        this.mIsRefillReminderLinkChanged = isChanged;
    }

    public void setRefillsExpireOn(String refillsExpireOn) {
        this.mRefillsExpireOn = refillsExpireOn;
    }

    public void setRefillsOrderedOn(String refillsOrderedOn) {
        this.mRefillsOrderedOn = refillsOrderedOn;
    }

    public void setRefillsRemaining(String refillsRemaining) {
        this.mRefillsRemaining = refillsRemaining;
    }

    public void setRemarks(String remarks) {
        this.mRemarks = remarks;
    }

    public void setReminders(MedicationReminderList reminders) {
        this.mReminders = reminders;
    }

    public void setRemindersLinkChanged(boolean isChanged) {
        this.mIsRemindersLinkChanged = isChanged;
    }

    public void setScanApprovedAt(String scanApprovedAt) {
        this.mScanApprovedAt = scanApprovedAt;
    }

    public void setScanApprovedBy(String scanApprovedBy) {
        this.mScanApprovedBy = scanApprovedBy;
    }

    public void setShowMedRemindersPrompt(boolean showMedRemindersPrompt) {
        mShowMedRemindersPrompt = showMedRemindersPrompt;
    }

    public void setShowRefillReminderPrompt(boolean showRefillReminderPrompt) {
        mShowRefillReminderPrompt = showRefillReminderPrompt;
    }

    public void setStartOn(String startOn) {
        this.mStartOn = startOn;
    }

    public void setUpdateAt(String updateAt) {
        this.mUpdateAt = updateAt;
    }

    public void setUpdateAuthorId(String updateAuthorId) {
        this.mUpdateAuthorId = updateAuthorId;
    }

    public boolean pendingScanConfirmation() {
        // True only for a scanned medication that has neither an approval time nor an approver.
        // Either one being set ends the pending state.
        return mIsMedicationScan && TextUtils.isEmpty(mScanApprovedAt) && TextUtils.isEmpty(mScanApprovedBy);
    }

    public boolean  showDetailsButton() {
        // Needs the button object plus a non-empty action URL and a non-empty label. A button
        // missing either one is not shown.
        return ((null != mDetailsButton) &&
                !TextUtils.isEmpty(mDetailsButton.mActionUrl) &&
                !TextUtils.isEmpty(mDetailsButton.mLabel));
    }

}
