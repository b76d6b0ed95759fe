/*
 * Holds one person's account and notification settings as a single model that ORMLite stores in
 * the settings table, Gson maps to and from JSON, and Android passes between components as a
 * Parcelable. Most fields use one key string as both their JSON name and their column name. The
 * row is tied to its person through the local id column, which setParentLocalId or the long
 * constructor fills. Parcel writing and reading walk the fields in one fixed order after the base
 * class's own data, so both sequences must change together.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SettingsDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

/**
 * Settings of a person
 */
@DatabaseTable(daoClass = SettingsDao.class, tableName = "settings")
public final class Settings extends BaseCachedModel implements Parcelable {

    /**
     * Required by Android's Parcelable contract: Parcel calls createFromParcel to rebuild a
     * Settings through the Parcel constructor, and newArray only allocates an empty array of the
     * requested size.
     */
    public static final Creator<Settings> CREATOR = new Creator<Settings>() {

        @Override
        public Settings createFromParcel(Parcel source) {
            return new Settings(source);
        }

        @Override
        public Settings[] newArray(int size) {
            return new Settings[size];
        }
    };

    /**
     * Plain instance with every field of this class at its Java default: null references, false
     * booleans and zero numbers.
     */
    public static Settings create() {
        return new Settings();
    }

    /**
     * Starts an instance already linked to the person with the given local id, the same link
     * setPersonLocalId or setParentLocalId would set later.
     */
    public static Settings create(long personLocalId) {
        return new Settings(personLocalId);
    }

    /**
     * Goes through the copy constructor, which carries over only the time zone of the given
     * instance.
     */
    public static Settings create(Settings ref) {
        return new Settings(ref);
    }

    @Deprecated
    public static final String HIGHEST_NEWS_FEED_SEQ_READ = "highest_news_feed_seq_read";
    /**
     * Each key serves both as a JSON name through SerializedName and as an ORMLite column name
     * through DatabaseField, so changing a value changes the wire format and the table schema at
     * once.
     */
    public static final String HIGHEST_NOTIFICATION_SEQ_READ = "highest_notification_seq_read";
    @Deprecated
    public static final String TOPICS = "topics";
    public static final String INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS = "include_body_in_journal_notifications";
    public static final String EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL = "exclude_body_from_journal_notifications_for_all";
    public static final String TIME_ZONE = "time_zone";
    public static final String TIME_ZONE_CITY = "time_zone_city";
    public static final String ERROR_ALERT = "error_alert";
    public static final String RECEIVE_ASSIGNMENT_NOTIFICATIONS = "receive_assignment_notifications";
    public static final String RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = "receive_journal_entry_notifications";
    public static final String RECEIVE_JOURNAL_COMMENT_NOTIFICATION = "receive_journal_comment_notifications";
    public static final String RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS = "receive_account_summary_notifications";
    public static final String COHORT = "cohort";
    public static final String ICS_ALL_URL = "ics_all_url";
    public static final String TRACKING_CODE = "tracking_code";
    public static final String GOOGLE_API_KEY = "google_api_key";
    public static final String PERIODIC_BACKGROUND_SYNC = "periodic_background_sync";
    public static final String RX_DISCOUNT_CARD = "consented_to_rx_discount_card";
    public static final String IS_INELIGIBLE_FOR_RX_DISCOUNT_FLOW = "is_ineligible_for_rx_discount_flow";
    public static final String PHARMACY_PARTNER = "pharmacy_partner";
    public static final String MEDICARE_SELF_SELECTED_ELIGIBILITY = "medicare_self_selected_eligibility";
    public static final String HUMANA_TRANSFER_ELIGIBLE = "humana_transfer_eligible";
    public static final String COMMUNITY_API_KEY = "community_api_key";
    public static final String COMMUNITY_USERNAME = "community_username";
    public static final String PHARMACY_ORDER_STATE = "pharmacy_order_state";
    public static final String EMAIL = "email";
    public static final String STRIP_MEDS = "strip_meds_if_possible";


    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String SETTINGS_ROOT = "settings";
    public static final String SETTINGS_ATTRIBUTES = "settings_attributes";

