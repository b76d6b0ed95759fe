package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;

import java.sql.SQLException;

/**
 * Fills the parts of a person that live in other tables (contact, caregiver settings, dossier,
 * settings, customer details) from the database, by the person's local id.
 */
public class BasePersonPostProcessor {

    /**
     * Loads the person's contact only. A null person is left alone.
     */
    public static void populatePersonContactDependencies(Person person) {
        if (person == null) {
            return;
        }
        person.setContact(getContact(person));
    }

    /**
     * Loads all the person's parts. A null person is left alone.
     */
    public static void populatePersonDependencies(Person person) {
        if (person == null) {
            return;
        }
        final long localId = person.getLocalId();
        person.setContact(getContact(person));
        person.setCareGiverSettings(PersonQueryUtil.getCareGiverSettings(localId));
        person.setDossier(PersonQueryUtil.getDossier(localId));
        person.setSettings(PersonQueryUtil.getSettings(localId));
        person.setCustomerDetail(PersonQueryUtil.getCustomerDetail(localId));
    }

    /**
     * A person that the server has not given an id yet is found by the contact made with it, by local id, as
     * SessionApi.joinPersonInfos finds it.
     */
    private static Contact getContact(Person person) {
        if (person.getId() != null) {
            return PersonQueryUtil.getContact(person);
        }
        try {
            return Content.get().getBaseDao(Contact.class).queryBuilder().where().eq("person_local_id", person.getLocalId()).queryForFirst();
        } catch (SQLException e) {
            throw new RuntimeException(e);
        }
    }
}
