/*
 * Wraps one Card in a single-element "insurance_cards" array. The id, label, client session id and
 * the two temporary photo uploads are written only when they are non-empty. The description is
 * always written. card_data is delegated to the Gson instance from GsonFactory.getCacheFactory
 * when it is present.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Card;
import com.evvinex.caredroid.careapp.model.CardData;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class CardSerializer implements JsonSerializer<Card> {

    @Override
    public JsonElement serialize(Card card, Type typeOfSrc,
                                 JsonSerializationContext context) {

        final JsonObject rootJsonObject = new JsonObject();
        final JsonArray cardsJsonArray = new JsonArray();
        final JsonObject cardObject = new JsonObject();
        card.getDirtyFields();

        if (!TextUtils.isEmpty(card.getId())) {
            cardObject.add("id", GsonFactory.getPrimitiveFromString(card.getId()));
        }

        if (!TextUtils.isEmpty(card.mLabel)) {
            cardObject.add("label", GsonFactory.getPrimitiveFromString(card.mLabel));
        }

        if (!TextUtils.isEmpty(card.mClientSessionId)) {
            cardObject.add("client_session_id", GsonFactory.getPrimitiveFromString(card.mClientSessionId));
        }

        if(!TextUtils.isEmpty(card.mFrontPhotoTemporaryUpload)) {
            cardObject.add("front_photo_temporary_upload", GsonFactory.getPrimitiveFromString(card.mFrontPhotoTemporaryUpload));
        }

        if(!TextUtils.isEmpty(card.mBackPhotoTemporaryUpload)) {
            cardObject.add("back_photo_temporary_upload", GsonFactory.getPrimitiveFromString(card.mBackPhotoTemporaryUpload));
        }

        // description has no empty check, so it is sent on every call; a null value is converted
        // by getPrimitiveFromString.
        cardObject.add("description", GsonFactory.getPrimitiveFromString(card.mDescription));

        if (card.mCardData != null) {
            // Serialized with CardData.class as the declared type, so the cache Gson's handling of
            // CardData decides the nested shape.
            cardObject.add("card_data", GsonFactory.getCacheFactory().toJsonTree(card.mCardData, CardData.class));
        }

        cardsJsonArray.add(cardObject);
        // Result shape: {"insurance_cards":[{...}]} with exactly one card.
        rootJsonObject.add("insurance_cards", cardsJsonArray);

        return rootJsonObject;
    }

}
