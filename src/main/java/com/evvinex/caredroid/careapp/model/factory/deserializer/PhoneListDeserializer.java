/*
 * Turns a JSON object into a list of phones by reading only its "phone_numbers" array. That array
 * goes to the cache Gson with the same list type that was requested. Any other keys are ignored,
 * and an object without that key gives an empty, mutable list.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Phone;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A custom deserializer for a list of phones, read from the "phone_numbers"
 * array of the incoming json object
 */
public class PhoneListDeserializer implements JsonDeserializer<List<Phone>> {

    @Override
    public List<Phone> deserialize(final JsonElement phoneElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        final JsonObject jsonObject = phoneElement.getAsJsonObject();
        List<Phone> phones = new ArrayList<Phone>();

        // A missing key keeps the empty list, so callers get a list rather than null.
        if (jsonObject.get("phone_numbers") != null) {
            phones = GsonFactory
                    .getCacheFactory()
                    .fromJson(jsonObject.get("phone_numbers").getAsJsonArray(), type);
        }

        return phones;
    }
}
