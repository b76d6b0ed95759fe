/*
 * Maps a JSON element to a Notification. The element is serialized once, that text is parsed
 * through the cache Gson instance, and the same string is stored as the notification's content
 * version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Notification;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class NotificationDeserializer implements JsonDeserializer<Notification> {

    @Override
    public Notification deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Reusing one serialized string keeps the stored content version identical to the text
        // that was parsed.
        final String jsonRaw = json.toString();
        final Notification notification = GsonFactory.getCacheFactory().fromJson(jsonRaw, Notification.class);
        notification.setContentVersion(jsonRaw);
        return notification;
    }
}
