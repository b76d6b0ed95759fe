/*
 * Converts an Offer into JSON by returning a new, empty JsonObject; no property of the offer is
 * copied into the result, whatever its dirty fields hold.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import com.evvinex.caredroid.careapp.model.Offer;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class OfferSerializer implements JsonSerializer<Offer> {
    @Override
    public JsonElement serialize(Offer src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject result = new JsonObject();

        JsonObject dirty = new JsonObject();
        DirtyFields dirtyFields = src.getDirtyFields();

        // The returned object has no members, so a body built from it is {}.
        return result;
    }
}
