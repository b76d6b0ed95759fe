/*
 * Models one person record that is stored in the local persons table through OrmLite, read from
 * and written to JSON through the shared Gson factory and PersonSerializer, and passed between
 * Android components as a Parcelable. The string constants double as JSON keys and column names,
 * so most fields share one name in both forms. The beloved flag is the exception: it is read from
 * a different JSON key. Two nested objects, links and customer detail, are created lazily by their
 * getters. Customer detail and field changes are kept in memory only, outside both the parcel and
 * the table. A local id of EVERYONE_ID marks the person built by createEveryonePerson.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.PersonDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.model.factory.serializer.PersonSerializer;
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.PharmacyFlowAddress;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;
import java.util.List;

/**
 * A person, stored locally in the "persons" table.
 */
@DatabaseTable(tableName = "persons", daoClass = PersonDao.class)
public class Person extends BaseCachedModel implements Parcelable {

    /**
     * Local id given to the person from createEveryonePerson; isEveryone compares a string local
     * id against it.
     */
    public static final long EVERYONE_ID = -1L;

    public static final String PERSON_ROOT = "person";

    public static final String HELPER_IDS = "helper_ids";

    public static final String PARTNER = "partner";

    public static final String COHORT = "cohort";

    public static final String CAN_DELETE = "can_delete";

    public static final String IS_BELOVED = "is_beloved";

    public static final String IS_PATIENT = "is_patient";

    public static final String OWN_GUESTBOOK = "own_guestbook";

    public static final String LINKS = "links";

    /**
     * @see MODULE_SETTINGS
     */
    @Deprecated
    public static final String MODULES = "modules";

    public static final String MODULE_SETTINGS = "module_settings";

    public static final String CONTACT = "contact";

    public static final String DOSSIER = "dossier";

    public static final String ICS_URL = "ics_url";

    public static final String BELOVED_ROOT = "beloved";

    public static final String BELOVEDS_ROOT = "beloveds";

    public static final String MYSELF_ROOT = "myself";

    public static final String TAG_PROCESS_ORDER = "MSA: Process order";

    public static final String TAG_CALL_TO_CONFIRM = "MSA: Call to confirm";

    public static final String TAG_PERFECT_LEAD = "Perfect Lead";

    public static final String TAG_CANCEL_ORDER = "MSA: Cancellation requested";

    @SerializedName(CAN_DELETE)
    @DatabaseField(columnName = CAN_DELETE)
    public boolean                    mCanDelete;

    /**
     * Stored in the is_beloved column with a database default of 0 (false), but read and written
     * in JSON under the cares_for_self key, so IS_BELOVED is not its JSON name.
     */
    @DatabaseField(columnName = IS_BELOVED, defaultValue = "0")
    @SerializedName("cares_for_self")
    public boolean                    mIsBeloved;

    @SerializedName(MODULE_SETTINGS)
    @DatabaseField(columnName = MODULE_SETTINGS)
    public ModuleSettings             mModuleSettings;

    @SerializedName(COHORT)
    @DatabaseField(columnName = COHORT)
    public String                     mCohort;

    @SerializedName(ICS_URL)
    @DatabaseField(columnName = ICS_URL)
    public String                     mIcsUrl;

    /**
     * Has a column but no explicit JSON name, unlike most neighboring fields.
     */
    @DatabaseField(columnName = OWN_GUESTBOOK)
    public boolean                    mOwnGuestbook;

    /**
     * Mapped to JSON only and has no column, so it is not restored from the table, though it does
     * travel in the parcel.
     */
    @SerializedName(HELPER_IDS)
    public List<String>               mHelpers;

    /**
     * @see mModuleSettings
     */
    @Deprecated
    @SerializedName(MODULES)
    @DatabaseField(columnName = MODULES)
    public ModulesList                mModulesList;

    @SerializedName(IS_PATIENT)
    @DatabaseField(columnName = IS_PATIENT)
    public boolean                    mIsPatient;

