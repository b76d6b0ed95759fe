/*
 * Builds an Offer from a JSON element through the cache Gson factory and records the element's
 * JSON text as the offer's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Offer;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

public class OfferDeserializer implements JsonDeserializer<Offer> {
    @Override
    public Offer deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        // Calling toString on a Gson element yields its compact JSON text, which is parsed and
        // stored unchanged.
        String contentVersion = json.toString();
        Offer offer = GsonFactory.getCacheFactory().fromJson(contentVersion, Offer.class);
        offer.setContentVersion(contentVersion);
        return offer;
    }
}
