/*
 * Builds cursor loaders that query people through ContentContract URIs and turns the resulting
 * rows back into Person objects with their Contact, CareGiverSettings and Settings. Each loader
 * factory pairs a URI with one of two projections. restore reads the 15 person and contact
 * columns, and restoreExt calls restore and then reads 26 further settings columns. Reading is
 * positional: every COLUMN_ constant must equal the index of its name in the matching PROJECTION
 * array. PersonQueryExt.PROJECTION repeats PersonQuery.PROJECTION as its first 15 entries, so
 * restore works on rows of either projection.
 */
package com.evvinex.caredroid.careapp.ui.common.adapter;

import android.content.Context;
import android.database.Cursor;
import androidx.loader.content.Loader;

import com.evvinex.caredroid.careapp.content.ContentContract;
import com.evvinex.caredroid.careapp.content.loader.ProviderSessionCursorLoader;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.ModuleSettings;
import com.evvinex.caredroid.careapp.model.ModulesList;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.IntExt;

/**
 * Adapter for the person loaders
 *
 */
public final class PersonAdapter {

    /**
     * Create a new loader to query Person infos
     *
     * @param context the current context
     * @param personId the id of the person
     * @return the loader for the person
     */
    public static Loader loadPersonWithBasicContactInfos(final Context context, final long personId) {
        // Queries the contact URI for this id with the selection person_local_id!=0 and no
        // selection arguments, so rows whose person_local_id is 0 are left out.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.buildContactUri(personId), PersonQuery.PROJECTION, "person_local_id!=0", null, null);
    }

    /**
     * Create a new loader to query Person infos
     *
     * @param context the current context
     * @param personLocalId the local id of the person
     * @return the loader for the person
     */
    public static Loader loadPersonContactExtInfos(final Context context, final long personLocalId) {
        // Uses the extended projection, so rows from this loader can be read with restoreExt as
        // well as restore; no selection is added.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.buildContactExtUri(personLocalId), PersonQueryExt.PROJECTION, null, null, null);
    }

    /**
     * Create a new loader to query Person infos
     *
     * @param context the current context
     * @param personServerId the server identifier of the person
     * @return the loader for the person
     */
    public static Loader loadPersonContactExtInfos(final Context context, final String personServerId) {
        // Works the same as the local-id overload, except the URI is built from the server id
        // string.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.buildContactExtUri(personServerId), PersonQueryExt.PROJECTION, null, null, null);
    }

    /**
     * Create a new loader to query Person infos
     *
     * @param context the current context
     * @param personServerId the server identifier of the person
     * @return the loader for the person
     */
    public static Loader loadPersonWithBasicContactInfos(final Context context, final String personServerId) {
        // Queries the plain persons URI and narrows it with the =? selection, whose single
        // placeholder is bound to personServerId.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.buildUri(), PersonQuery.PROJECTION, PersonQuery.SELECTION_PERSON_SERVER_ID, new String[]{personServerId}, null);
    }

    /**
     * Create a new loader to query Person infos
     *
     * @param context the current context
     * @param personId the id of the person
     * @return the loader for the person
     */
    public static Loader loadPersonWithBasicDossierInfos(final Context context, final long personId) {
        // Applies the same filter as the contact variant but on the dossier URI; the rows still
        // use PersonQuery.PROJECTION, so restore reads them.
        return new ProviderSessionCursorLoader(context, ContentContract.Persons.buildDossierUri(personId), PersonQuery.PROJECTION, "person_local_id!=0", null, null);
    }