    /**
     * Has a getter but no setter, and this class neither writes it to nor reads it from the
     * parcel, so a Settings rebuilt from a Parcel holds null here.
     */
    @SerializedName(ERROR_ALERT)
    @DatabaseField(columnName = ERROR_ALERT)
    public ErrorAlert mErrorAlert;
    /**
     * The column definition declares a reference to persons(_id) with cascading delete and update,
     * tying each settings row to one person row. Unlike its neighbours it carries no
     * SerializedName key.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;
    @SerializedName(COHORT)
    @DatabaseField(columnName = COHORT)
    public String mCohort;
    @SerializedName(EMAIL)
    @DatabaseField(columnName = EMAIL)
    public String mEmail;
    @SerializedName(EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    @DatabaseField(columnName = EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)
    public boolean mExcludeBodyFromJournalNotificationsForAll;
    @SerializedName(HIGHEST_NOTIFICATION_SEQ_READ)
    @DatabaseField(columnName = HIGHEST_NOTIFICATION_SEQ_READ)
    public String mHighestNotificationSeqRead;
    @SerializedName(ICS_ALL_URL)
    @DatabaseField(columnName = ICS_ALL_URL)
    public String mIcsAllUrl;
    @SerializedName(INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    @DatabaseField(columnName = INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)
    public boolean mIncludeBodyInJournalNotifications;
    @SerializedName(RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)
    public boolean mReceiveAccountSummaryNotifications;
    @SerializedName(RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_ASSIGNMENT_NOTIFICATIONS)
    public boolean mReceiveAssignmentNotifications;
    @SerializedName(RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    @DatabaseField(columnName = RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)
    public boolean mReceiveJournalEntryNotifications;
    @SerializedName(RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    @DatabaseField(columnName = RECEIVE_JOURNAL_COMMENT_NOTIFICATION)
    public boolean mReceiveJournalCommentNotifications;
    @SerializedName(TIME_ZONE)
    @DatabaseField(columnName = TIME_ZONE)
    public String mTimeZone;
    @SerializedName(TIME_ZONE_CITY)
    @DatabaseField(columnName = TIME_ZONE_CITY)
    public String mTimeZoneCity;
    @SerializedName(TRACKING_CODE)
    @DatabaseField(columnName = TRACKING_CODE)
    public String mTrackingCode;
    /**
     * Has a JSON key but no DatabaseField, so it travels through JSON and the parcel but is not
     * stored as a column of the settings table.
     */
    @SerializedName(GOOGLE_API_KEY)
    public String mGoogleApiKey;
    /**
     * Primitive int, so an absent value reads as 0 rather than null.
     */
    @SerializedName(PERIODIC_BACKGROUND_SYNC)
    @DatabaseField(columnName = PERIODIC_BACKGROUND_SYNC)
    public int mPeriodicBackgroundSync;

    /**
     * These Boolean wrappers, unlike the primitive flags above, can hold null, which keeps an
     * unset answer apart from false; they go through writeSerializable in the parcel so that null
     * survives the round trip.
     */
    @SerializedName(RX_DISCOUNT_CARD)
    @DatabaseField(columnName = RX_DISCOUNT_CARD)
    public Boolean mConsentedToRxDiscountCard;

    @SerializedName(IS_INELIGIBLE_FOR_RX_DISCOUNT_FLOW)
    @DatabaseField(columnName = IS_INELIGIBLE_FOR_RX_DISCOUNT_FLOW)
    public Boolean mIsIneligibleForRxDiscountFlow;

    @SerializedName(PHARMACY_PARTNER)
    @DatabaseField(columnName = PHARMACY_PARTNER)
    public String mPharmacyPartner;

    @SerializedName(MEDICARE_SELF_SELECTED_ELIGIBILITY)
    @DatabaseField(columnName = MEDICARE_SELF_SELECTED_ELIGIBILITY)
    public Boolean mMedicareSelfSelectedEligibility;

    /**
     * Primitive flag, so it defaults to false, parcels as a single byte and cannot be null.
     */
    @SerializedName(HUMANA_TRANSFER_ELIGIBLE)
    @DatabaseField(columnName = HUMANA_TRANSFER_ELIGIBLE)
    public boolean mHumanaTransferEligible;

    @SerializedName(COMMUNITY_API_KEY)
    @DatabaseField(columnName = COMMUNITY_API_KEY)
    public String mCommunityApiKey;

    @SerializedName(COMMUNITY_USERNAME)
    @DatabaseField(columnName = COMMUNITY_USERNAME)
    public String mCommunityUsername;

    @SerializedName(PHARMACY_ORDER_STATE)
    @DatabaseField(columnName = PHARMACY_ORDER_STATE)
    public String mPharmacyOrderState;

    /**
     * Nullable Boolean; it stays null when neither the JSON, the row nor a setter supplied a
     * value.
     */
    @SerializedName(STRIP_MEDS)
    @DatabaseField(columnName = STRIP_MEDS)
    public Boolean stripMedsPreference;

    /**
     * ORMLite needs a no-argument constructor to create instances for rows it reads back.
     */
    public Settings() {
    }

    /**
     * Copies only the time zone from the source; the person link, the flags and every other field
     * stay at their defaults. A null source throws NullPointerException.
     */
    public Settings(Settings settings) {
        mTimeZone = settings.getTimeZone();
    }

