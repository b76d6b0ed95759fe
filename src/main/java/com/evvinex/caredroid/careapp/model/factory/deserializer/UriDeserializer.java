/*
 * Reads a JSON string value and turns it into an Android Uri with Uri.parse.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override public Uri deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // The element must hold a string value; an object makes getAsString throw.
        return Uri.parse(jsonElement.getAsString());
    }
}
