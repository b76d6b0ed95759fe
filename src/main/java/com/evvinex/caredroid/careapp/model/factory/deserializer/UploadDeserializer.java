/*
 * Parses an Upload with the cache Gson, ignoring the passed type and context, then sets its
 * content version to the compact JSON text that was parsed.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Upload;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * The {@link UploadDeserializer} can deserialize an {@link Upload} given the
 * raw JSON.
 */
public class UploadDeserializer implements JsonDeserializer<Upload> {

    @Override
    public Upload deserialize(final JsonElement unproccessedJson, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        // Building the string once means the version is exactly the text the Upload was read from.
        final String json = unproccessedJson.toString();
        final Upload upload = GsonFactory.getCacheFactory().fromJson(json, Upload.class);
        upload.setContentVersion(json);

        return upload;
    }
}
