/*
 * Builds a new Person with a fresh contact, dossier and caregiver settings attached.
 */
package com.evvinex.caredroid.careapp.ui.common.picker;

import com.evvinex.caredroid.careapp.model.CareGiverSettings;
import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;

public class GoogleContactResource {

    /**
     * Each call returns a separate instance with its own child objects.
     */
    public static Person createBelovedForCredentials() {
        // TODO : Verify this creation without id.
        final Person person = Person.create();
        person.setContact(Contact.create());
        person.setDossier(Dossier.create());
        person.setCareGiverSettings(CareGiverSettings.create());
        return person;
    }
}
