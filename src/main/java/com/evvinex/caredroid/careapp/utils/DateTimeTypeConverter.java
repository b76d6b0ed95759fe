/*
 * Gson adapter for Joda DateTime: it writes a value as its ISO 8601 toString text and reads text
 * back through the DateTime string constructor.
 */
package com.evvinex.caredroid.careapp.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;

public class DateTimeTypeConverter implements JsonSerializer<DateTime>, JsonDeserializer<DateTime> {

    @Override
    public JsonElement serialize(DateTime src, Type srcType, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    @Override
    public DateTime deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        try {
            return new DateTime(json.getAsString());
        } catch (IllegalArgumentException e) {// maybe date format not ISO 8601. Return backup
            // Text the ISO parse rejects goes through the Date adapter registered with Gson, and
            // that Date becomes a DateTime in the default zone.
            Date date = context.deserialize(json, Date.class);
            return new DateTime(date);
        }
    }
}
