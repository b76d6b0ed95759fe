package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes a Uri as its string form, which UriDeserializer parses back.
 */
public class UriSerializer implements JsonSerializer<Uri> {
    @Override
    public JsonElement serialize(final Uri src, final Type typeOfSrc, final JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }
}
