/*
 * Turns one AdherenceDataPoint into a request body that holds a single-element array under the
 * "adherence_data_points" key. serialize copies the point's fields into one JSON object. The id is
 * added only when it is present, and a "links" object is always added, empty when no medication id
 * is set. The nullable strings go through GsonFactory.getElementFromString, so that helper decides
 * their JSON form.
 */
package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.AdherenceDataPoint;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class AdherenceDataPointSerializer implements JsonSerializer<AdherenceDataPoint> {

    /**
     * Root key of the returned object; the single point sits inside an array under this key rather
     * than directly under it.
     */
    public static final String ENTITY_PATH_ADHERENCE_DATA_POINTS = "adherence_data_points";

    @Override
    public JsonElement serialize(AdherenceDataPoint dataPoint, Type typeOfSrc,
                                 JsonSerializationContext context) {

        final JsonArray adherenceDataPointsJsonArray = new JsonArray();
        final JsonObject adherenceDataPointJsonObject = new JsonObject();

        // The 1 or 0 for "as_needed" is taken from mAsDirected: true gives 1 and false gives 0.
        final boolean asDirected = dataPoint.mAsDirected;
        // "as_needed" is sent as 1 / 0 rather than a JSON boolean
        if(asDirected)
            adherenceDataPointJsonObject.add("as_needed", new JsonPrimitive(1));
        else
            adherenceDataPointJsonObject.add("as_needed", new JsonPrimitive(0));
        adherenceDataPointJsonObject.add("dosage", GsonFactory.getElementFromString(
                dataPoint.mDosage, true));
        adherenceDataPointJsonObject.add("frequency", GsonFactory.getElementFromString(
                dataPoint.mFrequency, true));

        final String id = dataPoint.getId();
        // A null or empty id leaves the "id" key out entirely, so a point without an id produces
        // no "id" key.
        if (!TextUtils.isEmpty(id)) {
            adherenceDataPointJsonObject.add("id", new JsonPrimitive(id));
        }

        final AdherenceDataPoint.MedicationLink medicationLink = dataPoint.mLinks;
        // "links" is always written; with no link or an empty medication id it goes out as {}.
        JsonObject linksJsonObject = new JsonObject();
        if (medicationLink != null && !TextUtils.isEmpty(medicationLink.mMedicationId)) {
            linksJsonObject.add("medication", new JsonPrimitive(medicationLink.mMedicationId));
        }
        adherenceDataPointJsonObject.add("links", linksJsonObject);

        adherenceDataPointJsonObject.add("medication_name", GsonFactory.getElementFromString(dataPoint.mMedicationName, true));
        adherenceDataPointJsonObject.add("quantity", GsonFactory.getElementFromString(dataPoint.mQuantity, true));
        adherenceDataPointJsonObject.add("status", GsonFactory.getElementFromString(dataPoint.mStatus, true));
        adherenceDataPointJsonObject.add("time_stamp", GsonFactory.getElementFromString(dataPoint.mTimeStamp, true));
        adherenceDataPointJsonObject.add("unit", GsonFactory.getElementFromString(dataPoint.mUnit, true));

        // The result has the shape {"adherence_data_points":[{...}]} with exactly one element.
        adherenceDataPointsJsonArray.add(adherenceDataPointJsonObject);
        final JsonObject rootJsonObject = new JsonObject();
        rootJsonObject.add(ENTITY_PATH_ADHERENCE_DATA_POINTS, adherenceDataPointsJsonArray);
        dataPoint.getDirtyFields();

        return rootJsonObject;
    }
}
