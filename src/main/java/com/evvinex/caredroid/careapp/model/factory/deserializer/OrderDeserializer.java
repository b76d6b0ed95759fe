/*
 * Builds an Order from JSON through the cache Gson instance, then fills in two derived values: the
 * completion flag and the raw JSON text.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Order;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class OrderDeserializer implements JsonDeserializer<Order>
{
    @Override
    public Order deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException
    {
        String contentVersion = json.toString();
        final Order order =  GsonFactory.getCacheFactory().fromJson(contentVersion, Order.class);
        // Syncs the complete flag with the parsed registration state. OrderSerializer writes the
        // registration block only when mComplete is true.
        order.setComplete(order.isRegistrationComplete());
        order.setContentVersion(contentVersion);
        return order;
    }
}
