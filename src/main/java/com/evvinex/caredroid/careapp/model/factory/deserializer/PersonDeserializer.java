package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Contact;
import com.evvinex.caredroid.careapp.model.Dossier;
import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The {@link PersonDeserializer} can deserialize a {@link Person} given the raw JSON
 * <p/>
 * It will setup the contentVersion that can later be used for comparison,
 * but can also manually deserialize the contact and dossier
 * attributes of the {@link Person}
 *
 * @see com.google.gson.JsonDeserializer
 */
public class PersonDeserializer implements JsonDeserializer<Person> {

    /**
     * Whether or not we want to deserialize the extra attributes from the JSON person,
     * such as the {@link Dossier}, or the {@link Contact}
     */
    public final boolean mSetExtraAttributes;

    /**
     * Defaults to skipping the contact and dossier, so only the fields the cache factory maps are
     * filled in.
     */
    public PersonDeserializer() {
        this(false);
    }

    public PersonDeserializer(final boolean setExtraAttributes) {
        this.mSetExtraAttributes = setExtraAttributes;
    }

    @Override
    public Person deserialize(final JsonElement unproccessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The raw JSON text is kept both to parse from and to store as the content version, so the
        // version matches exactly what the server sent.
        final String json = unproccessedJson.toString();
        // Parsing goes through the cache factory rather than the incoming context, which keeps
        // this deserializer from being called again on the same type.
        final Person person = GsonFactory.getCacheFactory().fromJson(json, Person.class);
        person.setContentVersion(json);

        if (mSetExtraAttributes) {
            // Manually set up all the additional attributes
            final Gson deserializer = GsonFactory.getModelsFactoryDeserializer();
            // Assumes the element is a JSON object; a non-object element makes this call throw.
            final JsonObject jsonObject = unproccessedJson.getAsJsonObject();

            // A missing "contact" key yields a null element, which Gson turns into a null contact.
            person.setContact(deserializer.<Contact>fromJson(jsonObject.get("contact"), Contact.class));
            // The dossier is read the same way, so a missing "dossier" key leaves it null.
            person.setDossier(deserializer.<Dossier>fromJson(jsonObject.get("dossier"), Dossier.class));
        }

        return person;
    }
}
