/*
 * Models a care contact as one record that is stored as a row of the contacts table through
 * ORMLite, turned into JSON with Gson, and passed between Android components as a Parcel. The
 * public fields are the single shared state: annotated accessors, the database mapping, both Gson
 * instances and the parcel methods all read and write them directly. Derived views such as the
 * best-fit name, first and last name, formatted address and preferred phone number are computed on
 * each call from those fields and never cached. A static routine walks medications whose pharmacy
 * name and phone are filled in and tags each matching uncategorized contact as a pharmacy.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.google.InfoSuggestion;
import com.evvinex.caredroid.careapp.service.api.placesapi.PlaceResult;
import com.evvinex.caredroid.careapp.ui.common.content.ContactQueryUtil;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.DriverLicenseParser;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.List;

/**
 * Rows are reached through ContactDao. ORMLite, Gson and the Parcel code each touch the fields
 * separately, so a new field must be added to every representation it has to survive, including
 * both parcel methods in the same position.
 */
@DatabaseTable(daoClass = ContactDao.class, tableName = "contacts")
public class Contact extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String CONTACT_ROOT = "contact";
    public static final String CONTACT_ATTRIBUTES = "contact_attributes";

    /**
     * Each of these strings is used both as an ORMLite column name and as the Gson key of the
     * matching field, so renaming one changes the table schema and the JSON format together.
     */
    public static final String NAME = "name";
    public static final String AVATAR_MEDIUM = "avatar_medium";
    public static final String COMPANY_NAME = "company_name";
    public static final String BEST_NAME = "best_name";
    public static final String PARTNER = "partner";
    public static final String PREPOPULATED_CONTENT_TAG = "prepopulated_content_tag";

    @Deprecated
    public static final String ADDRESS = "address";
    public static final String STREET_ADDRESS_1 = "street_address";
    public static final String STREET_ADDRESS_2 = "street_address2";
    public static final String CITY = "city";
    public static final String STATE = "state";
    public static final String POSTAL_CODE = "postal_code";

    public static final String DESCRIPTION = "description";
    public static final String REMARKS = "remarks";
    public static final String WEBSITE = "website";
    
    public static final String CALLED_BY = "called_by";

    /**
     * Key of the phone list in JSON only. The single-valued phone columns below are separate
     * fields and are not derived from this list in this class.
     */
    public static final String PHONE_NUMBERS = "phone_numbers";
    public static final String PHONE_NUMBER_CELL = "phone_number_cell";
    public static final String PHONE_NUMBER_HOME = "phone_number_home";
    public static final String PHONE_NUMBER_WORK = "phone_number_work";
    public static final String PHONE_NUMBER_FAX = "phone_number_fax";

    public static final String EMAIL_ADDRESSES = "email_addresses";
    public static final String EMAIL_ADDRESS_HOME = "email_address_home";
    public static final String EMAIL_ADDRESS_WORK = "email_address_work";

    @Deprecated
    public static final String INFO_SUGGESTION = "info_suggestion";
    @Deprecated
    public static final String PLACE_SUGGESTION = "place_suggestions";

    public static final String AVATAR_HAS_CHANGED = "avatar_has_changed";
    public static final String TEMPORARY_UPLOAD = "temporary_upload";

    public static final String IS_CAREGIVER = "is_caregiver";
    public static final String IS_SYNTHETIC = "synthetic";
    public static final String IS_REAL_CONTACT = "is_real_contact";
    public static final String IS_CONTACT_FOR_PERSON = "is_contact_for_person";
    @Deprecated
    public static final String IS_IMMUTABLE = "is_immutable";
    public static final String CONTACT_FOR_PERSON_ID = "contact_for_person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";

    public static final String UPDATED_AT = "updated_at";
    public static final String CREATED_AT = "created_at";
    /**
     * These id keys appear only as column names; no field carries them as a Gson name, so they are
     * kept in the database and in parcels only.
     */
    public static final String EMAIL_ADDRESS_HOME_ID = "email_address_home_id";
    public static final String EMAIL_ADDRESS_WORK_ID = "email_address_work_id";
    public static final String PHONE_NUMBER_CELL_ID = "phone_number_cell_id";
    public static final String PHONE_NUMBER_WORK_ID = "phone_number_work_id";
    public static final String PHONE_NUMBER_HOME_ID = "phone_number_home_id";
    public static final String PHONE_NUMBER_FAX_ID = "phone_number_fax_id";

    /**
     * Label strings for phone and email kinds. The phone and email labels share the values home
     * and work, so a label alone does not tell the two apart.
     */
    public static final String LABEL_PHONE_NUMBER_CELL = "cell";
    public static final String LABEL_PHONE_NUMBER_WORK = "work";
    public static final String LABEL_PHONE_NUMBER_HOME = "home";
    public static final String LABEL_PHONE_NUMBER_FAX = "fax";

    public static final String LABEL_EMAIL_HOME = "home";
    public static final String LABEL_EMAIL_WORK = "work";

    public static final String PHONE_NUMBERS_ATTRIBUTES = "phone_numbers_attributes";
    public static final String EMAIL_ADDRESSES_ATTRIBUTES = "email_addresses_attributes";


    public static final String LABEL_ID = "id";

    public static final String CATEGORY = "category";

    /**
     * Local row id of the owning person. The column definition declares a reference to
     * persons(_id) with cascade on delete and update. The field has no Gson name annotation, and
     * it is set by the constructor, the setter or setParentLocalId.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    /**
     * Server id of the person this contact represents. setContactForPersonId also raises
     * mIsContactForPerson, but writing this field directly does not.
     */
    @SerializedName(CONTACT_FOR_PERSON_ID)
    @DatabaseField(columnName = CONTACT_FOR_PERSON_ID)
    public String mContactForPersonId;

    /**
     * Stored in the database and parcel, with no Gson name annotation. It is changed by
     * setIsContactForPerson or as a side effect of setContactForPersonId.
     */
    @DatabaseField(columnName = IS_CONTACT_FOR_PERSON)
    public boolean mIsContactForPerson;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    @SerializedName(NAME)
    @DatabaseField(columnName = NAME)
    public String mName;

    @SerializedName(PHONE_NUMBER_CELL)
    @DatabaseField(columnName = PHONE_NUMBER_CELL)
    public String mPhoneNumberCell;

    /**
     * Each phone and email value has a companion id column kept beside it; both are copied
     * together in the parcel so a value and its id stay paired.
     */
    @DatabaseField(columnName = PHONE_NUMBER_CELL_ID)
    public String mPhoneNumberCellId;

    @SerializedName(PHONE_NUMBER_WORK)
    @DatabaseField(columnName = PHONE_NUMBER_WORK)
    public String mPhoneNumberWork;

    @DatabaseField(columnName = PHONE_NUMBER_WORK_ID)
    public String mPhoneNumberWorkId;

    @SerializedName(PHONE_NUMBER_HOME)
    @DatabaseField(columnName = PHONE_NUMBER_HOME)
    public String mPhoneNumberHome;

    @DatabaseField(columnName = PHONE_NUMBER_HOME_ID)
    public String mPhoneNumberHomeId;

    @SerializedName(PHONE_NUMBER_FAX)
    @DatabaseField(columnName = PHONE_NUMBER_FAX)
    public String mPhoneNumberFax;

    @DatabaseField(columnName = PHONE_NUMBER_FAX_ID)
    public String mPhoneNumberFaxId;

    @SerializedName(EMAIL_ADDRESS_HOME)
    @DatabaseField(columnName = EMAIL_ADDRESS_HOME)
    public String mEmailAddressHome;

    @DatabaseField(columnName = EMAIL_ADDRESS_HOME_ID)
    public String mEmailAddressHomeId;

    @SerializedName(EMAIL_ADDRESS_WORK)
    @DatabaseField(columnName = EMAIL_ADDRESS_WORK)
    public String mEmailAddressWork;

    @DatabaseField(columnName = EMAIL_ADDRESS_WORK_ID)
    public String mEmailAddressWorkId;

    /**
     * Kept in the table and in parcels, but getFormattedAddress, getFlowAddress and the address
     * checks use only the five split address fields.
     */
    @Deprecated
    @DatabaseField(columnName = ADDRESS)
    public String mAddress;

    @SerializedName(STREET_ADDRESS_1)
    @DatabaseField(columnName = STREET_ADDRESS_1)
    public String mStreetAddress1;

    @SerializedName(STREET_ADDRESS_2)
    @DatabaseField(columnName = STREET_ADDRESS_2)
    public String mStreetAddress2;

    @SerializedName(CITY)
    @DatabaseField(columnName = CITY)
    public String mCity;

    @SerializedName(STATE)
    @DatabaseField(columnName = STATE)
    public String mState;

    @SerializedName(POSTAL_CODE)
    @DatabaseField(columnName = POSTAL_CODE)
    public String mPostalCode;

    @SerializedName(AVATAR_MEDIUM)
    @DatabaseField(columnName = AVATAR_MEDIUM)
    public String mAvatarMedium;

    @SerializedName(BEST_NAME)
    @DatabaseField(columnName = BEST_NAME)
    public String mBestName;

    @SerializedName(CALLED_BY)
    @DatabaseField(columnName = CALLED_BY)
    public String mCalledBy;

    @SerializedName(COMPANY_NAME)
    @DatabaseField(columnName = COMPANY_NAME)
    public String mCompanyName;

    @SerializedName(IS_CAREGIVER)
    @DatabaseField(columnName = IS_CAREGIVER)
    public boolean mIsCareGiver;

    /**
     * The column default of "0" makes rows inserted without a value read back as false.
     */
    @SerializedName(IS_SYNTHETIC)
    @DatabaseField(columnName = IS_SYNTHETIC, defaultValue = "0")
    public boolean mIsSynthetic;

    @SerializedName(DESCRIPTION)
    @DatabaseField(columnName = DESCRIPTION)
    public String mDescription;

    @SerializedName(REMARKS)
    @DatabaseField(columnName = REMARKS)
    public String mRemarks;

    @SerializedName(WEBSITE)
    @DatabaseField(columnName = WEBSITE)
    public String mWebsite;

    /**
     * Stored and parceled, with no Gson name annotation; no method in this class reads or writes
     * it.
     */
    @DatabaseField(columnName = IS_REAL_CONTACT)
    public boolean mIsRealContact;

    @DatabaseField(columnName = AVATAR_HAS_CHANGED)
    public boolean mAvatarHasChanged;

    /**
     * Both suggestion arrays are persisted in their own columns and parceled as typed arrays using
     * their element types' CREATOR.
     */
    @Deprecated
    @DatabaseField(columnName = INFO_SUGGESTION)
    public InfoSuggestion[] mSuggestions;

    @Deprecated
    @DatabaseField(columnName = PLACE_SUGGESTION)
    public PlaceResult[] mPlaceSuggestions;

    /**
     * Present in JSON and parcels only; it has no database column, so it is lost when a contact is
     * reloaded from the table.
     */
    @SerializedName(TEMPORARY_UPLOAD)
    public String mTemporaryUploadUuid;

    /**
     * Both lists travel in JSON and parcels but are not columns of the contacts table, so a
     * contact loaded from the database has them only if other code fills them.
     */
    @SerializedName(PHONE_NUMBERS)
    public List<Phone> mPhoneNumbers;

    @SerializedName(EMAIL_ADDRESSES)
    public List<Email> mEmailAddresses;

    /**
     * Has neither a column nor a Gson name; the parcel is the only place this flag survives
     * outside the object.
     */
    public boolean mIsAlreadySetup;

    /**
     * Mapped with a literal column name equal to IS_IMMUTABLE; it is also parceled.
     */
    @Deprecated
    @DatabaseField(columnName = "is_immutable")
    public boolean mIsImmutable;


    @SerializedName(PARTNER)
    @DatabaseField(columnName = PARTNER)
    public String mPartner;

    @SerializedName(PREPOPULATED_CONTENT_TAG)
    @DatabaseField(columnName = PREPOPULATED_CONTENT_TAG)
    public String mPrepopulatedContentTag;

    /**
     * Expected to hold one of the Category constants; isPharmacy and
     * updateCategoryForPharmacyContacts compare against CATEGORY_PHARMACY.
     */
    @SerializedName(CATEGORY)
    @DatabaseField(columnName = CATEGORY)
    public String mCategory;

    /***********************************************************************************************
     * 
     * STATIC DECLARATIONS
     * 
     ***********************************************************************************************/

    public static Contact create() {
        // A contact made this way has person local id 0 until setPersonLocalId or setParentLocalId
        // links it to a person.
        return create(0L);
    }

    public static Contact create(long personLocalId) {
        // Delegates to the long constructor, which passes 0L to the base model and keeps the
        // person link here.
        return new Contact(personLocalId);
    }

    public static Contact create(String id) {
        // Delegates to the String constructor, which hands the id to the base model and sets no
        // Contact fields.
        return new Contact(id);
    }

    public static Contact createFromDriverLicense(String content) throws ParseException {
        Contact contact = create();
        // The parsed fields are not applied to the contact.
        new DriverLicenseParser(content).parse();
        return contact;
    }

    public static Contact deserialize(String json) {

        // Uses the same cache Gson instance as serialize, so serialize output is what this method
        // expects to read back.
        final Gson gson = GsonFactory.getCacheFactory();
        Object object = gson.fromJson(json, (Type) Contact.class);
        // Primitives.wrap returns Contact.class unchanged because Contact is not a primitive, so
        // this is a plain checked cast of the Gson result.
        return Primitives.wrap(Contact.class).cast(object);
    }

    public Contact(long personLocalId) {
        // Passes 0L to the base model constructor and then records the owning person's local row
        // id.
        super(0L);
        mPersonLocalId = personLocalId;
    }

    /**
     * The no-argument constructor leaves every field at its Java default; ORMLite needs such a
     * constructor to build rows it reads.
     */
    public Contact() {}

    public static String resolveNameFromSession(Context context, String personId,
            String sessionPersonId, String name) {
        // TextUtils.equals treats two nulls as equal, so a null personId with a null session id
        // also yields the localized "you" string; otherwise the given name is returned unchanged,
        // even if null.
        return TextUtils.equals(personId, sessionPersonId) ? context
                .getString(R.string.you) : name;
    }

