/*
 * Builds the nested-attributes JSON for a Person: its contact, dossier and settings go under
 * contact_attributes, dossier_attributes and settings_attributes, and the whole object is wrapped
 * as "beloved" or "person". Contact and Dossier are converted through a private Gson instance
 * built on each call with their custom serializers registered.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;

public class PersonSerializer {

    public static JsonObject getJsonObject(boolean theAddBelovedRoot, Person thePerson) {
        JsonObject personRoot = new JsonObject();
        JsonObject person = new JsonObject();

        // A fresh GsonBuilder is made on every call. Both serializers get the flag true, which for
        // DossierSerializer drops its "contact" wrapper so the dossier fields sit directly under
        // dossier_attributes.
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Contact.class, new ContactSerializer(true));
        builder.registerTypeAdapter(Dossier.class, new DossierSerializer(true));
        Gson gson = builder.create();

        if (thePerson.getContact() != null) {
            person.add("contact_attributes", gson.toJsonTree(thePerson.getContact()));
        }
        if (thePerson.getDossier() != null) {
            person.add("dossier_attributes", gson.toJsonTree(thePerson.getDossier()));
        }
        // A non-null settings object always produces settings_attributes, even as {} when the
        // consent flag is null.
        if (thePerson.getSettings() != null) {
            JsonObject settings = new JsonObject();
            // The field is compared with null, so it is a boxed Boolean and false is still sent.
            if (thePerson.getSettings().mConsentedToRxDiscountCard != null) {
                settings.add("consented_to_rx_discount_card", GsonFactory.getPrimitiveFromBoolean(thePerson.getSettings().mConsentedToRxDiscountCard));
            }
            person.add("settings_attributes", settings);
        }

        // theAddBelovedRoot only picks the wrapper key; the inner content is the same either way.
        if (theAddBelovedRoot) {
            personRoot.add("beloved", person);
        }
        else {
            personRoot.add("person", person);
        }

        return personRoot;
    }
}
