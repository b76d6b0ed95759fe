package com.evvinex.caredroid.careapp.content;

import android.net.Uri;

import com.evvinex.caredroid.CareDroidAuthorities;

/**
 * The URIs of the app's content provider and the table-qualified column names used in joined
 * queries. Loaders query these URIs and writers notify them so the loaders reload.
 */
public final class ContentContract {

    private ContentContract() {
    }

    private static Uri.Builder base(String path) {
        return CareDroidAuthorities.BASE_CONTENT_URI.buildUpon().appendPath(path);
    }

    /**
     * Column names qualified with their table, for queries joining tables that share names.
     */
    public static final class Qualified {
        /** persons.id: a person's server id. */
        public static final String PERSONS_SERVER_ID = "persons.id";
        /** settings._id */
        public static final String SETTINGS_LOCAL_ID = "settings._id";
        /** settings.id */
        public static final String SETTINGS_SERVER_ID = "settings.id";
        /** settings.person_id */
        public static final String SETTINGS_PERSON_ID = "settings.person_id";
        /** settings.person_local_id */
        public static final String SETTINGS_PERSON_LOCAL_ID = "settings.person_local_id";
    }

    public static final class Persons {

        public static final String PATH = "persons";

        /** All persons. */
        public static Uri buildUri() {
            return base(PATH).build();
        }

        /** A person's contact row, by the person's local id. */
        public static Uri buildContactUri(long personLocalId) {
            return base(PATH).appendPath(String.valueOf(personLocalId)).appendPath("contact").build();
        }

        /** A person's contact row with its extended infos, by the person's server id. */
        public static Uri buildContactExtUri(String personServerId) {
            return base(PATH).appendPath("server").appendPath(personServerId).appendPath("contact_ext").build();
        }

        /** A person's contact row with its extended infos, by the person's local id. */
        public static Uri buildContactExtUri(long personLocalId) {
            return base(PATH).appendPath(String.valueOf(personLocalId)).appendPath("contact_ext").build();
        }

        /** A person's dossier row, by the person's local id. */
        public static Uri buildDossierUri(long personLocalId) {
            return base(PATH).appendPath(String.valueOf(personLocalId)).appendPath("dossier").build();
        }

        /** The contacts of a person, by the person's local id. */
        public static Uri buildContactsUri(long personLocalId) {
            return base(PATH).appendPath(String.valueOf(personLocalId)).appendPath("contacts").build();
        }
    }

    public static final class Contacts {

        public static final String PATH = "contacts";

        /** One contact, by its local id. */
        public static Uri buildUri(long contactLocalId) {
            return base(PATH).appendPath(String.valueOf(contactLocalId)).build();
        }
    }

    public static final class Notifications {

        public static final String PATH = "notifications";

        /** All notifications. */
        public static Uri buildUri() {
            return base(PATH).build();
        }
    }

    public static final class Journals {

        public static final String PATH = "journals";

        /** The comments of one journal entry, by its local id. */
        public static Uri buildUri(long journalLocalId) {
            return base(PATH).appendPath(String.valueOf(journalLocalId)).appendPath("comments").build();
        }
    }
}
