/*
 * Picks the concrete class for a MutableEntry by reading the string "type" member of the JSON
 * object. A JournalEntry is parsed as a Journal through
 * GsonFactory.getMutablesFactoryDeserializer(). Any other type yields null.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Journal;
import com.evvinex.caredroid.careapp.model.MutableEntry;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

public class MutableEntryDeserializer implements JsonDeserializer<MutableEntry> {

    @Override
    public MutableEntry deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException {
        final String jsonRaw = json.toString();
        // The "type" member is cast to JsonPrimitive, so it must be a primitive value, not an
        // object or array.
        final JsonPrimitive value = (JsonPrimitive) json.getAsJsonObject().get("type");

        String type = value.getAsString();
        // The match is against the enum constant's name, so the JSON must carry exactly
        // "JournalEntry".
        if (type.equals(MutableEntry.Type.JournalEntry.name())) {
            return GsonFactory.getMutablesFactoryDeserializer().fromJson(jsonRaw, Journal.class);
        }

        // Unrecognised types produce null rather than an exception, so callers get null entries
        // for them.
        return null;
    }
}
