/*
 * Writes a Journal entry as a flat JSON object with no wrapper key, adding body, the timestamp and
 * a temporary upload id only when each is non-empty.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Journal;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class JournalSerializer implements JsonSerializer<Journal> {

    @Override
    public JsonElement serialize(Journal theEntry, Type theTypeOfSrc, JsonSerializationContext theContext) {
        JsonObject entry = new JsonObject();

        String body = theEntry.getBody();
        String timeStamp = theEntry.getTimeStamp();
        // Holds the value of getPhotoTemporaryUploadUuid, which is sent under the key
        // temporary_upload.
        String tempo = theEntry.getPhotoTemporaryUploadUuid();

        if (!TextUtils.isEmpty(body)) {
            entry.add("body", new JsonPrimitive(body));
        }

        // The one timestamp string feeds two keys, created_at here and time_stamp below, so both
        // appear together or neither does.
        if (!TextUtils.isEmpty(timeStamp)) {
            entry.add("created_at", new JsonPrimitive(timeStamp));
        }

        if (!TextUtils.isEmpty(timeStamp)) {
            entry.add("time_stamp", new JsonPrimitive(timeStamp));
        }

        if (!TextUtils.isEmpty(tempo)) {
            entry.add("temporary_upload", new JsonPrimitive(tempo));
        }

        return entry;
    }
}
