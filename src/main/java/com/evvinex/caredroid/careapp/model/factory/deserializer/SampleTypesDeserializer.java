/*
 * Builds a SampleType from JSON and attaches one DataType per measurement it describes. The outer
 * object is first parsed plainly. Then each object in its "correlation" array, or the outer object
 * itself when that array is absent, is turned into a DataType. The concrete DataType class is
 * chosen from the tracker type, the measurement "type" and the "valueType", and the JSON is parsed
 * into that class. The result is then tagged with its tracker type and, where relevant, an enum
 * option list or its measurement type.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.EnumDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.FloatDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeadacheDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.HeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.NumberDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.OneToTenDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.PainDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SampleTypes;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.SleepDurationDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.TemperatureDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.UnsupportedDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.WeightDataType;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.ZeroToTenDataType;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.internal.Primitives;

import java.lang.reflect.Type;

/**
 * Deserialize a {@link SampleType}, and its associated {@link DataType}.
 */

public class SampleTypesDeserializer implements JsonDeserializer<SampleType> {

    /**
     * @param type            The type that needs to be instanciated
     * @param measurementType The measurement type coming from the API
     * @param subType         The value type coming from the API
     * @return The appropriate {@link com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType} to use
     */
    private Class<? extends DataType> getClassForType(final String type, final String measurementType, final String subType) {
        // Fixed tracker and measurement pairs win over valueType; e.g. tracker "pain" with
        // measurement "duration" gives PainDurationDataType whatever its valueType, while "pain"
        // with another measurement falls through to the valueType switch below.
        if (type.equals("bodyMass") && measurementType.equals("bodyMass")) {
            return WeightDataType.class;
        } else if (type.equals("height") && measurementType.equals("height")) {
            return HeightDataType.class;
        } else if (type.equals("pain") && measurementType.equals("duration")) {
            return PainDurationDataType.class;
        } else if (type.equals("sleepDuration") && measurementType.equals("sleepDuration")) {
            return SleepDurationDataType.class;
        } else if (type.equals("headache") && measurementType.equals("duration")) {
            return HeadacheDurationDataType.class;
        } else if (type.equals("bodyTemperature") && measurementType.equals("bodyTemperature")) {
            return TemperatureDataType.class;
        }

        // Any unknown valueType maps to UnsupportedDataType rather than failing; e.g. "zeroToTen"
        // gives ZeroToTenDataType.
        switch (subType) {
            case "float":
                return FloatDataType.class;
            case "number":
                return NumberDataType.class;
            case "zeroToTen":
                return ZeroToTenDataType.class;
            case "oneToTen":
                return OneToTenDataType.class;
            case "enum":
                return EnumDataType.class;
            default:
                return UnsupportedDataType.class;
        }
    }

    /**
     * Both "type" and "valueType" must be present in the given object, since they are read without
     * null checks; the tracker type passed in comes from the parent SampleType, not from this
     * object.
     */
    private DataType jsonToType(final JsonObject jsonObject, final String type) {
        final String measurementType = jsonObject.get("type").getAsString();
        final String subType = jsonObject.get("valueType").getAsString();
        final Class<? extends DataType> clazz = getClassForType(type, measurementType, subType);
        // Primitives.wrap returns non-primitive classes unchanged, so this is a checked cast of
        // the cache Gson result to DataType.
        final DataType dataType = Primitives.wrap(clazz).cast(GsonFactory.getCacheFactory().fromJson(jsonObject, clazz));

        postProcessDataType(type, measurementType, dataType);

        return dataType;
    }

    private void postProcessDataType(final String type, final String measurementType, final DataType dataType) {
        // Every data type gets the parent's tracker type, whichever class was chosen.
        dataType.setTrackerType(type);
        if (dataType instanceof EnumDataType) {
            final EnumDataType enumDataType = (EnumDataType) dataType;
            // Option lists come from the tracker type, not the JSON: "seizure" and "cough" get
            // their fixed lists and any other enum tracker gets an empty array.
            switch (type) {
                case "seizure":
                    enumDataType.setTypes(SampleTypes.Seizure.Types.ALL);
                    break;
                case "cough":
                    enumDataType.setTypes(SampleTypes.Cough.Types.ALL);
                    break;
                default:
                    enumDataType.setTypes(new String[]{});
                    break;
            }
        }

        // Unsupported types keep the measurement type, so it stays known even though no specific
        // class handles it.
        if (dataType instanceof UnsupportedDataType) {
            ((UnsupportedDataType) dataType).setMeasurementType(measurementType);
        }
    }

    @Override
    public SampleType deserialize(final JsonElement jsonElement, final Type type, final JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
        final SampleType sampleType = Primitives.wrap(SampleType.class).cast(GsonFactory.getCacheFactory().fromJson(jsonElement, SampleType.class));
        final String sampleTypeType = sampleType.getType();
        // When present, "correlation" must be an array, since it is cast directly.
        final JsonArray jsonCorrelationTypes = (JsonArray) jsonElement.getAsJsonObject().get("correlation");

        if (jsonCorrelationTypes != null) {
            for (final JsonElement correlationType : jsonCorrelationTypes) {
                // Non-object entries are skipped, so an array of strings adds no data types.
                if (correlationType != null && correlationType instanceof JsonObject) {
                    sampleType.addDataType(jsonToType(correlationType.getAsJsonObject(), sampleTypeType));
                }
            }
        } else {
            // Without correlations the outer object doubles as the single measurement, so it needs
            // its own "type" and "valueType".
            sampleType.addDataType(jsonToType(jsonElement.getAsJsonObject(), sampleTypeType));
        }

        return sampleType;
    }
}
