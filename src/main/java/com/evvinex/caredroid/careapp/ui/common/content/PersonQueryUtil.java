/*
 * Reads a person and the records tied to that person from the local ORMLite store. Most methods
 * filter on a local numeric key and skip rows flagged is_deleted, returning the first match or
 * null. The prepare variants return a PreparedQuery instead of running it. Every SQLException is
 * rethrown as a RuntimeException, so callers need no checked handling.
 */
package com.evvinex.caredroid.careapp.ui.common.content;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils;
import com.evvinex.caredroid.careapp.controller.SessionController;
import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.CustomerDetail;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.Settings;
import com.evvinex.caredroid.careapp.model.dao.ContactDao;
import com.j256.ormlite.stmt.PreparedQuery;

import java.sql.SQLException;
import java.util.List;

public class PersonQueryUtil {

    /**
     * Matches on the local numeric _id column, while the String overload matches the separate id
     * column.
     */
    public static PreparedQuery<Person> preparePersonQuery(long personLocalId) {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where()
                    .eq("_id", personLocalId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Uses the same condition as preparePersonQuery(long) but runs it right away, yielding null
     * when the row is missing or flagged as deleted.
     */
    public static Person getPerson(long personLocalId) {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where()
                    .eq("_id", personLocalId)
                    .and()
                    .eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Looks the person up by the string id column rather than the local _id.
     */
    public static Person getPerson(String personId) {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where()
                    .eq("id", personId)
                    .and()
                    .eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static PreparedQuery<Person> preparePersonQuery(String personId) {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where()
                    .eq("id", personId)
                    .and()
                    .eq("is_deleted", false)
                    .prepare();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Returns the first non-deleted settings row for the person. No order is set, so if several
     * rows match, the database decides which one comes first.
     */
    public static CareGiverSettings getCareGiverSettings(long personLocalId) {
        try {
            return Content.get().getBaseDao(CareGiverSettings.class).queryBuilder().where()
                    .eq("person_local_id", personLocalId)
                    .and().eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Unlike its siblings, this applies no is_deleted condition, so a row is returned whatever its
     * deletion flag.
     */
    public static CustomerDetail getCustomerDetail(long personLocalId) {
        try {
            return Content.get().getBaseDao(CustomerDetail.class).queryBuilder().where()
                    .eq("person_local_id", personLocalId)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static Dossier getDossier(long personLocalId) {
        try {
            return Content.get().getBaseDao(Dossier.class).queryBuilder().where()
                    .eq("person_local_id", personLocalId)
                    .and().eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Resolves the local id to a Person first, then looks the contact up through that person's
     * string id.
     */
    public static Contact getContact(long personLocalId) {
        return getContact(OrmLiteUtils.queryPersonById(personLocalId));
    }

    /**
     * person must not be null, because its getId() is called while the query is built. The match
     * is on contact_for_person_id, not on any local key.
     */
    public static Contact getContact(Person person) {
        try {
            return Content.get().getBaseDao(Contact.class).queryBuilder().where()
                    .eq("contact_for_person_id", person.getId())
                    .and().eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static List<Contact> getSortedContactsForBelovedIds(Iterable<String> belovedIds) {
        try {
            // The cast throws ClassCastException unless the DAO registered for Contact is a
            // ContactDao. Its orderByBestName, called with the session's person id, supplies the
            // builder, and the IN condition limits its rows to contacts of the given beloved ids.
            ContactDao baseDao = (ContactDao) Content.get().getBaseDao(Contact.class);
            return baseDao.orderByBestName(SessionController.getInstance().getPersonId()).where()
                    .in("contact_for_person_id", belovedIds)
                    .query();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    public static Settings getSettings(long personLocalId) {
        try {
            return Content.get().getBaseDao(Settings.class).queryBuilder().where()
                    .eq("person_local_id", personLocalId)
                    .and().eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * No ordering is applied, so "first" means whichever non-deleted beloved person the database
     * returns first.
     */
    public static Person getFirstBeloved() {
        try {
            return Content.get().getBaseDao(Person.class).queryBuilder().where()
                    .eq("is_beloved", true).and().eq("is_deleted", false)
                    .queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
