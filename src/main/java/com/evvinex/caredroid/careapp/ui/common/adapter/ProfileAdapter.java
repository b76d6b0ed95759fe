/*
 * Builds loaders that query the content provider for a person's contact and dossier rows, or for a
 * single contact, and turns rows of the returned cursors into Contact and Dossier objects. Each
 * loader pairs a URI from ContentContract with one of the two nested projections. The nested
 * restore methods then read columns by the fixed indexes declared beside that projection, so a
 * cursor given to restore must come from a query that used the matching projection. The notify
 * methods signal changes on the same URIs the loaders query, so anything observing those URIs
 * learns that profile or contact data changed.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.Authorities;
import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.utils.IntExt;

/**
 * Loaders and cursor mappings for person profiles, dossiers and contacts
 */
public class ProfileAdapter {
    /**
     * Holds the class's simple name, "ProfileAdapter", and serves here only as the prefix passed
     * to Authorities.createKeyConst.
     */
    private static final String TAG = ProfileAdapter.class.getSimpleName();

    /**
     * Combines the class tag with "personLocalId" through Authorities.createKeyConst; the exact
     * resulting string depends on that method.
     */
    public static final String KEY_PERSON_LOCAL_ID = Authorities.createKeyConst(TAG, "personLocalId");

    /**
     * Queries the person's contact URI with ProfileQuery.PROJECTION, so each row can be turned
     * into a Contact by ProfileQuery.restore; the three trailing arguments are left null.
     */
    public static Loader createPersonContactLoader(Context context, long personLocalId) {
        return new ProviderSessionCursorLoader(
            context,
            ContentContract.Persons.buildContactUri(personLocalId),
            ProfileQuery.PROJECTION, null, null, null);
    }

    /**
     * Queries the person's dossier URI with DossierQuery.PROJECTION, so rows match the indexes
     * DossierQuery.restore reads; the three trailing arguments are left null.
     */
    public static Loader createPersonDossierLoader(Context context, long personLocalId) {
        return new ProviderSessionCursorLoader(
            context,
            ContentContract.Persons.buildDossierUri(personLocalId),
            DossierQuery.PROJECTION, null, null, null);
    }

    /**
     * Uses the same projection as createPersonContactLoader but is keyed by a contact's local ID
     * rather than a person's, so both cursors share ProfileQuery's column indexes and the same
     * restore method.
     */
    public static Loader createContactLoader(Context context, long contactLocalId) {
        return new ProviderSessionCursorLoader(
            context,
            ContentContract.Contacts.buildUri(contactLocalId),
            ProfileQuery.PROJECTION, null, null, null);
    }

    /**
     * Notifies both URIs that the person loaders query, contact first and then dossier, so
     * observers of either one hear of the change; passing null as the observer excludes no
     * observer from the notification.
     */
    public static void notifyProfileChanges(Context context, long personLocalId) {
        context.getContentResolver().notifyChange(ContentContract.Persons.buildContactUri(personLocalId), null);
        context.getContentResolver().notifyChange(ContentContract.Persons.buildDossierUri(personLocalId), null);
    }

    /**
     * Notifies the single URI queried by createContactLoader for this contact's local ID.
     */
    public static void notifyContactChanges(Context context, long contactLocalId) {
        context.getContentResolver().notifyChange(ContentContract.Contacts.buildUri(contactLocalId), null);
    }

    /**
     * Pairs the contact projection with its column indexes, the selection fragments and the
     * mapping of one row into a Contact.
     */
    public static final class ProfileQuery {
        public static final String[] PROJECTION = {
            "contacts._id", // Contact local ID
            "contacts.id", // Contact server ID
            "contact_for_person_id", // Person/profile server ID
            "person_local_id", // Person/profile local ID
            "is_caregiver", // Contact Is Caregiver
            "created_at", // Contact created at
            "updated_at", // Contact updated at
            "name", // Contact name
            "phone_number_cell",
            "phone_number_home",
            "phone_number_work",
            "phone_number_fax", // 11
            "email_address_home",
            "email_address_work",
            "street_address",
            "street_address2", // 15
            "city",
            "state",
            "postal_code", // 18
            "best_name",
            "called_by",
            "company_name",
            "description", // 22
            "remarks",
            "website",
            "avatar_medium", // 25
            "synthetic",
            "contacts.partner",
            "prepopulated_content_tag",
            "contacts.is_new", // 29
            "contacts.is_dirty", // 30
            "contacts.rest_status", // 31
        };

