/*
 * Writes a scans session as an object holding only its image UUIDs. Each UUID becomes a string in
 * an "image_uuids" array, and when there are none the key is still written, set from a null string
 * instead of an array.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.ScansSession;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class ScansSessionSerializer implements JsonSerializer<ScansSession> {

    @Override
    public JsonElement serialize(ScansSession session, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject jsonObject = new JsonObject();

        ScansSession.Uuids imageUuids = session.getImageUuids();
        // A null holder and an empty list take the same path, so the "image_uuids" key is present
        // in every output.
        if (imageUuids == null || imageUuids.get().size() <= 0) {
            jsonObject.add("image_uuids", GsonFactory.getPrimitiveFromString(null));
        } else {
            JsonArray array = new JsonArray();
            for (String uuid : imageUuids.get()) {
                array.add(GsonFactory.getPrimitiveFromString(uuid));
            }

            jsonObject.add("image_uuids", array);
        }

        return jsonObject;
    }

}