/* *************************************************************************************************
 *                                              HELPERS                                           *
************************************************************************************************* */

    @Override
    public Object clone() {
        Contact contact = null;
        try {
            // Returns the base class's clone cast to Contact; the local stays null only if that
            // call throws.
            contact = (Contact) super.clone();
        } catch (CloneNotSupportedException exception) {
            // Cannot happen: Contact implements Cloneable.
        }
        return contact;
    }

    @Deprecated
    public String getAddress() {
        return mAddress;
    }

    public String getAvatarMedium() {
        return mAvatarMedium;
    }

    public void setAvatarMedium(String avatarMedium) {
        this.mAvatarMedium = avatarMedium;
    }

    /**
     * Get the name of this Contact.  If a best_name is present, return that.
     * If no best_name is present return the "name" field.
     * @return the name of the contact, giving priority to best_name field.
     */
    public String getBestFitName() {
        // TextUtils.isEmpty treats both null and "" as absent, so an empty best name falls back to
        // mName, which may itself be null.
        return !TextUtils.isEmpty(mBestName)?mBestName:mName;
    }

    public String getBestName() {
        return mBestName;
    }

    public void setBestName(String bestName) {
        this.mBestName = bestName;
    }

    public String getCalledBy() {
        return mCalledBy;
    }

    public void setCalledBy(String calledBy) {
        this.mCalledBy = calledBy;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        this.mCity = city;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public void setCompanyName(String companyName) {
        this.mCompanyName = companyName;
    }

    public String getContactForPersonId() {
        return mContactForPersonId;
    }

    public void setContactForPersonId(String contactForPersonId) {
        this.mContactForPersonId = contactForPersonId;
        // Setting any id, including null, marks the contact as representing a person; clearing
        // that mark takes a separate setIsContactForPerson(false).
        this.mIsContactForPerson = true;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public String getEmailAddressHome() {
        return mEmailAddressHome;
    }

    public void setEmailAddressHome(String emailAddressHome) {
        this.mEmailAddressHome = emailAddressHome;
    }

    public String getEmailAddressHomeId() {
        return mEmailAddressHomeId;
    }

    public void setEmailAddressHomeId(String emailAddressHomeId) {
        this.mEmailAddressHomeId = emailAddressHomeId;
    }

    public String getEmailAddressWork() {
        return mEmailAddressWork;
    }

    public void setEmailAddressWork(String emailAddressWork) {
        this.mEmailAddressWork = emailAddressWork;
    }

    public String getEmailAddressWorkId() {
        return mEmailAddressWorkId;
    }

    public void setEmailAddressWorkId(String emailAddressWorkId) {
        this.mEmailAddressWorkId = emailAddressWorkId;
    }

    public String getFirstName() {
        // Splits the name from getFullNameOrCalledBy at its last space, not its first: "Mary Ann
        // Smith" gives "Mary Ann". A name with no space is returned whole, and an empty or absent
        // name gives "".
        String firstName = "";
        String fullname = getFullNameOrCalledBy();
        if(!TextUtils.isEmpty(fullname)) {
            firstName = fullname;
            int firstSpace = fullname.lastIndexOf(" ");
            if(firstSpace >= 0) {
                firstName = fullname.substring(0, firstSpace);
            }
        }

        return firstName;
    }

    public PharmacyFlowAddress getFlowAddress() {
        // Maps the five split address fields one to one onto the pharmacy flow builder, with the
        // postal code going to zipcode; the deprecated mAddress is not used.
        return PharmacyFlowAddress.builder()
                .addressLine1(mStreetAddress1)
                .addressLine2(mStreetAddress2)
                .city(mCity)
                .state(mState)
                .zipcode(mPostalCode)
                .build();
    }

    public String getFormattedAddress() {

        // Every part is trimmed first, so whitespace-only values count as absent in the emptiness
        // checks below.
        String streetAddress1 = StringExt.trim(mStreetAddress1);
        String streetAddress2 = StringExt.trim(mStreetAddress2);
        String city = StringExt.trim(mCity);
        String state = StringExt.trim(mState);
        String postalCode = StringExt.trim(mPostalCode);

        boolean shouldBuildStreet = StringExt.isAnyPresent(streetAddress1, streetAddress2);
        boolean shouldBuildCityLine = StringExt.isAnyPresent(city, state, postalCode);

        StringBuilder addressBuilder = new StringBuilder();

        // Street line: the two street parts are joined by " - " only when both exist, so "1 Main
        // St" and "Apt 2" give "1 Main St - Apt 2", and a lone second street part appears alone.
        if (shouldBuildStreet) {

            boolean isStreetAddress1Set = false;

            if (!TextUtils.isEmpty(streetAddress1)) {
                addressBuilder.append(streetAddress1);
                isStreetAddress1Set = true;
            }

            if (!TextUtils.isEmpty(streetAddress2)) {
                if (isStreetAddress1Set) {
                    addressBuilder.append(" - ");
                }
                addressBuilder.append(streetAddress2);
            }
        }

        // City line: city and state are joined by a space and the postal code follows ", ". With
        // street line "1 Main St", city "Springfield", state "IL" and code "62701" the result is
        // "1 Main St\nSpringfield IL, 62701"; with only state and code it is "IL, 62701".
        if (shouldBuildCityLine) {

            if (shouldBuildStreet) {
                // The newline is added only when a street line was written, so a city-only address
                // has no leading blank line.
                addressBuilder.append("\n");
            }

            boolean hasPreviousPart = false;

            if (!TextUtils.isEmpty(city)) {
                addressBuilder.append(city);
                hasPreviousPart = true;
            }

            if (!TextUtils.isEmpty(state)) {
                if (hasPreviousPart) {
                    addressBuilder.append(" ");
                }
                addressBuilder.append(state);
                hasPreviousPart = true;
            }

            if (!TextUtils.isEmpty(postalCode)) {
                if (hasPreviousPart) {
                    addressBuilder.append(", ");
                }
                addressBuilder.append(postalCode);
            }
        }

        // When no address field is present both sections are skipped and the result is "", never
        // null.
        return addressBuilder.toString();
    }

    public String getFullName() {
        return mName;
    }

    public String getFullNameOrCalledBy() {
        // Prefers the full name and falls back to the called-by value when StringExt finds the
        // full name absent.
        return StringExt.firstPresentItem(getFullName(), getCalledBy());
    }

    public String getLastName() {
        String lastName = "";
        String fullname = getFullNameOrCalledBy();
        if(!TextUtils.isEmpty(fullname)) {
            // Uses the same last-space split as getFirstName, and the substring keeps the space
            // itself: "Mary Ann Smith" gives " Smith". A single-word name gives "", so first and
            // last name never both repeat it.
            int firstSpace = fullname.lastIndexOf(" ");
            if(firstSpace >= 0) {
                lastName = fullname.substring(firstSpace, fullname.length());
            }
        }

        return lastName;
    }

    public String getPartner() {
        return mPartner;
    }

    public void setPartner(String partner) {
        this.mPartner = partner;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public void setPersonLocalId(long contactForPersonLocalId) {
        this.mPersonLocalId = contactForPersonLocalId;
    }

    public String getPhoneNumberCell() {
        return mPhoneNumberCell;
    }

    public void setPhoneNumberCell(String phoneNumberCell) {
        this.mPhoneNumberCell = phoneNumberCell;
    }

    public String getPhoneNumberCellId() {
        return mPhoneNumberCellId;
    }

    public void setPhoneNumberCellId(String phoneNumberCellId) {
        this.mPhoneNumberCellId = phoneNumberCellId;
    }

    public String getPhoneNumberFax() {
        return mPhoneNumberFax;
    }

    public void setPhoneNumberFax(String phoneNumberFax) {
        this.mPhoneNumberFax = phoneNumberFax;
    }

    public String getPhoneNumberFaxId() {
        return mPhoneNumberFaxId;
    }

    public void setPhoneNumberFaxId(String phoneNumberFaxId) {
        this.mPhoneNumberFaxId = phoneNumberFaxId;
    }

    public String getPhoneNumberHome() {
        return mPhoneNumberHome;
    }

    public void setPhoneNumberHome(String phoneNumberHome) {
        this.mPhoneNumberHome = phoneNumberHome;
    }

    public String getPhoneNumberHomeId() {
        return mPhoneNumberHomeId;
    }

    public void setPhoneNumberHomeId(String phoneNumberHomeId) {
        this.mPhoneNumberHomeId = phoneNumberHomeId;
    }

    public String getPhoneNumberWork() {
        return mPhoneNumberWork;
    }

    public void setPhoneNumberWork(String phoneNumberWork) {
        this.mPhoneNumberWork = phoneNumberWork;
    }

    public String getPhoneNumberWorkId() {
        return mPhoneNumberWorkId;
    }

    public void setPhoneNumberWorkId(String phoneNumberWorkId) {
        this.mPhoneNumberWorkId = phoneNumberWorkId;
    }
    
    public List<Phone> getPhoneNumbers() {
        return mPhoneNumbers;
    }

    public List<Email> getEmailAddresses() {
        return mEmailAddresses;
    }

    public String getPostalCode() {
        return mPostalCode;
    }

    public void setPostalCode(String postalCode) {
        this.mPostalCode = postalCode;
    }

    public String getPreferredPhoneNumber() {
        // Checks cell, then home, then work, and takes the first one StringExt considers present;
        // the fax number is never a candidate.
        return StringExt.firstPresentItem(mPhoneNumberCell, mPhoneNumberHome, mPhoneNumberWork);
    }

    public String getPrepopulatedContentTag() {
        return mPrepopulatedContentTag;
    }

    public void setPrepopulatedContentTag(String contentTag) {
        this.mPrepopulatedContentTag = contentTag;
    }

    public String getRemarks() {
        return mRemarks;
    }

    public void setRemarks(String remarks) {
        this.mRemarks = remarks;
    }

    public String getState() {
        return mState;
    }

    public void setState(String state) {
        this.mState = state;
    }

    public String getStreetAddress1() {
        return mStreetAddress1;
    }

    public void setStreetAddress1(String streetAddress1) {
        this.mStreetAddress1 = streetAddress1;
    }

    public String getStreetAddress2() {
        return mStreetAddress2;
    }

    public void setStreetAddress2(String streetAddress2) {
        this.mStreetAddress2 = streetAddress2;
    }

    @Deprecated
    public InfoSuggestion[] getSuggestions() {
        return mSuggestions;
    }

    public String getTemporaryUploadUuid() {
        return mTemporaryUploadUuid;
    }

    public void setTemporaryUploadUuid(String temporaryUploadUuid) {
        this.mTemporaryUploadUuid = temporaryUploadUuid;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.mUpdatedAt = updatedAt;        
    }

    public String getWebsite() {
        return mWebsite;
    }

    public void setWebsite(String website) {
        this.mWebsite = website;
    }

    public boolean isAddressComplete() {
        // Street address 2 is not required, so a complete address needs only street 1, city, state
        // and postal code.
        return StringExt.isAllPresent(mStreetAddress1, mCity, mState, mPostalCode);
    }

    public boolean isAlreadySetup() {
        return mIsAlreadySetup;
    }

    public void setIsAlreadySetup(boolean isAlreadySetup) {
        this.mIsAlreadySetup = isAlreadySetup;
    }

    public boolean isAvatarHasChanged() {
        return mAvatarHasChanged;
    }

    public void setAvatarHasChanged(boolean avatarHasChanged) {
        this.mAvatarHasChanged = avatarHasChanged;
    }

    public boolean isCareGiver() {
        return mIsCareGiver;
    }

    public void setIsCareGiver(boolean isCareGiver) {
        this.mIsCareGiver = isCareGiver;
    }

    public boolean isContactForPerson() {
        return mIsContactForPerson;
    }

    public void setIsContactForPerson(boolean isContactForPerson) {
        this.mIsContactForPerson = isContactForPerson;
    }

    public boolean isOneAddressFieldPresent() {
        // Unlike isAddressComplete, this also counts street address 2, so a contact with only a
        // second street line passes here but is not complete.
        return StringExt.isAnyPresent(mStreetAddress1, mStreetAddress2, mCity, mState, mPostalCode);
    }

    public boolean isSynthetic() {
        return mIsSynthetic;
    }

    public void setIsSynthetic(boolean isSynthetic) {
        this.mIsSynthetic = isSynthetic;
    }

    @Override
    public void setParentLocalId(Reference reference) {
        // Links this contact to its parent person by copying the reference's local id into the
        // column that cascades from persons.
        mPersonLocalId = reference.mLocalId;
    }

    /***********************************************************************************************
     * 
     * CONTACT'S SERIALIZATION METHODS
     * 
     ***********************************************************************************************/

    public String serialize() {
        // Passes Contact.class explicitly so Gson uses the declared type rather than the runtime
        // class when serializing.
        final Gson gson = GsonFactory.getCacheFactory();
        return gson.toJson(this, Contact.class);
    }

    public String serializeForPost() {
        // Uses a different Gson instance from serialize, so the posted JSON can differ from the
        // cached form, and the result is not meant to be read back by deserialize.
        final Gson gson = GsonFactory.getModelsFactorySerializer();
        return gson.toJson(this);
    }

/* *************************************************************************************************
 *                                            OVERRIDES                                           *
************************************************************************************************* */

    @Override
    public String toString() {
        // Prints only a subset of fields after the base model's text, and labels
        // mContactForPersonId as mPersonId.
        return super.toString() + ("Contact [mPersonLocalId=" + mPersonLocalId + ", mPersonId="
                + mContactForPersonId + ", mCreatedAt=" + mCreatedAt + ", mUpdatedAt="
                + mUpdatedAt + ", mName=" + mName + ", mPhoneNumbers=" + mPhoneNumbers
                + ", mEmailAddresses=" + mEmailAddresses + ", mAddress=" +
                mAddress + ", mAvatarMedium=" + mAvatarMedium + ", " +
                "mBestName=" + mBestName + ", mCalledBy=" + mCalledBy + ", mCompanyName="
                + mCompanyName + ", mIsCareGiver=" + mIsCareGiver + ", mDescription=" + mDescription
                + ", mRemarks=" + mRemarks + ", mWebsite=" + mWebsite + "]\n");
    }

    @Override
    public int describeContents() {
        // Zero means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base model writes its own fields first; every write below must stay in the same
        // order and type as the reads in Contact(Parcel), or later fields will read shifted, wrong
        // data.
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeString(this.mContactForPersonId);
        // Booleans travel as a single byte, 1 for true and 0 for false; the reader treats any
        // non-zero byte as true.
        dest.writeByte(mIsContactForPerson ? (byte) 1 : (byte) 0);
        dest.writeString(this.mCreatedAt);
        dest.writeString(this.mUpdatedAt);
        dest.writeString(this.mName);
        dest.writeString(this.mPhoneNumberCell);
        dest.writeString(this.mPhoneNumberCellId);
        dest.writeString(this.mPhoneNumberWork);
        dest.writeString(this.mPhoneNumberWorkId);
        dest.writeString(this.mPhoneNumberHome);
        dest.writeString(this.mPhoneNumberHomeId);

        dest.writeString(this.mPhoneNumberFax);
        dest.writeString(this.mPhoneNumberFaxId);

        dest.writeString(this.mEmailAddressHome);
        dest.writeString(this.mEmailAddressHomeId);

        dest.writeString(this.mEmailAddressWork);
        dest.writeString(this.mEmailAddressWorkId);

        dest.writeString(this.mAddress);
        dest.writeString(this.mStreetAddress1);
        dest.writeString(this.mStreetAddress2);
        dest.writeString(this.mCity);
        dest.writeString(this.mState);
        dest.writeString(this.mPostalCode);

        dest.writeString(this.mAvatarMedium);

        dest.writeString(this.mBestName);
        dest.writeString(this.mCalledBy);
        dest.writeString(this.mCompanyName);
        dest.writeByte(mIsCareGiver ? (byte) 1 : (byte) 0);
        dest.writeByte(mIsSynthetic ? (byte) 1 : (byte) 0);
        dest.writeString(this.mDescription);
        dest.writeString(this.mRemarks);
        dest.writeString(this.mWebsite);
        dest.writeByte(this.mIsRealContact ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mAvatarHasChanged ? (byte) 1 : (byte) 0);
        // A null array or list is written as a -1 length marker, and the matching createTypedArray
        // or createTypedArrayList call reads it back as null rather than an empty collection.
        dest.writeTypedArray(this.mSuggestions, flags);
        dest.writeTypedArray(this.mPlaceSuggestions, flags);
        dest.writeString(this.mTemporaryUploadUuid);
        dest.writeTypedList(mPhoneNumbers);
        dest.writeTypedList(mEmailAddresses);
        dest.writeByte(this.mIsAlreadySetup ? (byte) 1 : (byte) 0);
        dest.writeByte(this.mIsImmutable ? (byte) 1 : (byte) 0);
        dest.writeString(this.mPartner);
        dest.writeString(this.mPrepopulatedContentTag);
        dest.writeString(this.mCategory);
    }

    /**
     * Required static creator for Parcelable: Android uses it to rebuild contacts and arrays of
     * contacts from a parcel.
     */
    public static final Parcelable.Creator<Contact> CREATOR = new Parcelable.Creator<Contact>() {

        @Override
        public Contact createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which reads fields in the order writeToParcel
            // wrote them.
            return new Contact(source);
        }

        @Override
        public Contact[] newArray(int size) {
            return new Contact[size];
        }
    };

    /** Constructor accepting ID as string */
    public Contact(String id) {
        // Sets only the base model's id; every Contact field, including the person local id, keeps
        // its default.
        super(id);
    }

    /** Constructor accepting android.os.Parcel */
    public Contact(Parcel in) {
        // Must read exactly what writeToParcel wrote, starting with the base model's own fields,
        // in the same order and with the same types.
        super(in);
        this.mPersonLocalId = in.readLong();
        this.mContactForPersonId = in.readString();
        this.mIsContactForPerson = in.readByte() != 0;
        this.mCreatedAt = in.readString();
        this.mUpdatedAt = in.readString();
        this.mName = in.readString();
        this.mPhoneNumberCell = in.readString();
        this.mPhoneNumberCellId = in.readString();
        this.mPhoneNumberWork = in.readString();
        this.mPhoneNumberWorkId = in.readString();
        this.mPhoneNumberHome = in.readString();
        this.mPhoneNumberHomeId = in.readString();
        this.mPhoneNumberFax = in.readString();
        this.mPhoneNumberFaxId = in.readString();
        this.mEmailAddressHome = in.readString();
        this.mEmailAddressHomeId = in.readString();
        this.mEmailAddressWork = in.readString();
        this.mEmailAddressWorkId = in.readString();
        this.mAddress = in.readString();
        this.mStreetAddress1 = in.readString();
        this.mStreetAddress2 = in.readString();
        this.mCity = in.readString();
        this.mState = in.readString();
        this.mPostalCode = in.readString();
        this.mAvatarMedium = in.readString();
        this.mBestName = in.readString();
        this.mCalledBy = in.readString();
        this.mCompanyName = in.readString();
        this.mIsCareGiver = in.readByte() != 0;
        this.mIsSynthetic = in.readByte() != 0;
        this.mDescription = in.readString();
        this.mRemarks = in.readString();
        this.mWebsite = in.readString();
        this.mIsRealContact = in.readByte() != 0;
        this.mAvatarHasChanged = in.readByte() != 0;
        this.mSuggestions = in.createTypedArray(InfoSuggestion.CREATOR);
        this.mPlaceSuggestions = in.createTypedArray(PlaceResult.CREATOR);
        this.mTemporaryUploadUuid = in.readString();
        this.mPhoneNumbers = in.createTypedArrayList(Phone.CREATOR);
        this.mEmailAddresses = in.createTypedArrayList(Email.CREATOR);
        this.mIsAlreadySetup = in.readByte() != 0;
        this.mIsImmutable = in.readByte() != 0;
        this.mPartner = in.readString();
        this.mPrepopulatedContentTag = in.readString();
        this.mCategory = in.readString();
    }

    public static void updateCategoryForPharmacyContacts() throws Exception {

        Content content = Content.get();
        // Updates go through the Contact DAO fetched from Content, while the medication scan below
        // uses the plain medication DAO.
        ContactDao dao = (ContactDao) content.getSyncableDao(Contact.class, false);

        BaseDao<Medication> medDao = content.getBaseDao(Medication.class);
        QueryBuilder<Medication, Long> allMissingQb = medDao.queryBuilder();

        Where<Medication, Long> allMissingWhere = allMissingQb.where();

        // Selects every medication whose filled_by and filled_by_phone columns are both non-null;
        // empty strings still match because only null is excluded.
        List<Medication> missingMeds = allMissingWhere.isNotNull("filled_by")
                .and().isNotNull("filled_by_phone")
                .query();

        for (Medication med : missingMeds) {

            // Looks up a contact by the medication's pharmacy name and phone. A contact that
            // already has any category is left alone, so the routine can be run again without
            // overwriting earlier choices.
            Contact existing = ContactQueryUtil.queryByNameAndPhone(med.getFilledBy(), med.getFilledByPhone());
            if (existing != null && TextUtils.isEmpty(existing.getCategory())) {
                existing.setCategory(Category.CATEGORY_PHARMACY);
                // Each matched contact is written back at once; an exception from the query or an
                // update stops the loop and propagates to the caller.
                dao.update(existing);
            }
        }
    }

    public static void updateCategoryForPharmacyContactsSilently() {

        try {
            // Runs the pharmacy tagging and turns any exception into a bug report, so callers
            // never see a failure; contacts updated before the error keep their new category.
            updateCategoryForPharmacyContacts();
        } catch (Exception ex) {
            CareDroidBugReport.report("Failed to update pharmacy contacts category", ex);
        }
    }

    public void setFullName(String first, String last) {
        // Both parts present gives "first last", for example "Ann" and "Lee" give "Ann Lee". If
        // only one is present, that one becomes the name. If neither is present, mName is left
        // unchanged rather than cleared.
        if (StringExt.isAllPresent(first, last)) {
            setFullName(String.format("%s %s", first, last));
        } else if (StringExt.isAnyPresent(first, last)) {
            setFullName(StringExt.firstPresentItem(first, last));
        }
    }

    public void setFullName(String fullName) {
        mName = fullName;
    }

    public boolean isPharmacy() {
        // TextUtils.equals makes a null category compare as not pharmacy, with no exception.
        return TextUtils.equals(mCategory, Category.CATEGORY_PHARMACY);
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(@Category String category) {
        mCategory = category;
    }

    /**
     * Annotation type whose constants are the category values compared and stored by this class;
     * it marks the setCategory parameter.
     */
    public @interface Category {
        String CATEGORY_PHARMACY = "pharmacy";
        String CATEGORY_DOCTOR = "doctor";
    }
}