    /**
     * Contact, dossier, caregiver settings and settings declare no column or JSON name here but
     * are carried in the parcel.
     */
    public Contact                    mContact;

    public Dossier                    mDossier;

    @SerializedName(LINKS)
    @DatabaseField(columnName = LINKS)
    public BelovedLinks               mLinks;

    public CareGiverSettings          mCareGiverSettings;

    public Settings                   mSettings;

    @SerializedName(PARTNER)
    @DatabaseField(columnName = PARTNER)
    public String                     mPartner;

    /**
     * Parceled, but declares no column or JSON name, like the contact and dossier fields.
     */
    public boolean                    mIsHumanaUser;

    /**
     * Local field changes, not synced with the server.
     */
    public PersonFieldChanges         mPersonFieldChanges;

    /**
     * Person local customer info
     */
    public CustomerDetail             mCustomerDetail;

    /**
     * A no-argument constructor lets OrmLite and Gson build instances reflectively.
     */
    public Person() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after the base class has read
     * its own part, so any change to one order must be mirrored in the other. Links, customer
     * detail and field changes are not in the parcel, so a restored copy has them null, and
     * getLinks and getCustomerDetail then build fresh ones.
     */
    public Person(Parcel in) {
        super(in);
        mIsBeloved = in.readByte() != 0;
        mCanDelete = in.readByte() != 0;
        mModuleSettings = in.readParcelable(ModuleSettings.class.getClassLoader());
        mCohort = in.readString();
        mIcsUrl = in.readString();
        mOwnGuestbook = in.readByte() != 0;
        mHelpers = in.createStringArrayList();
        mModulesList = in.readParcelable(ModulesList.class.getClassLoader());
        mIsPatient = in.readByte() != 0;
        mContact = in.readParcelable(Contact.class.getClassLoader());
        mDossier = in.readParcelable(Dossier.class.getClassLoader());
        mCareGiverSettings = in.readParcelable(CareGiverSettings.class.getClassLoader());
        mSettings = in.readParcelable(Settings.class.getClassLoader());
        mPartner = in.readString();
        mIsHumanaUser = in.readByte() != 0;
    }

    /**
     * Builds an unsaved person with local id 0 and the base class's invalid server id marker.
     */
    public Person(final boolean isBeloved) {
        this(0L, BaseCachedModel.INVALID_SERVER_ID, isBeloved, false, null);
    }

    public Person(final long localId) {
        super(localId);
    }

    public Person(final String id) {
        super(id);
    }

    /**
     * Keeps the given hash, with local id 0 and the beloved flag false.
     */
    public Person(final String id, final String hash) {
        this(0L, id, false, false, hash);
    }

    public Person(final String id, final boolean isBeloved) {
        this(0L, id, isBeloved, false, null);
    }

    public Person(final long localId, final String id) {
        this(localId, id, false, false, null);
    }

    /**
     * Every delegating constructor ends here, passing the same three trailing false values to the
     * base constructor.
     */
    public Person(long internalId, String id, boolean isBeloved, boolean isExpanded, String hash) {
        super(internalId, id, isExpanded, false, false, false, hash);
        mIsBeloved = isBeloved;
    }

    public static Person create() {
        return new Person();
    }

    public static Person create(final String id) {
        return new Person(id);
    }

    /**
     * The resulting local id is EVERYONE_ID, so isEveryone returns true for its local id string
     * "-1".
     */
    public static Person createEveryonePerson() {
        final Person everyone = Person.create();
        everyone.setLocalId(EVERYONE_ID);
        return everyone;
    }

    /**
     * Parses through the cache Gson instance. Primitives.wrap leaves Person.class unchanged
     * because it is not a primitive, so the cast only checks that the result is a Person, and a
     * null result stays null.
     */
    public static Person deserialize(final String body) {
        Object object = GsonFactory.getCacheFactory().fromJson(body, (Type) Person.class);
        return Primitives.wrap(Person.class).cast(object);
    }

