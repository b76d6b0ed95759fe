package com.evvinex.caredroid.careapp.ui.common.postprocessors;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.ui.common.content.PersonQueryUtil;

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
        person.setContact(PersonQueryUtil.getContact(person.getLocalId()));
    }

    /**
     * Loads all the person's parts. A null person is left alone.
     */
    public static void populatePersonDependencies(Person person) {
        if (person == null) {
            return;
        }
        final long localId = person.getLocalId();
        person.setContact(PersonQueryUtil.getContact(localId));
        person.setCareGiverSettings(PersonQueryUtil.getCareGiverSettings(localId));
        person.setDossier(PersonQueryUtil.getDossier(localId));
        person.setSettings(PersonQueryUtil.getSettings(localId));
        person.setCustomerDetail(PersonQueryUtil.getCustomerDetail(localId));
    }
}
