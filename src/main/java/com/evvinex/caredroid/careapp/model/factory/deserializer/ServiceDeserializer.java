/*
 * Parses a Service with the cache Gson instance and stamps it with the compact JSON text of the
 * source element as its content version, the same pattern used for Drugstore and Order.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Service;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class ServiceDeserializer implements JsonDeserializer<Service>
{
    @Override
    public Service deserialize(final JsonElement json, final Type typeOfT, final JsonDeserializationContext context) throws JsonParseException
    {
        // The string is computed once and used both for parsing and for storing, so the two always
        // match.
        final String contentVersion = json.toString();
        final Service service = GsonFactory.getCacheFactory().fromJson(contentVersion, Service.class);
        service.setContentVersion(contentVersion);
        return service;
    }
}