    /**
     * Passes the string to the base constructor and sets no field of this class.
     */
    public Settings(String data) {
        super(data);
    }

    public Settings(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    /**
     * Reads the base class's data first, then every field in exactly the order writeToParcel wrote
     * them; a Parcel carries no field names, so one mismatch in order or type shifts every later
     * value. For example, the first read after super is the long person local id, matching the
     * first write after super.
     */
    public Settings(Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mCohort = parcel.readString();
        mEmail = parcel.readString();
        // Booleans travel as one byte, 1 for true and 0 for false; any nonzero byte reads as true.
        mExcludeBodyFromJournalNotificationsForAll = parcel.readByte() != 0;
        mHighestNotificationSeqRead = parcel.readString();
        mIcsAllUrl = parcel.readString();
        mIncludeBodyInJournalNotifications = parcel.readByte() != 0;
        mReceiveAccountSummaryNotifications = parcel.readByte() != 0;
        mReceiveAssignmentNotifications = parcel.readByte() != 0;
        mReceiveJournalEntryNotifications = parcel.readByte() != 0;
        mReceiveJournalCommentNotifications = parcel.readByte() != 0;
        mTimeZone = parcel.readString();
        mTimeZoneCity = parcel.readString();
        mTrackingCode = parcel.readString();
        mGoogleApiKey = parcel.readString();
        mPeriodicBackgroundSync = parcel.readInt();
        // readSerializable returns Object, so the cast restores the Boolean, including a null that
        // was written.
        mConsentedToRxDiscountCard = (Boolean) parcel.readSerializable();
        mIsIneligibleForRxDiscountFlow = (Boolean) parcel.readSerializable();
        mPharmacyPartner = parcel.readString();
        mMedicareSelfSelectedEligibility = (Boolean) parcel.readSerializable();
        mHumanaTransferEligible = parcel.readByte() != 0;
        mCommunityApiKey = parcel.readString();
        mCommunityUsername = parcel.readString();
        mPharmacyOrderState = parcel.readString();
        stripMedsPreference = (Boolean) parcel.readSerializable();

    }

    /**
     * Writes the whole object as JSON with the cache Gson from GsonFactory; serializeForPost and
     * deserialize use other Gson instances from the same factory, whose settings may differ.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Settings.class);
    }

    /**
     * Same object, but through the model serializer Gson, so the output can differ from serialize
     * depending on how that instance is configured.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this, Settings.class);
    }

    /**
     * Primitives.wrap leaves a non-primitive class unchanged, so this is a checked cast of Gson's
     * result to Settings; a null JSON string gives null back.
     */
    public static Settings deserialize(String string) {
        return Primitives.wrap(Settings.class).cast(GsonFactory.getModelsFactoryDeserializer().fromJson(string, (Type) Settings.class));
    }

    /**
     * Hook from BaseCachedModel that links this row to its owner by copying the reference's local
     * id into the person_local_id field; a null reference throws NullPointerException.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        mPersonLocalId = parentReference.mLocalId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(String mPersonId) {
        this.mPersonId = mPersonId;
    }

    public String getCohort() {
        return mCohort;
    }

    public void setCohort(String cohort) {
        this.mCohort = cohort;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public boolean isExcludeBodyFromJournalNotificationsForAll() {
        return mExcludeBodyFromJournalNotificationsForAll;
    }

    public void setExcludeBodyFromJournalNotificationsForAll(boolean value) {
        mExcludeBodyFromJournalNotificationsForAll = value;
    }

    public String getHighestNotificationSeqRead() {
        return mHighestNotificationSeqRead;
    }

    public void setHighestNotificationSeqRead(String value) {
        mHighestNotificationSeqRead = value;
    }

    public String getIcsAllUrl() {
        return mIcsAllUrl;
    }

    public void setIcsAllUrl(String value) {
        mIcsAllUrl = value;
    }

    public boolean isIncludeBodyInJournalNotifications() {
        return mIncludeBodyInJournalNotifications;
    }

    public void setIncludeBodyInJournalNotifications(boolean value) {
        mIncludeBodyInJournalNotifications = value;
    }

    public boolean isReceiveAccountSummaryNotifications() {
        return mReceiveAccountSummaryNotifications;
    }

    public void setReceiveAccountSummaryNotifications(boolean value) {
        mReceiveAccountSummaryNotifications = value;
    }

    public boolean isReceiveAssignmentNotifications() {
        return mReceiveAssignmentNotifications;
    }

    public void setReceiveAssignmentNotifications(boolean value) {
        mReceiveAssignmentNotifications = value;
    }

    public boolean isReceiveJournalEntryNotifications() {
        return mReceiveJournalEntryNotifications;
    }

    public void setReceiveJournalEntryNotifications(boolean value) {
        mReceiveJournalEntryNotifications = value;
    }

    public boolean isReceiveJournalCommentNotifications() {
        return mReceiveJournalCommentNotifications;
    }

    public void setReceiveJournalCommentNotifications(boolean value) {
        mReceiveJournalCommentNotifications = value;
    }

    public String getTimeZone() {
        return mTimeZone;
    }

    public void setTimeZone(String timezone) {
        mTimeZone = timezone;
    }

    public String getTimeZoneCity() {
        return mTimeZoneCity;
    }

    public void setTimeZoneCity(String timeZoneCity) {
        mTimeZoneCity = timeZoneCity;
    }

    public ErrorAlert getErrorAlert() {
        return mErrorAlert;
    }

    public String getTrackingCode() {
        return mTrackingCode;
    }

    public void setTrackingCode(String mTrackingCode) {
        this.mTrackingCode = mTrackingCode;
    }

    public String getGoogleApiKey() {
        return mGoogleApiKey;
    }

    /**
     * Boxes the primitive field, so the result is never null; a value never set reads as 0.
     */
    public Integer getPeriodicBackgroundSync() {
        return mPeriodicBackgroundSync;
    }

    public void setPeriodicBackgroundSync(int value) {
        mPeriodicBackgroundSync = value;
    }

    public void setMedicareSelfSelectedEligibility(Boolean value) {
        mMedicareSelfSelectedEligibility = value;
    }

    public Boolean getMedicareSelfSelectedEligibility() {
        return mMedicareSelfSelectedEligibility;
    }

    public boolean isHumanaTransferEligible() {
        return mHumanaTransferEligible;
    }

    public String getPharmacyOrderState() {
        return mPharmacyOrderState;
    }

    /**
     * Returns the wrapper, which can be null; unboxing it into a boolean without a check throws
     * NullPointerException when nothing was stored.
     */
    public Boolean isStripMedsPreference() {
        return stripMedsPreference;
    }

    /**
     * Takes a primitive and autoboxes it, so this setter stores true or false but can never put
     * the field back to null.
     */
    public void setStripMedsPreference(boolean shouldStripMeds) {
        this.stripMedsPreference = shouldStripMeds;
    }

    /**
     * Returns the value just stored, so callers can set it and use it in one expression.
     */
    public String setPharmacyOrderState(String pharmacyOrderState) {
        mPharmacyOrderState = pharmacyOrderState;
        return mPharmacyOrderState;
    }

    public String getPharmacyPartner() {
        return mPharmacyPartner;
    }

    /**
     * Calls equals on the Order.PharmacyPartners constant rather than on the field, so a null
     * partner gives false instead of throwing.
     */
    public boolean isCvsPharmacyPartner() {
        return Order.PharmacyPartners.CVS.equals(mPharmacyPartner);
    }

    public String getCommunityApiKey() {
        return mCommunityApiKey;
    }

    /**
     * Returns 0 because the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the base class's data first, then each field in the fixed order Settings(Parcel)
     * reads back. Nullable Booleans go through writeSerializable so null is kept, while primitive
     * booleans become one byte each.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mCohort);
        dest.writeString(mEmail);
        dest.writeByte((byte) (mExcludeBodyFromJournalNotificationsForAll ? 1 : 0));
        dest.writeString(mHighestNotificationSeqRead);
        dest.writeString(mIcsAllUrl);
        dest.writeByte((byte) (mIncludeBodyInJournalNotifications ? 1 : 0));
        dest.writeByte((byte) (mReceiveAccountSummaryNotifications ? 1 : 0));
        dest.writeByte((byte) (mReceiveAssignmentNotifications ? 1 : 0));
        dest.writeByte((byte) (mReceiveJournalEntryNotifications ? 1 : 0));
        dest.writeByte((byte) (mReceiveJournalCommentNotifications ? 1 : 0));
        dest.writeString(mTimeZone);
        dest.writeString(mTimeZoneCity);
        dest.writeString(mTrackingCode);
        dest.writeString(mGoogleApiKey);
        dest.writeInt(mPeriodicBackgroundSync);
        dest.writeSerializable(mConsentedToRxDiscountCard);
        dest.writeSerializable(mIsIneligibleForRxDiscountFlow);
        dest.writeString(mPharmacyPartner);
        dest.writeSerializable(mMedicareSelfSelectedEligibility);
        dest.writeByte((byte) (mHumanaTransferEligible ? 1 : 0));
        dest.writeString(mCommunityApiKey);
        dest.writeString(mCommunityUsername);
        dest.writeString(mPharmacyOrderState);
        // Last value written; a field added after it must also be read after stripMedsPreference
        // in the Parcel constructor.
        dest.writeSerializable(stripMedsPreference);
    }
}
