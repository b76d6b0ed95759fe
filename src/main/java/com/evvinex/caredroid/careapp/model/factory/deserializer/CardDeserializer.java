/*
 * Maps a JSON element to a Card. It serializes the element once, parses that text with the cache
 * Gson instance, and stores the same text as the card's content version.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class CardDeserializer implements JsonDeserializer<Card> {

    @Override
    public Card deserialize(final JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // One string serves both as the parse input and as the stored content version, so the two
        // always match.
        final String jsonRaw = json.toString();
        final Card card = GsonFactory.getCacheFactory().fromJson(jsonRaw, Card.class);
        card.setContentVersion(jsonRaw);
        return card;
    }
}