    /**
     * Null or empty input gives false without parsing. Otherwise the string is parsed as an int
     * and widened for the comparison: "-1" gives true and "42" gives false. A non-numeric or
     * out-of-int-range value such as "abc" throws NumberFormatException.
     */
    public static boolean isEveryone(final String personLocalId) {
        return !TextUtils.isEmpty(personLocalId) && EVERYONE_ID == Integer.valueOf(personLocalId);
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    public CareGiverSettings getCareGiverSettings() {
        return mCareGiverSettings;
    }

    public String getCohort() {
        return mCohort;
    }

    public Contact getContact() {
        return mContact;
    }

    /**
     * Creates the detail on the first call and stamps it with this person's current server and
     * local ids. Ids assigned after that first call are not copied into it.
     */
    public CustomerDetail getCustomerDetail() {
        if (mCustomerDetail == null) {
            mCustomerDetail = new CustomerDetail();
            mCustomerDetail.setPersonId(getId());
            mCustomerDetail.setPersonLocalId(getLocalId());
        }
        return mCustomerDetail;
    }

    public Dossier getDossier() {
        return mDossier;
    }

    public PersonFieldChanges getFieldChanges() {
        return mPersonFieldChanges;
    }

    public List<String> getHelpers() {
        return mHelpers;
    }

    public String getIcsUrl() {
        return mIcsUrl;
    }

    /**
     * Never returns null, because an empty BelovedLinks is created and kept on first access.
     */
    public BelovedLinks getLinks() {
        if (mLinks == null) {
            mLinks = new BelovedLinks();
        }
        return mLinks;
    }

    public ModuleSettings getModuleSettings() {
        return mModuleSettings;
    }

    public String getPartner() {
        return mPartner;
    }

    /**
     * Reads the field directly rather than through getCustomerDetail, so no detail is created.
     * When there is none, the builder is built with nothing set.
     */
    public PharmacyFlowAddress getPharmacyAddress() {
        final PharmacyFlowAddress.Builder builder = PharmacyFlowAddress.builder();
        if (mCustomerDetail != null) {
            builder.firstName(mCustomerDetail.getFirstName())
                   .lastName(mCustomerDetail.getLastName())
                   .addressLine1(mCustomerDetail.getAddressLine1())
                   .addressLine2(mCustomerDetail.getAddressLine2())
                   .city(mCustomerDetail.getCity())
                   .state(mCustomerDetail.getState())
                   .zipcode(mCustomerDetail.getPostalCode())
                   .phone(mCustomerDetail.getPhoneNumber());
        }

        return builder.build();
    }

    public Settings getSettings() {
        return mSettings;
    }

    /**
     * True only on an exact string match; a null partner gives false.
     */
    public boolean isAlzheimerPartner() {
        return TextUtils.equals(mPartner, "alzheimer");
    }

    public boolean isBeloved() {
        return mIsBeloved;
    }

    public boolean isHumanaUser() {
        return mIsHumanaUser;
    }

    public boolean isOwnGuestbook() {
        return mOwnGuestbook;
    }

    public boolean isPatient() {
        return mIsPatient;
    }

    /**
     * Compares this person's server id with the session's person id. TextUtils.equals treats two
     * nulls as equal, so the result is true when both ids are null.
     */
    public boolean isSelfCareBeloved() {
        return TextUtils.equals(getId(), SessionController.getInstance().getPersonId());
    }

    @Override
    public void setParentLocalId(final Reference reference) {

    }

    /**
     * Pairs with deserialize through the same cache Gson instance.
     */
    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Person.class);
    }

    /**
     * Both post forms go through PersonSerializer and differ only in the boolean it receives: true
     * here for a beloved, false in serializePersonForPost.
     */
    public String serializeBelovedForPost() {
        return PersonSerializer.getJsonObject(true, this).toString();
    }

    public String serializePersonForPost() {
        return PersonSerializer.getJsonObject(false, this).toString();
    }

    public void setCanDelete(final boolean canDelete) {
        mCanDelete = canDelete;
    }

    public void setCareGiverSettings(CareGiverSettings caregiverSettings) {
        mCareGiverSettings = caregiverSettings;
    }

    public void setCohort(String cohort) {
        mCohort = cohort;
    }

    public void setContact(Contact contact) {
        mContact = contact;
    }

    public void setCustomerDetail(CustomerDetail pCustomerDetail) {
        mCustomerDetail = pCustomerDetail;
    }

    public void setDossier(Dossier dossier) {
        mDossier = dossier;
    }

    public void setFieldChanges(final PersonFieldChanges changes) {
        mPersonFieldChanges = changes;
    }

    public void setHumanaUser(boolean isHumanaUser) {
        mIsHumanaUser = isHumanaUser;
    }

    public void setIcsUrl(final String url) {
        mIcsUrl = url;
    }

    public void setIsBeloved(final boolean isBeloved) {
        mIsBeloved = isBeloved;
    }

    public void setIsPatient(final boolean isPatient) {
        mIsPatient = isPatient;
    }

    public void setLinks(final BelovedLinks links) {
        mLinks = links;
    }

    public void setModuleSettings(final ModuleSettings pModuleSettings) {
        mModuleSettings = pModuleSettings;
    }

    public void setModulesList(final ModulesList pModulesList) {
        mModulesList = pModulesList;
    }

    public void setOwnGuestbook(final boolean ownGuestbook) {
        mOwnGuestbook = ownGuestbook;
    }

    public void setPartner(final String partner) {
        mPartner = partner;
    }

    public void setSettings(final Settings settings) {
        mSettings = settings;
    }

    /**
     * Prints only a few fields plus the base class's server id mId. Contact and dossier appear
     * through their own toString.
     */
    @Override
    public String toString() {
        return new StringBuilder("Person [mIsBeloved=")
                  .append(mIsBeloved)
                  .append(", mContact=")
                  .append(mContact)
                  .append(", mDossier=")
                  .append(mDossier)
                  .append(", mCaregiverSettings=")
                  .append(mCareGiverSettings)
                  .append(", mSettings=")
                  .append(mSettings)
                  .append(", mPersonId=")
                  .append(mId)
                  .append("]\n")
                  .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes after the base class, in the same order the Parcel constructor reads. Each boolean
     * becomes one byte, 1 for true and 0 for false.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (mIsBeloved ? 1 : 0));
        dest.writeByte((byte) (mCanDelete ? 1 : 0));
        dest.writeParcelable(mModuleSettings, flags);
        dest.writeString(mCohort);
        dest.writeString(mIcsUrl);
        dest.writeByte((byte) (mOwnGuestbook ? 1 : 0));
        dest.writeStringList(mHelpers);
        dest.writeParcelable(mModulesList, flags);
        dest.writeByte((byte) (mIsPatient ? 1 : 0));
        dest.writeParcelable(mContact, flags);
        dest.writeParcelable(mDossier, flags);
        dest.writeParcelable(mCareGiverSettings, flags);
        dest.writeParcelable(mSettings, flags);
        dest.writeString(mPartner);
        dest.writeByte((byte) (mIsHumanaUser ? 1 : 0));
    }

    /**
     * Android uses this creator to rebuild Person objects from a parcel through the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Person> CREATOR = new Parcelable.Creator<Person>() {
        @Override
        public Person createFromParcel(Parcel in) {
            return new Person(in);
        }

        @Override
        public Person[] newArray(int size) {
            return new Person[size];
        }
    };

    /**
     * Partner name
     */
    public interface Partner {

        static final String SAMS_CLUB = "sams_club";
    }
}