        /**
         * Each index must equal the position of its column in PROJECTION, counting from zero; for
         * example "name" is the eighth entry, so COLUMN_CONTACT_FULLNAME is 7. Adding, removing or
         * reordering a projection entry shifts every later index and must be matched here.
         */
        public static final int COLUMN_CONTACT_LOCAL_ID = 0;
        public static final int COLUMN_CONTACT_SERVER_ID = 1;
        public static final int COLUMN_CONTACT_FOR_PERSON_ID = 2;
        public static final int COLUMN_CONTACT_PERSON_LOCAL_ID = 3;
        public static final int COLUMN_CONTACT_IS_CAREGIVER = 4;
        public static final int COLUMN_CONTACT_CREATED_AT = 5;
        public static final int COLUMN_CONTACT_UPDATED_AT = 6;
        public static final int COLUMN_CONTACT_FULLNAME = 7;
        public static final int COLUMN_CONTACT_PHONE_NUMBER_CELL = 8;
        public static final int COLUMN_CONTACT_PHONE_NUMBER_HOME = 9;
        public static final int COLUMN_CONTACT_PHONE_NUMBER_WORK = 10;
        public static final int COLUMN_CONTACT_PHONE_NUMBER_FAX = 11;
        public static final int COLUMN_CONTACT_EMAIL_ADDRESS_HOME = 12;
        public static final int COLUMN_CONTACT_EMAIL_ADDRESS_WORK = 13;
        public static final int COLUMN_CONTACT_STREET_ADDRESS_1 = 14;
        public static final int COLUMN_CONTACT_STREET_ADDRESS_2 = 15;
        public static final int COLUMN_CONTACT_CITY = 16;
        public static final int COLUMN_CONTACT_STATE = 17;
        public static final int COLUMN_CONTACT_POSTAL_CODE = 18;
        public static final int COLUMN_CONTACT_BEST_NAME = 19;
        public static final int COLUMN_CONTACT_CALLED_BY = 20;
        public static final int COLUMN_CONTACT_COMPANY_NAME = 21;
        public static final int COLUMN_CONTACT_DESCRIPTION = 22;
        public static final int COLUMN_CONTACT_REMARKS = 23;
        public static final int COLUMN_CONTACT_WEBSITE = 24;
        public static final int COLUMN_CONTACT_AVATAR_MEDIUM = 25;
        public static final int COLUMN_CONTACT_IS_SYNTHETIC = 26;
        public static final int COLUMN_CONTACT_PARTNER = 27;
        public static final int COLUMN_CONTACT_PREPOPULATED_CONTENT_TAG = 28;
        public static final int COLUMN_CONTACT_IS_NEW = 29;
        public static final int COLUMN_CONTACT_IS_DIRTY = 30;
        public static final int COLUMN_CONTACT_REST_STATUS = 31;

        /**
         * The first two constants are WHERE fragments that keep rows whose is_caregiver flag is 0
         * or whose is_deleted flag is 0; like the projection, they qualify these columns with the
         * contacts table name.
         */
        public static final String SELECTION_REAL_CONTACT = "contacts.is_caregiver=0";
        public static final String SELECTION_NOT_DELETED = "contacts.is_deleted=0";
        public static final String SELECTION_LIKE_FILTER_NOT_DELETED = "best_name LIKE '%?%' AND contacts.is_deleted=0";
        public static final String SELECTION_LIKE_FILTER_ORDER = "best_name LIKE '?%' DESC, best_name ASC";

        /**
         * Reads the row the cursor is currently on, so the caller must position it on a valid row
         * first. The Contact is created from the server ID, and each remaining field is then set
         * through its own setter using the fixed ProfileQuery indexes. A cursor built with a
         * different projection would return values from the wrong columns.
         */
        public static Contact restore(Cursor cursor) {
            final Contact contact = Contact.create(cursor.getString(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_SERVER_ID));
            contact.setLocalId(cursor.getLong(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_LOCAL_ID));
            contact.setContactForPersonId(cursor.getString(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_FOR_PERSON_ID));
            contact.setPersonLocalId(cursor.getLong(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_PERSON_LOCAL_ID));
            // The caregiver column is read as an int and converted through IntExt.toBoolean before it is
            // stored on the contact.
            contact.setIsCareGiver(IntExt.toBoolean(cursor.getInt(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_IS_CAREGIVER)));
            contact.setCreatedAt(cursor.getString(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_CREATED_AT));
            contact.setUpdatedAt(cursor.getString(ProfileAdapter.ProfileQuery.COLUMN_CONTACT_UPDATED_AT));
            contact.setFullName(cursor.getString(ProfileQuery.COLUMN_CONTACT_FULLNAME));
            contact.setPhoneNumberCell(cursor.getString(ProfileQuery.COLUMN_CONTACT_PHONE_NUMBER_CELL));
            contact.setPhoneNumberHome(cursor.getString(ProfileQuery.COLUMN_CONTACT_PHONE_NUMBER_HOME));
            contact.setPhoneNumberWork(cursor.getString(ProfileQuery.COLUMN_CONTACT_PHONE_NUMBER_WORK));
            contact.setPhoneNumberFax(cursor.getString(ProfileQuery.COLUMN_CONTACT_PHONE_NUMBER_FAX));
            contact.setEmailAddressHome(cursor.getString(ProfileQuery.COLUMN_CONTACT_EMAIL_ADDRESS_HOME));
            contact.setEmailAddressWork(cursor.getString(ProfileQuery.COLUMN_CONTACT_EMAIL_ADDRESS_WORK));
            contact.setStreetAddress1(cursor.getString(ProfileQuery.COLUMN_CONTACT_STREET_ADDRESS_1));
            contact.setStreetAddress2(cursor.getString(ProfileQuery.COLUMN_CONTACT_STREET_ADDRESS_2));
            contact.setCity(cursor.getString(ProfileQuery.COLUMN_CONTACT_CITY));
            contact.setState(cursor.getString(ProfileQuery.COLUMN_CONTACT_STATE));
            contact.setPostalCode(cursor.getString(ProfileQuery.COLUMN_CONTACT_POSTAL_CODE));
            contact.setBestName(cursor.getString(ProfileQuery.COLUMN_CONTACT_BEST_NAME));
            contact.setCalledBy(cursor.getString(ProfileQuery.COLUMN_CONTACT_CALLED_BY));
            contact.setCompanyName(cursor.getString(ProfileQuery.COLUMN_CONTACT_COMPANY_NAME));
            contact.setDescription(cursor.getString(ProfileQuery.COLUMN_CONTACT_DESCRIPTION));
            contact.setRemarks(cursor.getString(ProfileQuery.COLUMN_CONTACT_REMARKS));
            contact.setWebsite(cursor.getString(ProfileQuery.COLUMN_CONTACT_WEBSITE));
            contact.setAvatarMedium(cursor.getString(ProfileQuery.COLUMN_CONTACT_AVATAR_MEDIUM));
            contact.setPartner(cursor.getString(ProfileQuery.COLUMN_CONTACT_PARTNER));
            contact.setPrepopulatedContentTag(cursor.getString(ProfileQuery.COLUMN_CONTACT_PREPOPULATED_CONTENT_TAG));
            return contact;
        }

    }

