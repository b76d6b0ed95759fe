/*
 * Gson hook that turns a JSON element into a DaysOfWeek by handing it to the shared cache Gson
 * instance.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.service.notification.alarms.DaysOfWeek;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class DaysOfWeeksDeserializer  implements JsonDeserializer<DaysOfWeek>
{
    @Override
    public DaysOfWeek deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // typeOfT and context are ignored. The result depends only on how
        // GsonFactory.getCacheFactory() maps DaysOfWeek, and a parse failure surfaces from that
        // call.
        return GsonFactory.getCacheFactory().fromJson(json, DaysOfWeek.class);
    }
}
