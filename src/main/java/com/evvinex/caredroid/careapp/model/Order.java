/*
 * Describes one pharmacy order and keeps it in three forms: an ORMLite row in the "orders" table,
 * a Gson-mapped JSON object, and an Android Parcelable that can be passed between components. Each
 * string constant below is both a column name and a JSON key, so one rename changes the stored
 * column and the wire field together. Most fields are public and set directly by callers, and
 * several list getters create an empty list when the field is null. Helper methods keep the ID
 * lists free of duplicates, split the medications into ordered and orderable sets, and list the
 * contact and address fields that are still blank. The parcel constructor and writeToParcel must
 * read and write the fields in exactly the same order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.OrderDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.ListProcessor;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.evvinex.caredroid.careapp.utils.TimeUtils;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// === DATABASE ===
@DatabaseTable(tableName = "orders", daoClass = OrderDao.class)
// ================
public class Order extends BaseCachedModel implements Parcelable, Cloneable
{
    //region: Constants
    public static final String ORDER_ROOT = "order";

    /**
     * Numeric codes for order errors, grouped in an interface so callers can use them as plain int
     * constants; nothing in this class reads them.
     */
    public interface ErrorCodes
    {
        int MISSING_PRODUCT = 1;
        int INVALID_PRODUCT = 2;
        int EXISTING_SUBSCRIPTION = 3;
        int ALREADY_RECEIVED = 4;
    }

    /**
     * Known values for mPharmacyPartner. The annotation carries no meta-annotations, so it only
     * labels a value and the compiler does not check it.
     */
    public @interface PharmacyPartners
    {
        String CVS = "cvs";
    }

    /**
     * The two values that mPackagingType can hold through setStripPackaging and
     * setBottlesPackagingType; removePackagingType sets it back to null.
     */
    public @interface PackagingType
    {
        String STRIPS = "strips";
        String BOTTLES = "bottles";
    }

    /**
     * Values for mDeliveryMethod. Like the other marker annotations here, it does not restrict
     * which string is stored.
     */
    public @interface DeliveryMethod
    {
        String PICKUP = "pickup";
        String DELIVERY = "delivery";
    }

    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";
    public static final String UPDATED_AT = "updated_at";
    public static final String DELIVERY_STREET = "delivery_street";
    public static final String DELIVERY_STREET2 = "delivery_street2";
    public static final String DELIVERY_ZIP_CODE = "delivery_zip_code";
    public static final String DELIVERY_STATE = "delivery_state";
    public static final String DELIVERY_PHONE_NUMBER = "delivery_phone_number";
    public static final String DELIVERY_CITY = "delivery_city";
    public static final String BELOVED_ID = "beloved_id";
    public static final String ALL_MEDICATIONS = "all_medications";
    public static final String UNSYNCED_MEDICATIONS = "unsynced_medications";
    public static final String UTM_MEDIUM = "utm_medium";
    public static final String UTM_CAMPAIGN = "utm_campaign";
    public static final String UTM_SOURCE = "utm_source";
    public static final String HAS_PREVIOUS_ORDERS = "has_previous_orders";
    public static final String EMAIL = "email";
    public static final String LAST_NAME = "last_name";
    public static final String FIRST_NAME = "first_name";
    public static final String COMPLETE = "complete";
    public static final String OFFER_NAME = "offer_name";
    public static final String TAG_NAME = "tag_name";
    public static final String ALLERGIES = "allergies";
    public static final String BIRTH_DATE = "birth_date";
    public static final String GENDER = "gender";
    public static final String CREDIT_CARD_TOKEN = "credit_card_token";
    public static final String DELIVERY_INFO_SUGGESTION = "delivery_info_suggestion";
    /**
     * mOrderState holds the STATE value; isCannotServeYet and existingPharmacyPartner compare it
     * with the two STATE_ constants that follow.
     */
    public static final String STATE = "state";
    public static final String STATE_CANNOT_SERVE_YET = "cannot_serve_yet";
    public static final String STATE_EXISTING_PHARMACY_PARTNER = "existing_pharmacy_partner";
    public static final String MEDICATIONS = "medications";
    public static final String PREVIOUSLY_ORDERED_MEDICATION_IDS = "previously_ordered_medication_ids";
    public static final String SPECIAL_INSTRUCTIONS = "special_instructions";
    public static final String SCAN_SESSION_IDS = "scan_session_ids";
    public static final String IDENTIFICATION_CARD_IDS = "identification_card_ids";
    public static final String TCPA_CONSENT = "tcpa_consent";
    public static final String MEDICARE_CALL_CONSENT = "medicare_call_consent";
    public static final String CHILD_SAFETY_CONSENT = "child_safety_consent";
    public static final String AUTOREFILL_UNDERSTOOD = "autorefill_understood";
    public static final String EMAIL_PHI_CONSENT = "email_phi_consent";
    public static final String PHARMACY_TOS_ACCEPTED = "pharmacy_tos_accepted";
    public static final String SUBMISSION_DELAYED = "submission_delayed";
    public static final String CONTROLLED_MEDICATION_CONSENT = "controlled_medication_consent";
    public static final String SSN_LAST_4 = "ssn_last_4";
    public static final String PHARMACY_PARTNER = "pharmacy_partner";
    public static final String PHARMACY_PARTNER_STORES = "pharmacy_partner_stores";
    public static final String PHARMACY_PARTNER_BRANDING = "pharmacy_partner_branding";
    public static final String PHARMACY_PARTNER_STORE_ID = "pharmacy_partner_store_id";
    public static final String CURRENT_RETAIL_SUBSCRIPTION_SKUS = "current_retail_subscription_skus";
    public static final String DELIVERY_METHOD = "delivery_method";

    // === Abandoned Pages ===
    public @interface AbandonedPage
    {
    }

    /**
     * ABANDONED_PAGE is the key for mAbandonedPage, and the page-* strings after it are the values
     * that setAbandonedPage can be given.
     */
    public static final String ABANDONED_PAGE = "abandoned_page";
    public static final String ABANDONED_PAGE_STORE_SELECTOR = "page-store-selector";
    public static final String ABANDONED_PAGE_HOME = "page-home";
    public static final String ABANDONED_PAGE_ADD_MEDICATIONS = "page-add-medication";
    public static final String ABANDONED_PAGE_DRIVERS_LICENSE = "page-drivers-license";
    public static final String ABANDONED_PAGE_EDIT_ADDRESS = "page-edit-address";
    public static final String ABANDONED_PAGE_INSURANCE = "page-insurance";
    public static final String ABANDONED_PAGE_RETAIL_SUMMARY = "page-summary";

    /**
     * Constants that share a name prefix do not always share a value pattern; this one uses an
     * underscore where the other page values use hyphens, and it is matched only as the exact
     * string.
     */
    public static final String ABANDONED_PHARMACY_CONTACT = "page-pharmacy_contact";
    public static final String ABANDONED_MEDICATION_MANAGER = "page-medication-manager";
    public static final String ABANDONED_PAGE_DELIVERY_INFO = "page-delivery-information";
    public static final String ABANDONED_PAGE_PAYMENT = "page-payment";
    public static final String ADDRESS_VERIFIED = "address_verified";
    public static final String OFFER_NAME_RETAIL = "retail";
    public static final String ABANDONED_PAGE_VERIFY_ADDRESS = "page-verify-address";

    /**
     * Older offer names, kept as constants so that stored or received orders that still carry them
     * can be matched.
     */
    @Deprecated
    public static final String OFFER_NAME_NATIVE_REFILL = "offer_26_refill";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_PACKAGING = "offer_26";
    public static final String OFFER_NAME_EXPRESS_REFILL = "offer_27_express_refill";
    @Deprecated
    public static final String OFFER_NAME_27 = "offer_27";
    @Deprecated
    public static final String OFFER_NAME_27_REFILL = "offer_27_refill";
    @Deprecated
    public static final String OFFER_ID = "offer_id";

    /**
     * Values for the UTM fields (mUtmMedium, mUtmSource, mUtmCampaign), which record where in the
     * app the order flow was started.
     */
    public static final String OFFER_MEDIUM = "app_module";
    public static final String OFFER_SOURCE_TRACKING = "trackers_module";
    public static final String OFFER_SOURCE_MEDS = "meds_module";
    public static final String OFFER_CAMPAIGN_DETAILS = "med_details";
    public static final String OFFER_CAMPAIGN_LIST = "med_list";
    public static final String OFFER_CAMPAIGN_LIST_TRANSFER = "med_item";
    public static final String OFFER_CAMPAIGN_ADHERENCE = "med_adherence";
    public static final String OFFER_CAMPAIGN_TRACKERS = "trackers_list";

    /**
     * These three hold the same strings as ABANDONED_PAGE_ADD_MEDICATIONS, ABANDONED_PAGE_PAYMENT
     * and ABANDONED_PAGE_RETAIL_SUMMARY, so either spelling matches the same stored page.
     */
    public static final String ABANDONDED_PAGE_ADD_MEDICATIONS = "page-add-medication";
    public static final String ABANDONDED_PAGE_PAYMENT = "page-payment";
    public static final String ABANDONDED_PAGE_RETAIL_SUMMARY = "page-summary";

    /**
     * Uses the same string as the PHARMACY_PARTNER key; one is used as an offer name value and the
     * other as a column and JSON key.
     */
    public static final String OFFER_NAME_PHARMACY_PARTNER = "pharmacy_partner";

    @Deprecated
    public static final String OFFER_NAME_NATIVE_ABRIDGED = "offer_28";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_SELF_SERVICE_REFILL = "self_service_refill";
    @Deprecated
    public static final String OFFER_NAME_NATIVE_SELF_SERVICE_PACKAGING = "self_service";

    /**
     * Key for mInsuranceProvided, a Boolean that can be true, false or unset (null).
     */
    public static final String INSURANCE_PROVIDED = "insurance_provided";

    //  Deprecated columns
    // ======================================================================================
    @Deprecated
    public static final String IS_PREGNANT = "is_pregnant";
    @Deprecated
    public static final String INSURANCE_BROKER_OF_RECORD_CONSENT = "insurance_broker_of_record_consent";

    /**
     * Offer names and the subscription key; REGISTRATION names the nested JSON object that is
     * mapped onto mRegistration.
     */
    public static final String OFFER_NAME_VITAMINS_DIABETES = "vitamins_diabetes";
    public static final String OFFER_NAME_VITAMINS_CORE = "vitamins_core";
    public static final String RETAIL_SUBSCRIPTION_SKU = "retail_subscription_sku";
    public static final String REGISTRATION = "registration";

    public static final String ABANDONED_PAGE_PACKAGING_PREFERENCE = "page-packaging-preference";
    @Deprecated
    public static final String ABANDONED_PAGE_ID_CARDS = "page-id-cards";
    // =======================================================================================
    //endregion

    //region: FIELDS
    @SerializedName(PERSON_LOCAL_ID)
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    /**
     * Remote ID of the person the order belongs to. The private constructor also copies it into
     * mBelovedId.
     */
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    /**
     * Private, unlike most fields; read through getBelovedId. When the order is built with create,
     * it holds the same ID as mPersonId.
     */
    @SerializedName(BELOVED_ID)
    @DatabaseField(columnName = BELOVED_ID)
    private String mBelovedId;

    @SerializedName(OFFER_NAME)
    @DatabaseField(columnName = OFFER_NAME)
    public String mOfferName;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    @SerializedName(SPECIAL_INSTRUCTIONS)
    @DatabaseField(columnName = SPECIAL_INSTRUCTIONS)
    public String mSpecialInstructions;

    @SerializedName(FIRST_NAME)
    @DatabaseField(columnName = FIRST_NAME)
    public String mFirstName;

    @SerializedName(LAST_NAME)
    @DatabaseField(columnName = LAST_NAME)
    public String mLastName;

    @SerializedName(EMAIL)
    @DatabaseField(columnName = EMAIL)
    public String mEmail;

    @SerializedName(DELIVERY_STREET)
    @DatabaseField(columnName = DELIVERY_STREET)
    public String mDeliveryStreet;

    @SerializedName(DELIVERY_STREET2)
    @DatabaseField(columnName = DELIVERY_STREET2)
    public String mDeliveryStreet2;

    @SerializedName(DELIVERY_CITY)
    @DatabaseField(columnName = DELIVERY_CITY)
    public String mDeliveryCity;

    @SerializedName(DELIVERY_STATE)
    @DatabaseField(columnName = DELIVERY_STATE)
    public String mDeliveryState;

    @SerializedName(DELIVERY_ZIP_CODE)
    @DatabaseField(columnName = DELIVERY_ZIP_CODE)
    public String mDeliveryZipCode;

    @SerializedName(DELIVERY_PHONE_NUMBER)
    @DatabaseField(columnName = DELIVERY_PHONE_NUMBER)
    public String mDeliveryPhoneNumber;

    @SerializedName(CREDIT_CARD_TOKEN)
    @DatabaseField(columnName = CREDIT_CARD_TOKEN)
    public String mCreditCardToken;

    @SerializedName(GENDER)
    @DatabaseField(columnName = GENDER)
    public String mGender;

    @SerializedName(BIRTH_DATE)
    @DatabaseField(columnName = BIRTH_DATE)
    public String mBirthdate;

    @SerializedName(ALLERGIES)
    @DatabaseField(columnName = ALLERGIES)
    public String mAllergies;

    /**
     * Deprecated, but still stored, serialized and parcelled, so older rows and payloads keep
     * their value.
     */
    @SerializedName(OFFER_ID)
    @DatabaseField(columnName = OFFER_ID)
    @Deprecated
    public String mOfferId;

    /**
     * Medications in the order as sent. getMissingMedicationIdCount counts entries here that have
     * no ID yet, and hasAtLeastOnePrescriberInfo reads this list together with mAllMedications.
     */
    @SerializedName(MEDICATIONS)
    @DatabaseField(columnName = MEDICATIONS)
    public MedicationList mMedicationList;

    /**
     * IDs of medications already ordered. getServiceableMedications and getOrderedMedications use
     * them to split mAllMedications into two groups.
     */
    @SerializedName(PREVIOUSLY_ORDERED_MEDICATION_IDS)
    @DatabaseField(columnName = PREVIOUSLY_ORDERED_MEDICATION_IDS)
    public StringList mPreviouslyOrderedMedicationIds;

    /**
     * Stored as plain text in its column, just like the other string fields.
     */
    @SerializedName(SSN_LAST_4)
    @DatabaseField(columnName = SSN_LAST_4)
    public String mSsnLast4;

    /**
     * This flag and the six after it are all set together by setLegalese; each one is also written
     * and read as its own byte in the parcel.
     */
    @SerializedName(PHARMACY_TOS_ACCEPTED)
    @DatabaseField(columnName = PHARMACY_TOS_ACCEPTED)
    public boolean mPharmacyTosAccepted;

    @SerializedName(AUTOREFILL_UNDERSTOOD)
    @DatabaseField(columnName = AUTOREFILL_UNDERSTOOD)
    public boolean mAutorefillUnderstood;

    @SerializedName(CHILD_SAFETY_CONSENT)
    @DatabaseField(columnName = CHILD_SAFETY_CONSENT)
    public boolean mChildSafetyConsent;

    @SerializedName(CONTROLLED_MEDICATION_CONSENT)
    @DatabaseField(columnName = CONTROLLED_MEDICATION_CONSENT)
    public boolean mControlledMedicationsConsent;

    @SerializedName(EMAIL_PHI_CONSENT)
    @DatabaseField(columnName = EMAIL_PHI_CONSENT)
    public boolean mEmailPhiConsent;

    @SerializedName(TCPA_CONSENT)
    @DatabaseField(columnName = TCPA_CONSENT)
    public boolean mTcpaConsent;

    @SerializedName(MEDICARE_CALL_CONSENT)
    @DatabaseField(columnName = MEDICARE_CALL_CONSENT)
    public boolean mMedicareCallConsent;

    /**
     * Pending scan session IDs. The add methods keep the list free of duplicates and create it on
     * first use.
     */
    @SerializedName(SCAN_SESSION_IDS)
    @DatabaseField(columnName = SCAN_SESSION_IDS)
    public ScanSessionIdList mPendingScanSessionIdList;

    @SerializedName(IDENTIFICATION_CARD_IDS)
    @DatabaseField(columnName = IDENTIFICATION_CARD_IDS)
    public IdentificationCardIdList mIdentificationCardIdList;

    /**
     * Sent and read back as registration.complete (OrderSerializer, OrderDeserializer);
     * getMissingFields reports "Complete" while this is false.
     */
    @DatabaseField(columnName = COMPLETE)
    public boolean mComplete;

    /**
     * Server-side order state; compared with STATE_CANNOT_SERVE_YET and
     * STATE_EXISTING_PHARMACY_PARTNER.
     */
    @SerializedName(STATE)
    @DatabaseField(columnName = STATE)
    public String mOrderState;

    @SerializedName(TAG_NAME)
    @DatabaseField(columnName = TAG_NAME)
    public String mTagName;

    @DatabaseField(columnName = DELIVERY_INFO_SUGGESTION)
    public InfoSuggestion mDeliveryInfoSuggestion;

    /**
     * A boxed Boolean, so null means unset. In the parcel, null is written as 0 and read back as
     * false.
     */
    @SerializedName(IS_PREGNANT)
    @DatabaseField(columnName = IS_PREGNANT)
    @Deprecated
    public Boolean mIsPregnant;

    /**
     * A boxed Boolean, like mIsPregnant. A null value comes back from a parcel as false, not null.
     */
    @SerializedName(INSURANCE_PROVIDED)
    @DatabaseField(columnName = INSURANCE_PROVIDED)
    public Boolean mInsuranceProvided;

    @SerializedName(REGISTRATION)
    public Registration mRegistration;

    @SerializedName(ABANDONED_PAGE)
    @DatabaseField(columnName = ABANDONED_PAGE)
    public String mAbandonedPage;

    @SerializedName(HAS_PREVIOUS_ORDERS)
    @DatabaseField(columnName = HAS_PREVIOUS_ORDERS)
    public boolean mHasPreviousOrders;

    /**
     * Every medication known for the person. Medications whose IDs appear in
     * mPreviouslyOrderedMedicationIds count as ordered, and the rest count as serviceable.
     */
    @SerializedName(ALL_MEDICATIONS)
    @DatabaseField(columnName = ALL_MEDICATIONS)
    public MedicationList mAllMedications;

    @SerializedName(UTM_CAMPAIGN)
    @DatabaseField(columnName = UTM_CAMPAIGN)
    public String mUtmCampaign;

    @SerializedName(UTM_MEDIUM)
    @DatabaseField(columnName = UTM_MEDIUM)
    public String mUtmMedium;

    @SerializedName(UTM_SOURCE)
    @DatabaseField(columnName = UTM_SOURCE)
    public String mUtmSource;

    @SerializedName(ADDRESS_VERIFIED)
    @DatabaseField(columnName = ADDRESS_VERIFIED)
    public boolean mAddressVerified;

    /**
     * Stored in the table but given no JSON key. getAllOrderableMedications adds these after the
     * serviceable medications.
     */
    @DatabaseField(columnName = UNSYNCED_MEDICATIONS)
    public MedicationList mUnsyncedMedications;

    /**
     * The retail subscription SKU chosen for this order, while mCurrentlySubscribedSkus lists the
     * SKUs the person already has.
     */
    @SerializedName(RETAIL_SUBSCRIPTION_SKU)
    @DatabaseField(columnName = RETAIL_SUBSCRIPTION_SKU)
    public String mSku;

    @SerializedName(CURRENT_RETAIL_SUBSCRIPTION_SKUS)
    @DatabaseField(columnName = CURRENT_RETAIL_SUBSCRIPTION_SKUS)
    public StringList mCurrentlySubscribedSkus;

    @SerializedName(DELIVERY_METHOD)
    @DatabaseField(columnName = DELIVERY_METHOD)
    public String mDeliveryMethod;

    /**
     * Has neither a column nor a JSON key, so it survives only in memory and in parcels. It is
     * changed only through the three packaging setters.
     */
    public String mPackagingType;

    @SerializedName(PHARMACY_PARTNER)
    @DatabaseField(columnName = PHARMACY_PARTNER)
    public String mPharmacyPartner;

    @SerializedName(PHARMACY_PARTNER_BRANDING)
    @DatabaseField(columnName = PHARMACY_PARTNER_BRANDING)
    public String mPharmacyPartnerBranding;

    @SerializedName(PHARMACY_PARTNER_STORE_ID)
    @DatabaseField(columnName = PHARMACY_PARTNER_STORE_ID)
    public String mPharmacyPartnerStoreId;

    /**
     * Partner stores on offer, stored as a custom list type in one column.
     */
    @SerializedName(PHARMACY_PARTNER_STORES)
    @DatabaseField(columnName = PHARMACY_PARTNER_STORES)
    public PharmacyPartnerStoreList mPharmacyPartnerStores;

    /**
     * Changed through setCareflowSubmissionDelayed and read through isCareflowSubmissionDelayed.
     */
    @SerializedName(SUBMISSION_DELAYED)
    @DatabaseField(columnName = SUBMISSION_DELAYED)
    public boolean mCareflowSubmissionDelayed;

    /**
     * These three fields have neither a column nor a JSON key; writeToParcel carries them last.
     */
    public String mPharmacyName;
    public String mPharmacyNumber;
    public String mDoctorName;

    // --- DEPRECATED ---
    @SerializedName(INSURANCE_BROKER_OF_RECORD_CONSENT)
    @DatabaseField(columnName = INSURANCE_BROKER_OF_RECORD_CONSENT)
    @Deprecated
    public boolean mInsuranceBrokerOfRecordConsent;
    // ------------------
    //endregion

    //region: Creator
    public static final Creator<Order> CREATOR = new Creator<Order>()
    {
        // Rebuilds an Order through the protected parcel constructor, which reads the fields in
        // the order writeToParcel wrote them.
        @Override
        public Order createFromParcel(Parcel source)
        {
            return new Order(source);
        }

        @Override
        public Order[] newArray(int size)
        {
            return new Order[size];
        }
    };
    //endregion

    //region: Init
    public Order()
    {
        // empty public constructor
    }

    /**
     * Passes a saved ID to BaseCachedModel; no other field is set.
     */
    public Order(String savedId)
    {
        super(savedId);
    }

    /**
     * Used only through create. It copies parseId into both mPersonId and mBelovedId, and it
     * stamps mUpdatedAt with the current UTC time string from TimeUtils.
     */
    private Order(long localId, String parseId, String offerName)
    {
        mPersonLocalId = localId;
        mPersonId = parseId;
        mBelovedId = parseId;
        mOfferName = offerName;
        mUpdatedAt = TimeUtils.getTimeNowUTCStr();
    }

    /**
     * Reads the base-class state first and then each field in the same order writeToParcel wrote
     * it. Adding, removing or moving a field on only one side shifts every later read and corrupts
     * the object.
     */
    protected Order(Parcel in)
    {
        // Must come first because BaseCachedModel.writeToParcel writes the base state before any
        // Order field.
        super(in);
        mPersonId = in.readString();
        mPersonLocalId = in.readLong();
        mSpecialInstructions = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mEmail = in.readString();
        mDeliveryStreet = in.readString();
        mDeliveryStreet2 = in.readString();
        mDeliveryCity = in.readString();
        mDeliveryState = in.readString();
        mDeliveryZipCode = in.readString();
        mDeliveryPhoneNumber = in.readString();
        mCreditCardToken = in.readString();
        mGender = in.readString();
        mBirthdate = in.readString();
        mAllergies = in.readString();
        mOfferId = in.readString();
        mBelovedId = in.readString();
        mUpdatedAt = in.readString();
        mMedicationList = in.readParcelable(MedicationList.class.getClassLoader());
        mPreviouslyOrderedMedicationIds = in.readParcelable(StringList.class.getClassLoader());
        mSsnLast4 = in.readString();
        mPharmacyTosAccepted = in.readByte() != 0;
        mAutorefillUnderstood = in.readByte() != 0;
        mChildSafetyConsent = in.readByte() != 0;
        mControlledMedicationsConsent = in.readByte() != 0;
        mEmailPhiConsent = in.readByte() != 0;
        mTcpaConsent = in.readByte() != 0;
        mMedicareCallConsent = in.readByte() != 0;
        mPendingScanSessionIdList = in.readParcelable(ScanSessionIdList.class.getClassLoader());
        mIdentificationCardIdList = in.readParcelable(IdentificationCardIdList.class.getClassLoader());
        mComplete = in.readByte() != 0;
        mOrderState = in.readString();
        mOfferName = in.readString();
        mTagName = in.readString();
        mDeliveryInfoSuggestion = in.readParcelable(InfoSuggestion.class.getClassLoader());
        // Reads one byte for each boxed Boolean, so a null that was written as 0 becomes false.
        mIsPregnant = in.readByte() != 0;
        mInsuranceProvided = in.readByte() != 0;
        mRegistration = in.readParcelable(Registration.class.getClassLoader());
        mAbandonedPage = in.readString();
        mHasPreviousOrders = in.readByte() != 0;
        mAllMedications = in.readParcelable(MedicationList.class.getClassLoader());
        mUtmCampaign = in.readString();
        mUtmMedium = in.readString();
        mUtmSource = in.readString();
        mAddressVerified = in.readByte() != 0;
        mUnsyncedMedications = in.readParcelable(MedicationList.class.getClassLoader());
        mSku = in.readString();
        mCurrentlySubscribedSkus = in.readParcelable(StringList.class.getClassLoader());
        mDeliveryMethod = in.readString();
        mPackagingType = in.readString();
        mPharmacyPartner = in.readString();
        mPharmacyPartnerBranding = in.readString();
        mPharmacyPartnerStoreId = in.readString();
        mPharmacyPartnerStores = in.readParcelable(PharmacyPartnerStoreList.class.getClassLoader());
        mPharmacyName = in.readString();
        mPharmacyNumber = in.readString();
        mDoctorName = in.readString();
    }

    /**
     * Factory for a new order: localId becomes mPersonLocalId, userId fills both person and
     * beloved IDs, and mUpdatedAt is set to now.
     */
    public static Order create(long userLocalId, String userId, String offerName)
    {
        return new Order(userLocalId, userId, offerName);
    }

    /**
     * Links the order to its parent record by copying the reference's local ID. parentRef must not
     * be null, or reading mLocalId throws.
     */
    @Override
    public void setParentLocalId(Reference parentRef)
    {
        mPersonLocalId = parentRef.mLocalId;
    }

    /**
     * The only way to read mBelovedId from outside the class, since the field is private.
     */
    public String getBelovedId()
    {
        return mBelovedId;
    }

    /**
     * Returns the JSON text that is posted for this order.
     */
    public String serializeForPost()
    {
        // Uses the shared models serializer, which writes the order through OrderSerializer.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Empties the existing list in place and keeps the same object, so a list reference taken
     * earlier from getPendingScanSessionIds sees the change. If the list was never created,
     * nothing happens.
     */
    public void clearPendingScanSessionIds()
    {
        if(mPendingScanSessionIdList != null)
        {
            mPendingScanSessionIdList.clear();
        }
    }

    public void clearIdentificationCardIds()
    {
        if(mIdentificationCardIdList != null)
        {
            mIdentificationCardIdList.clear();
        }
    }

    /**
     * Adds each ID through addPendingScanSessionId, so duplicates are skipped. A null list throws
     * when the loop starts.
     */
    public void addPendingScanSessionIds(List<String> scanSessionIds)
    {
        for(String scanSessionId : scanSessionIds)
        {
            addPendingScanSessionId(scanSessionId);
        }
    }

    /**
     * Creates the list on first use and adds the ID only if it is not already there. For example,
     * adding "a", "b", "a" leaves ["a", "b"].
     */
    public void addPendingScanSessionId(String scanSessionId)
    {
        if(mPendingScanSessionIdList == null)
        {
            mPendingScanSessionIdList = new ScanSessionIdList();
        }
        if(!mPendingScanSessionIdList.contains(scanSessionId))
        {
            mPendingScanSessionIdList.add(scanSessionId);
        }
    }

    /**
     * Adds each ID through addIdentificationCardId, so an ID already present is not added again.
     * The argument must not be null.
     */
    public void addIdentificationCardIds(List<String> identificationCardIds)
    {
        for(String identificationCardId : identificationCardIds)
        {
            addIdentificationCardId(identificationCardId);
        }
    }

    public void addIdentificationCardId(String identificationCardId)
    {
        if(mIdentificationCardIdList == null)
        {
            mIdentificationCardIdList = new IdentificationCardIdList();
        }
        if(!mIdentificationCardIdList.contains(identificationCardId))
        {
            mIdentificationCardIdList.add(identificationCardId);
        }
    }

    /**
     * Does nothing if the list was never created. Otherwise it removes the matching ID; any
     * duplicate entries added directly to the list are not all removed.
     */
    public void removeIdentificationCardId(String identificationCardId)
    {
        if(mIdentificationCardIdList != null)
        {
            mIdentificationCardIdList.remove(identificationCardId);
        }
    }

    public void removeScanSessionId(String scanSessionId)
    {
        if(mPendingScanSessionIdList != null)
        {
            mPendingScanSessionIdList.remove(scanSessionId);
        }
    }

    /**
     * TextUtils.equals accepts null, so an order with no state returns false here instead of
     * throwing.
     */
    public boolean isCannotServeYet()
    {
        return TextUtils.equals(mOrderState, STATE_CANNOT_SERVE_YET);
    }

    public boolean existingPharmacyPartner()
    {
        return TextUtils.equals(mOrderState, STATE_EXISTING_PHARMACY_PARTNER);
    }

    /**
     * Creates an empty list if the field is null and returns the live list itself, so a caller
     * that changes it changes the order.
     */
    public ScanSessionIdList getPendingScanSessionIds()
    {
        if(mPendingScanSessionIdList == null)
        {
            mPendingScanSessionIdList = new ScanSessionIdList();
        }
        return mPendingScanSessionIdList;
    }

    /**
     * Typed as List<String>, but it returns the IdentificationCardIdList field itself, creating it
     * first if needed.
     */
    public List<String> getIdentificationCardIds()
    {
        if(mIdentificationCardIdList == null)
        {
            mIdentificationCardIdList = new IdentificationCardIdList();
        }
        return mIdentificationCardIdList;
    }

    public InfoSuggestion getDeliveryInfoSuggestion()
    {
        return mDeliveryInfoSuggestion;
    }

    public void setDeliveryInfoSuggestion(InfoSuggestion deliveryInfoSuggestion)
    {
        mDeliveryInfoSuggestion = deliveryInfoSuggestion;
    }

    public void setMedicationList(MedicationList medicationList)
    {
        mMedicationList = medicationList;
    }

    public String getOfferName()
    {
        return mOfferName;
    }

    public void setOfferName(String offerName)
    {
        mOfferName = offerName;
    }

    public String getTagName()
    {
        return mTagName;
    }

    public void setTagName(String tagName)
    {
        mTagName = tagName;
    }

    public void setComplete(boolean complete)
    {
        mComplete = complete;
    }

    /**
     * True only when a registration object was received and its own complete flag is set. This
     * does not read mComplete.
     */
    public boolean isRegistrationComplete()
    {
        return mRegistration != null && mRegistration.mComplete;
    }

    /**
     * Get the previously ordered medication ids, init with NPE check
     *
     */
    public List<String> getPreviouslyOrderedMedicationIds()
    {
        if(mPreviouslyOrderedMedicationIds == null)
        {
            mPreviouslyOrderedMedicationIds = new StringList();
        }
        return mPreviouslyOrderedMedicationIds;
    }

    public boolean isAddressVerified()
    {
        return mAddressVerified;
    }

    public long getPersonLocalId()
    {
        return mPersonLocalId;
    }

    public String getPersonId()
    {
        return mPersonId;
    }

    public void setAbandonedPage(String abandonedPage)
    {
        mAbandonedPage = abandonedPage;
    }

    public String getCreditCardToken()
    {
        return mCreditCardToken;
    }

    /**
     * Builds a new address from the name and delivery fields. It does not include email, gender or
     * mDeliveryStreet2 checks, and any null field is passed to the builder as null.
     */
    public PharmacyFlowAddress getPharmacyAddress()
    {
        return PharmacyFlowAddress.builder()
                .firstName(mFirstName)
                .lastName(mLastName)
                .addressLine1(mDeliveryStreet)
                .addressLine2(mDeliveryStreet2)
                .city(mDeliveryCity)
                .state(mDeliveryState)
                .zipcode(mDeliveryZipCode)
                .phone(mDeliveryPhoneNumber)
                .build();
    }

    public String getAllergies()
    {
        return mAllergies;
    }

    /**
     * Sets all seven consent and acknowledgement flags to the same value.
     * mInsuranceBrokerOfRecordConsent is not changed.
     */
    public void setLegalese(boolean agree)
    {
        mAutorefillUnderstood = agree;
        mChildSafetyConsent = agree;
        mPharmacyTosAccepted = agree;
        mControlledMedicationsConsent = agree;
        mEmailPhiConsent = agree;
        mTcpaConsent = agree;
        mMedicareCallConsent = agree;
    }

    /**
     * Creates and stores an empty list if the field is null, so after the first call the field is
     * never null.
     */
    public MedicationList getUnsyncedMedications()
    {
        if(mUnsyncedMedications == null)
        {
            mUnsyncedMedications = new MedicationList();
        }
        return mUnsyncedMedications;
    }

    public void setUnsyncedMedications(MedicationList unsyncedMedications)
    {
        mUnsyncedMedications = unsyncedMedications;
    }

    /**
     * Copies both medication lists into one temporary list so that the fields themselves are not
     * changed. If both lists are null or empty, the result is false.
     */
    public boolean hasAtLeastOnePrescriberInfo()
    {
        final MedicationList medList = new MedicationList();

        if(mMedicationList != null)
        {
            medList.addAll(mMedicationList);
        }
        if(mAllMedications != null)
        {
            medList.addAll(mAllMedications);
        }

        // True as soon as any medication passes the filter below. For example, a medication with a
        // filled-by name but no phone and no prescriber fails, while one with only a prescriber
        // passes.
        return ListProcessor.on(medList).any(new ListProcessor.ListFilter<Medication>()
        {
            @Override
            public boolean keep(Medication medication)
            {
                // The filled-by pair counts only when both values pass StringExt.isAllPresent; a
                // prescriber counts on its own when it is not empty.
                return StringExt.isAllPresent(medication.getFilledBy(), medication.getFilledByPhone()) || !TextUtils.isEmpty(medication.getPrescribedBy());
            }
        });
    }

    /**
     * Serviceable medications come first and unsynced ones after them. No duplicates are removed,
     * and calling this creates mUnsyncedMedications if it was null.
     */
    public List<Medication> getAllOrderableMedications()
    {
        final MedicationList medications = new MedicationList();
        medications.addAll(getServiceableMedications());
        medications.addAll(getUnsyncedMedications());
        return medications;
    }

    /**
     * Keeps each medication from mAllMedications whose ID is not among the previously ordered IDs.
     * For example, with all = [A, B, C] and ordered = [B], the result is [A, C].
     */
    public List<Medication> getServiceableMedications()
    {
        final List<Medication> serviceableMeds = new ArrayList<>();
        if(ListProcessor.hasItems(mAllMedications))
        {
            for(final Medication med : mAllMedications)
            {
                // This call creates mPreviouslyOrderedMedicationIds if it was null, so with no
                // history every medication is treated as serviceable.
                if(!getPreviouslyOrderedMedicationIds().contains(med.getId()))
                {
                    serviceableMeds.add(med);
                }
            }
        }
        return serviceableMeds;
    }

    /**
     * The complement of getServiceableMedications: with all = [A, B, C] and ordered = [B], this
     * returns [B]. Both methods keep the order of mAllMedications.
     */
    public List<Medication> getOrderedMedications()
    {
        final List<Medication> orderedMeds = new ArrayList<>();
        if(ListProcessor.hasItems(mAllMedications))
        {
            for(final Medication med : mAllMedications)
            {
                if(getPreviouslyOrderedMedicationIds().contains(med.getId()))
                {
                    orderedMeds.add(med);
                }
            }
        }
        return orderedMeds;
    }

    /**
     * Returns labels for blank fields in a fixed order: name, email, gender, phone, birth date,
     * then address and the completion flag. An empty array means all of them are filled. For
     * example, with only the email blank and mComplete false, it returns ["Email", "Complete"].
     */
    public JSONArray getMissingFields()
    {
        JSONArray result = new JSONArray();
        // TextUtils.isEmpty treats null and "" as blank, but a string of spaces counts as filled.
        if(TextUtils.isEmpty(mFirstName))
        {
            result.put("First name");
        }
        if(TextUtils.isEmpty(mLastName))
        {
            result.put("Last name");
        }
        if(TextUtils.isEmpty(mEmail))
        {
            result.put("Email");
        }
        if(TextUtils.isEmpty(mGender))
        {
            result.put("Gender");
        }
        if(TextUtils.isEmpty(mDeliveryPhoneNumber))
        {
            result.put("Phone number");
        }
        if(TextUtils.isEmpty(mBirthdate))
        {
            result.put("Birth date");
        }
        if(TextUtils.isEmpty(mDeliveryStreet))
        {
            result.put("Address Line 1");
        }
        if(TextUtils.isEmpty(mDeliveryZipCode))
        {
            result.put("Zip Code");
        }
        if(TextUtils.isEmpty(mDeliveryState))
        {
            result.put("State");
        }
        if(TextUtils.isEmpty(mDeliveryCity))
        {
            result.put("City");
        }
        // Checks the top-level mComplete flag, not the nested mRegistration flag.
        if(!mComplete)
        {
            result.put("Complete");
        }
        return result;
    }

    /**
     * Counts the entries in mMedicationList, not in mAllMedications, whose ID is null or empty.
     * For example, [id "7", id "", id null] gives 2, and a null list gives 0.
     */
    public int getMissingMedicationIdCount()
    {
        int missingMedCount = 0;
        if(mMedicationList != null)
        {
            for(final Medication med : mMedicationList)
            {
                if(TextUtils.isEmpty(med.getId()))
                {
                    missingMedCount++;
                }
            }
        }
        return missingMedCount;
    }

    public void setCareflowSubmissionDelayed(boolean submissionDelayed)
    {
        mCareflowSubmissionDelayed = submissionDelayed;
    }

    public boolean isCareflowSubmissionDelayed()
    {
        return mCareflowSubmissionDelayed;
    }

    public String getPharmacyPartnerBranding()
    {
        return mPharmacyPartnerBranding;
    }

    public void setPharmacyPartnerBranding(String pharmacyPartnerBranding)
    {
        mPharmacyPartnerBranding = pharmacyPartnerBranding;
    }

    public boolean isCvsPartner()
    {
        return false;
    }

    /**
     * Creates an empty list when the field is null and returns the stored list, so changes made by
     * the caller are kept on the order.
     */
    public StringList getCurrentlySubscribedSkus()
    {
        if(mCurrentlySubscribedSkus == null)
        {
            mCurrentlySubscribedSkus = new StringList();
        }
        return mCurrentlySubscribedSkus;
    }

    public String getPharmacyPartnerStoreId()
    {
        return mPharmacyPartnerStoreId;
    }

    public void setPharmacyPartnerStoreId(String pharmacyPartnerStoreId)
    {
        mPharmacyPartnerStoreId = pharmacyPartnerStoreId;
    }

    public String getPharmacyPartner()
    {
        return mPharmacyPartner;
    }

    /**
     * Returns the stored string unchanged, which may be null. Nothing here checks it against the
     * DeliveryMethod values.
     */
    public
    @DeliveryMethod
    String getDeliveryMethod()
    {
        return mDeliveryMethod;
    }

    public void setDeliveryMethod(@DeliveryMethod String deliveryMethod)
    {
        mDeliveryMethod = deliveryMethod;
    }

    /**
     * Null until one of the packaging setters is called, and null again after removePackagingType.
     */
    public
    @PackagingType
    String getPackagingType()
    {
        return mPackagingType;
    }

    public void setStripPackaging()
    {
        mPackagingType = PackagingType.STRIPS;
    }

    public void setBottlesPackagingType()
    {
        mPackagingType = PackagingType.BOTTLES;
    }

    public void removePackagingType()
    {
        mPackagingType = null;
    }

    /**
     * True when mPharmacyPartner is null or the empty string.
     */
    public boolean hasNoPartner()
    {
        return TextUtils.isEmpty(mPharmacyPartner);
    }
    //endregion

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // Writes the base-class state and then every field in a fixed order, which the parcel
        // constructor reads in the same order. Any new field must be added at the same position in
        // both methods.
        super.writeToParcel(dest, flags);
        dest.writeString(mPersonId);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mSpecialInstructions);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeString(mEmail);
        dest.writeString(mDeliveryStreet);
        dest.writeString(mDeliveryStreet2);
        dest.writeString(mDeliveryCity);
        dest.writeString(mDeliveryState);
        dest.writeString(mDeliveryZipCode);
        dest.writeString(mDeliveryPhoneNumber);
        dest.writeString(mCreditCardToken);
        dest.writeString(mGender);
        dest.writeString(mBirthdate);
        dest.writeString(mAllergies);
        dest.writeString(mOfferId);
        dest.writeString(mBelovedId);
        dest.writeString(mUpdatedAt);
        // writeParcelable accepts null and the reader then gets null back, so lists that were
        // never created stay null after the round trip.
        dest.writeParcelable(mMedicationList, flags);
        dest.writeParcelable(mPreviouslyOrderedMedicationIds, flags);
        dest.writeString(mSsnLast4);
        dest.writeByte((byte) (mPharmacyTosAccepted ? 1 : 0));
        dest.writeByte((byte) (mAutorefillUnderstood ? 1 : 0));
        dest.writeByte((byte) (mChildSafetyConsent ? 1 : 0));
        dest.writeByte((byte) (mControlledMedicationsConsent ? 1 : 0));
        dest.writeByte((byte) (mEmailPhiConsent ? 1 : 0));
        dest.writeByte((byte) (mTcpaConsent ? 1 : 0));
        dest.writeByte((byte) (mMedicareCallConsent ? 1 : 0));
        dest.writeParcelable(mPendingScanSessionIdList, flags);
        dest.writeParcelable(mIdentificationCardIdList, flags);
        dest.writeByte((byte) (mComplete ? 1 : 0));
        dest.writeString(mOrderState);
        dest.writeString(mOfferName);
        dest.writeString(mTagName);
        dest.writeParcelable(mDeliveryInfoSuggestion, flags);
        // Boolean.TRUE.equals treats null like false, so the boxed flags never unbox a null here.
        dest.writeByte(((byte) (Boolean.TRUE.equals(mIsPregnant) ? 1 : 0)));
        dest.writeByte(((byte) (Boolean.TRUE.equals(mInsuranceProvided) ? 1 : 0)));
        dest.writeParcelable(mRegistration, flags);
        dest.writeString(mAbandonedPage);
        dest.writeByte(((byte) (mHasPreviousOrders ? 1 : 0)));
        dest.writeParcelable(mAllMedications, flags);
        dest.writeString(mUtmCampaign);
        dest.writeString(mUtmMedium);
        dest.writeString(mUtmSource);
        dest.writeByte(((byte) (mAddressVerified ? 1 : 0)));
        dest.writeParcelable(mUnsyncedMedications, flags);
        dest.writeString(mSku);
        dest.writeParcelable(mCurrentlySubscribedSkus, flags);
        dest.writeString(mDeliveryMethod);
        dest.writeString(mPackagingType);
        dest.writeString(mPharmacyPartner);
        dest.writeString(mPharmacyPartnerBranding);
        dest.writeString(mPharmacyPartnerStoreId);
        dest.writeParcelable(mPharmacyPartnerStores, flags);
        dest.writeString(mPharmacyName);
        dest.writeString(mPharmacyNumber);
        dest.writeString(mDoctorName);
    }

    /**
     * Returns 0 because no field of the order is a file descriptor or another special parcel
     * object.
     */
    @Override
    public int describeContents()
    {
        return 0;
    }

    //region: Helper classes
    // === Simple classes ===
    static final class Registration implements Parcelable
    {
        /**
         * Gets its value from the "complete" key inside the nested registration JSON object. It is
         * separate from Order.mComplete.
         */
        @SerializedName(COMPLETE)
        boolean mComplete;

        //region: Creator
        public static final Creator<Registration> CREATOR = new Creator<Registration>()
        {
            @Override
            public Registration createFromParcel(Parcel source)
            {
                return new Registration(source);
            }

            @Override
            public Registration[] newArray(int size)
            {
                return new Registration[size];
            }
        };
        //endregion

        protected Registration(Parcel in)
        {
            // Reads the single byte that writeToParcel writes, where any non-zero value means
            // true.
            mComplete = in.readByte() != 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags)
        {
            // Writes the flag as one byte, 1 or 0, which the parcel constructor reads back.
            dest.writeByte((byte) (mComplete ? 1 : 0));
        }

        @Override
        public int describeContents()
        {
            return 0;
        }
    }
    //endregion
}