    /**
     * Restore the Person and its Contact from the cursor.
     *
     * @param cursor the cursor to restore from.
     * @return the Person restored from the cursor.
     */
    public static Person restore(final Cursor cursor) {
        // The cursor must already sit on a row. Each value is fetched by its index from
        // PersonQuery, because the projection repeats names such as _id and id and a lookup by
        // name could not tell them apart.
        final Person person = Person.create(cursor.getString(PersonQuery.COLUMN_PERSON_SERVER_ID));
        // Flags are stored as integers and turned into booleans through IntExt.toBoolean.
        person.setIsBeloved(IntExt.toBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_IS_BELOVED)));
        person.setCanDelete(IntExt.toBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_CAN_DELETE)));
        person.setIsPatient(IntExt.toBoolean(cursor.getInt(PersonQuery.COLUMN_PERSON_IS_PATIENT)));
        person.setPartner(cursor.getString(PersonQuery.COLUMN_PERSON_PARTNER));
        final String moduleSettingsJson = cursor.getString(PersonQuery.COLUMN_PERSON_MODULE_SETTINGS);
        // Module settings and the modules list are stored as JSON text and parsed with the cache
        // Gson factory into their model classes.
        person.setModuleSettings(GsonFactory.getCacheFactory().fromJson(moduleSettingsJson, ModuleSettings.class));
        person.setLocalId(cursor.getLong(PersonQuery.COLUMN_PERSON_LOCAL_ID));
        person.setCohort(cursor.getString(PersonQuery.COLUMN_PERSON_COHORT));
        final String modulesJson = cursor.getString(PersonQuery.COLUMN_PERSON_MODULES);
        person.setModulesList(GsonFactory.getCacheFactory().fromJson(modulesJson, ModulesList.class));
        // The contact fields come from indices 9 to 14, the second group of the projection.
        final Contact contact = Contact.create(cursor.getString(PersonQuery.COLUMN_CONTACT_SERVER_ID));
        contact.setLocalId(cursor.getLong(PersonQuery.COLUMN_CONTACT_LOCAL_ID));
        contact.setPersonLocalId(cursor.getLong(PersonQuery.COLUMN_CONTACT_PERSON_LOCAL_ID));
        contact.setFullName(cursor.getString(PersonQuery.COLUMN_CONTACT_NAME));
        contact.setBestName(cursor.getString(PersonQuery.COLUMN_CONTACT_BEST_NAME));
        // Called-by is filled from the same name column as the full name, since the projection has
        // no separate column for it.
        contact.setCalledBy(cursor.getString(PersonQuery.COLUMN_CONTACT_NAME));
        contact.setAvatarMedium(cursor.getString(PersonQuery.COLUMN_CONTACT_AVATAR_MEDIUM));
        // Links the contact to its person through the person's server id at index 1, not through a
        // contact column.
        contact.setContactForPersonId(cursor.getString(PersonQuery.COLUMN_PERSON_SERVER_ID));
        person.setContact(contact);
        return person;
    }

    /**
     * Requires a cursor built with PersonQueryExt.PROJECTION, which has 41 columns. restore fills
     * the person and contact from indices 0 to 14; this method then reads caregiver settings from
     * 15 to 23 and settings from 24 to 40.
     */
    public static Person restoreExt(final Cursor cursor) {
        final Person person = restore(cursor);

        // The caregiver settings object is created from its person_local_id column at index 18.
        final CareGiverSettings careGiverSettings = CareGiverSettings.create(cursor.getLong(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_PERSON_LOCAL_ID));
        careGiverSettings.setLocalId(cursor.getLong(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_LOCAL_ID));
        careGiverSettings.setId(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_SERVER_ID));
        careGiverSettings.setPersonId(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_PERSON_ID));
        careGiverSettings.setColor(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_COLOR));
        careGiverSettings.setReceiveCaregiverSummaryEmails(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_CAREGIVER_SUMMARY_EMAILS)));
        careGiverSettings.setReceiveEmailCalendarReminders(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_EMAIL_CALENDAR_REMINDERS)));
        careGiverSettings.setReceivePushNotificationCalendarReminders(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS)));
        careGiverSettings.setRelationship(cursor.getString(PersonQueryExt.COLUMN_CAREGIVER_SETTINGS_RELATIONSHIP));
        person.setCareGiverSettings(careGiverSettings);

        // Created from the settings person local id at index 27, which setPersonLocalId below
        // writes again.
        final Settings settings = Settings.create(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_PERSON_LOCAL_ID));
        settings.setLocalId(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_LOCAL_ID));
        settings.setId(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_SERVER_ID));
        settings.setPersonId(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_PERSON_ID));
        settings.setPersonLocalId(cursor.getLong(PersonQueryExt.COLUMN_SETTINGS_PERSON_LOCAL_ID));
        settings.setCohort(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_COHORT));
        settings.setEmail(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_EMAIL));
        settings.setExcludeBodyFromJournalNotificationsForAll(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL)));
        settings.setHighestNotificationSeqRead(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_HIGHEST_NOTIFICATION_SEQ_READ));
        settings.setIcsAllUrl(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_ICS_ALL_URL));
        settings.setIncludeBodyInJournalNotifications(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS)));
        settings.setReceiveAccountSummaryNotifications(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS)));
        settings.setReceiveAssignmentNotifications(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_ASSIGNMENT_NOTIFICATIONS)));
        settings.setReceiveJournalEntryNotifications(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS)));
        settings.setReceiveJournalCommentNotifications(IntExt.toBoolean(cursor.getInt(PersonQueryExt.COLUMN_SETTINGS_RECEIVE_JOURNAL_COMMENT_NOTIFICATION)));
        settings.setTimeZone(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TIME_ZONE));
        settings.setTimeZoneCity(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TIME_ZONE_CITY));
        settings.setTrackingCode(cursor.getString(PersonQueryExt.COLUMN_SETTINGS_TRACKING_CODE));
        person.setSettings(settings);

        return person;
    }

    /**
     * Column list and indices for a person joined with its contact; the indices address PROJECTION
     * by position.
     */
    public static final class PersonQuery {

        /**
         * A table-qualified server id column with one ? placeholder, bound to a single selection
         * argument.
         */
        public static final String SELECTION_PERSON_SERVER_ID =  ContentContract.Qualified.PERSONS_SERVER_ID + "=?";

        /**
         * Keeps beloved people with a non-zero person_local_id that are also marked as a contact
         * for a person.
         */
        public static final String SELECTION_IS_BELOVED = "is_beloved=1 AND person_local_id!=0 AND is_contact_for_person!=0";

        /**
         * Holds fifteen entries: nine person columns at indices 0 to 8, then six contact columns
         * at 9 to 14. Reordering them requires changing the COLUMN_ constants below to match.
         */
        public static String[] PROJECTION = new String[] {
                // Person
                "_id",
                "id",
                "is_beloved",
                "can_delete",
                "module_settings",
                "modules",
                "cohort",
                "is_patient",
                "partner",
                // Contact
                "_id",
                "id",
                "person_local_id",
                "best_name",
                "name",
                "avatar_medium",
        };

        // Person
        public static int COLUMN_PERSON_LOCAL_ID = 0;
        public static int COLUMN_PERSON_SERVER_ID = 1;
        public static int COLUMN_PERSON_IS_BELOVED = 2;
        public static int COLUMN_PERSON_CAN_DELETE = 3;
        public static int COLUMN_PERSON_MODULE_SETTINGS = 4;
        public static int COLUMN_PERSON_MODULES = 5;
        public static int COLUMN_PERSON_COHORT = 6;
        public static int COLUMN_PERSON_IS_PATIENT = 7;
        public static int COLUMN_PERSON_PARTNER = 8;
        // Contact
        public static int COLUMN_CONTACT_LOCAL_ID = 9;
        /**
         * Indices 9 and 10 repeat the names _id and id already used at 0 and 1, so only their
         * position separates the contact ids from the person ids.
         */
        public static int COLUMN_CONTACT_SERVER_ID = 10;
        public static int COLUMN_CONTACT_PERSON_LOCAL_ID = 11;
        public static int COLUMN_CONTACT_BEST_NAME = 12;
        public static int COLUMN_CONTACT_NAME = 13;
        public static int COLUMN_CONTACT_AVATAR_MEDIUM = 14;

    }

    /**
     * Extended column list that repeats PersonQuery's first 15 entries and then adds caregiver
     * settings and settings, so PersonQuery indices stay valid on its rows.
     */
    public static final class PersonQueryExt {

        /**
         * Like PersonQuery.SELECTION_IS_BELOVED but with table-qualified names, and it also keeps
         * only rows whose persons.is_deleted is 0.
         */
        public static final String SELECTION_IS_BELOVED = "is_beloved=1 AND persons.is_deleted=0 AND contacts.person_local_id!=0 AND is_contact_for_person!=0";

        /**
         * The settings identifiers use ContentContract.Qualified names, while later entries such
         * as cohort at index 28 stay unqualified.
         */
        public static String[] PROJECTION = new String[] {
                // Person
                "_id",
                "id",
                "is_beloved",
                "can_delete",
                "module_settings",
                "modules",
                "cohort",
                "is_patient",
                "partner",
                // Contact
                "_id",
                "id",
                "person_local_id",
                "best_name",
                "name",
                "avatar_medium",
                // CareGiverSettings
                "_id",
                "id",
                "person_id",
                "person_local_id",
                "color",
                "receive_caregiver_summary_emails",
                "receive_email_calendar_reminders",
                "receive_push_notification_calendar_reminders",
                "relationship",
                // Settings
                ContentContract.Qualified.SETTINGS_LOCAL_ID,
                ContentContract.Qualified.SETTINGS_SERVER_ID,
                ContentContract.Qualified.SETTINGS_PERSON_ID,
                ContentContract.Qualified.SETTINGS_PERSON_LOCAL_ID,
                "cohort",
                "email",
                "exclude_body_from_journal_notifications_for_all",
                "highest_notification_seq_read",
                "ics_all_url",
                "include_body_in_journal_notifications",
                "receive_account_summary_notifications",
                "receive_assignment_notifications",
                "receive_journal_entry_notifications",
                "receive_journal_comment_notifications",
                "time_zone",
                "time_zone_city",
                "tracking_code"
        };

        // CareGiverSettings
        public static int COLUMN_CAREGIVER_SETTINGS_LOCAL_ID = 15;
        /**
         * Caregiver indices start at 15, directly after the 15 shared person and contact columns,
         * and end at 23.
         */
        public static int COLUMN_CAREGIVER_SETTINGS_SERVER_ID = 16;
        public static int COLUMN_CAREGIVER_SETTINGS_PERSON_ID = 17;
        public static int COLUMN_CAREGIVER_SETTINGS_PERSON_LOCAL_ID = 18;
        public static int COLUMN_CAREGIVER_SETTINGS_COLOR = 19;
        public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_CAREGIVER_SUMMARY_EMAILS = 20;
        public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_EMAIL_CALENDAR_REMINDERS = 21;
        public static int COLUMN_CAREGIVER_SETTINGS_RECEIVE_PUSH_NOTIFICATION_CALENDAR_REMINDERS = 22;
        public static int COLUMN_CAREGIVER_SETTINGS_RELATIONSHIP = 23;
        // Settings
        public static int COLUMN_SETTINGS_LOCAL_ID = 24;
        /**
         * Settings indices run from 24 to 40 in the order of the settings block of PROJECTION,
         * seventeen columns in all.
         */
        public static int COLUMN_SETTINGS_SERVER_ID = 25;
        public static int COLUMN_SETTINGS_PERSON_ID = 26;
        public static int COLUMN_SETTINGS_PERSON_LOCAL_ID = 27;
        public static int COLUMN_SETTINGS_COHORT = 28;
        public static int COLUMN_SETTINGS_EMAIL = 29;
        public static int COLUMN_SETTINGS_EXCLUDE_BODY_FROM_JOURNAL_NOTIFICATIONS_FOR_ALL = 30;
        public static int COLUMN_SETTINGS_HIGHEST_NOTIFICATION_SEQ_READ = 31;
        public static int COLUMN_SETTINGS_ICS_ALL_URL = 32;
        public static int COLUMN_SETTINGS_INCLUDE_BODY_IN_JOURNAL_NOTIFICATIONS = 33;
        public static int COLUMN_SETTINGS_RECEIVE_ACCOUNT_SUMMARY_NOTIFICATIONS = 34;
        public static int COLUMN_SETTINGS_RECEIVE_ASSIGNMENT_NOTIFICATIONS = 35;
        public static int COLUMN_SETTINGS_RECEIVE_JOURNAL_ENTRY_NOTIFICATIONS = 36;
        public static int COLUMN_SETTINGS_RECEIVE_JOURNAL_COMMENT_NOTIFICATION = 37;
        public static int COLUMN_SETTINGS_TIME_ZONE = 38;
        public static int COLUMN_SETTINGS_TIME_ZONE_CITY = 39;
        /**
         * The last index, 40, is the final PROJECTION entry, so a cursor with fewer than 41
         * columns cannot be read by restoreExt.
         */
        public static int COLUMN_SETTINGS_TRACKING_CODE = 40;

    }
}
