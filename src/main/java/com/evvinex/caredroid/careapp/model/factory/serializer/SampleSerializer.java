package com.evvinex.caredroid.careapp.model.factory.serializer;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.Measurement;
import com.evvinex.caredroid.careapp.model.Sample;
import com.evvinex.caredroid.careapp.model.base.DirtyFields;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class SampleSerializer implements JsonSerializer<Sample> {

    /**
     * Returns null when the measurement should be left out: an existing, unchanged measurement on
     * an existing sample. Deleted measurements are always returned, with a null "value".
     */
    private JsonObject prepareMeasurement(Sample sample, Measurement measurement) {
        JsonObject object = null;
        JsonPrimitive value = null;
        boolean deleted = measurement.isDeleted();
        if (!deleted) {
            // New samples and new measurements are always sent in full; only an old measurement on
            // an old sample is filtered by its dirty state.
            if (!sample.isNew() && !measurement.isNew()) {
                if (!measurement.isDirty()) {
                    return null;
                }
            }
            // The data type's value type picks the JSON form, e.g. "float" with value "2.5" gives
            // 2.5, "zeroToTen" with "7" gives 7, anything else stays the string.
            String valueType = measurement.getDataType().getValueType();
            switch (valueType) {
                case "float": {
                    // A value that does not parse as the declared type throws
                    // NumberFormatException out of serialization.
                    value = GsonFactory.getPrimitiveFromNumber(Float.parseFloat(measurement.getValue()));
                    break;
                }
                case "number":
                case "oneToTen":
                case "zeroToTen": {
                    value = GsonFactory.getPrimitiveFromNumber(Integer.parseInt(measurement.getValue()));
                    break;
                }
                default:
                    value = GsonFactory.getPrimitiveFromString(measurement.getValue());
            }
        }


        // Reached for deleted measurements as well, so they are still sent with their type and a
        // null value.
        object = new JsonObject();
        object.add("value", value);
        object.add("type", GsonFactory.getPrimitiveFromString(measurement.getType()));
        return object;
    }

    /**
     * Gson invokes this call-back method during serialization when it encounters a field of the
     * specified type.
     * <p/>
     * <p>In the implementation of this call-back method, you should consider invoking
     * {@link JsonSerializationContext#serialize(Object, Type)} method to create JsonElements for any
     * non-trivial field of the {@code src} object. However, you should never invoke it on the
     * {@code src} object itself since that will cause an infinite loop (Gson will call your
     * call-back method again).</p>
     *
     * @param sample  the object that needs to be converted to Json.
     * @param typeOfSrc the actual type (fully genericized version) of the source object.
     * @return a JsonElement corresponding to the specified object.
     */
    @Override
    public JsonElement serialize(Sample sample, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        String timestamp = sample.getTimestamp();
        String type = sample.getType();
        String id = sample.getId();
        String notes = sample.getNotes();
        DirtyFields dirtyFields = sample.getDirtyFields();
        // The id is sent whenever present, whatever the dirty fields say, so the server can match
        // the sample.
        if (!TextUtils.isEmpty(id)) {
            object.add("id", GsonFactory.getPrimitiveFromString(id));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "timestamp", timestamp) && GsonFactory.allowSerialize(sample, "timestamp")) {
            object.add("timestamp", GsonFactory.getPrimitiveFromString(timestamp));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "type", type) && GsonFactory.allowSerialize(sample, "type")) {
            object.add("type", GsonFactory.getPrimitiveFromString(type));
        }
        if (GsonFactory.allowEmpty(dirtyFields, "notes", notes) && GsonFactory.allowSerialize(sample, "notes")) {
            object.add("notes", GsonFactory.getPrimitiveFromString(notes));
        }

        // Measurements that prepareMeasurement skips are dropped, and an empty list leaves the key
        // out entirely.
        if (GsonFactory.allowSerialize(sample, "measurements")) {
            JsonArray measurements = new JsonArray();
            for (Measurement measurement : sample.getMeasurements()) {

                JsonObject measurementObject = prepareMeasurement(sample, measurement);

                if (measurementObject != null) {
                    measurements.add(measurementObject);
                }
            }
            if (measurements.size() != 0) {
                object.add("measurements", measurements);
            }
        }
        return object;
    }
}