    /**
     * Pairs the dossier projection with its column indexes and the mapping of one row into a
     * Dossier.
     */
    public static final class DossierQuery {
        static final String[] PROJECTION = {
            "_id", // Dossier local ID
            "id", // Dossier server ID
            "person_local_id", // Person/profile local ID
            "person_id", // Person/profile server ID
            "created_at", // Dossier created at
            "updated_at", // Dossier updated at
            "blood_type", // 6
            "born_on",
            "allergies",
            "conditions",
            "faith", // 10
            "ssn",
            "gender",
        };

        /**
         * Each index must equal the position of its column in PROJECTION; for example "blood_type"
         * is the seventh entry, which is marked 6 in the projection, so COLUMN_DOSSIER_BLOOD_TYPE
         * is 6. A change to the projection's order must be matched here.
         */
        public static final int COLUMN_DOSSIER_LOCAL_ID = 0;
        public static final int COLUMN_DOSSIER_SERVER_ID = 1;
        public static final int COLUMN_DOSSIER_PERSON_LOCAL_ID = 2;
        public static final int COLUMN_DOSSIER_PERSON_SERVER_ID = 3;
        public static final int COLUMN_DOSSIER_CREATED_AT = 4;
        public static final int COLUMN_DOSSIER_UPDATED_AT = 5;
        public static final int COLUMN_DOSSIER_BLOOD_TYPE = 6;
        public static final int COLUMN_DOSSIER_BORN_ON = 7;
        public static final int COLUMN_DOSSIER_ALLERGIES = 8;
        public static final int COLUMN_DOSSIER_CONDITIONS = 9;
        public static final int COLUMN_DOSSIER_FAITH = 10;
        public static final int COLUMN_DOSSIER_SSN = 11;
        public static final int COLUMN_DOSSIER_GENDER = 12;

        /**
         * Reads the cursor's current row, so the caller must move the cursor to a valid row first.
         * The Dossier is created from the server ID, and its other fields are then filled through
         * setters using the DossierQuery indexes. The cursor must come from a query that used
         * DossierQuery.PROJECTION, such as the one built by createPersonDossierLoader.
         */
        public static Dossier restore(Cursor cursor) {
            final Dossier dossier = Dossier.create(cursor.getString(DossierQuery.COLUMN_DOSSIER_SERVER_ID));
            dossier.setLocalId(cursor.getLong(DossierQuery.COLUMN_DOSSIER_LOCAL_ID));
            dossier.setPersonLocalId(cursor.getLong(DossierQuery.COLUMN_DOSSIER_PERSON_LOCAL_ID));
            dossier.setCreatedAt(cursor.getString(DossierQuery.COLUMN_DOSSIER_CREATED_AT));
            dossier.setUpdatedAt(cursor.getString(DossierQuery.COLUMN_DOSSIER_UPDATED_AT));
            dossier.setBloodType(cursor.getString(DossierQuery.COLUMN_DOSSIER_BLOOD_TYPE));
            dossier.setBornOn(cursor.getString(DossierQuery.COLUMN_DOSSIER_BORN_ON));
            dossier.setAllergies(cursor.getString(DossierQuery.COLUMN_DOSSIER_ALLERGIES));
            dossier.setConditions(cursor.getString(DossierQuery.COLUMN_DOSSIER_CONDITIONS));
            dossier.setFaith(cursor.getString(DossierQuery.COLUMN_DOSSIER_FAITH));
            dossier.setSsn(cursor.getString(DossierQuery.COLUMN_DOSSIER_SSN));
            dossier.setGender(cursor.getString(DossierQuery.COLUMN_DOSSIER_GENDER));
            return dossier;
        }

    }

}
