/*
 * Reads a list of Email objects from the "email_addresses" array inside a wrapping JSON object.
 * Building the elements is left to the cache Gson instance, which receives the requested list
 * type.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Email;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class EmailListDeserializer implements JsonDeserializer<List<Email>> {

    @Override
    public List<Email> deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {

        // Reads the list from the "email_addresses" array of the wrapping object; an empty list when it is absent.
        final JsonObject jsonObject = json.getAsJsonObject();
        // typeOfT is the List<Email> type Gson asked for, and passing it through lets Gson build
        // the elements. The unchecked cast rests on that. A present member that is not an array,
        // including an explicit JSON null, makes getAsJsonArray throw IllegalStateException.
        return jsonObject.get("email_addresses") != null
                ? (List<Email>) GsonFactory.getCacheFactory().fromJson(jsonObject.get("email_addresses").getAsJsonArray(), typeOfT)
                : new ArrayList<Email>();
    }
}
