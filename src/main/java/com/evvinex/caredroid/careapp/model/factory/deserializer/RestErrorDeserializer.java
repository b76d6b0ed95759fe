/*
 * Builds a RestStatus from a server error body: an optional numeric "error_code", the JSON text of
 * "error_alert", and every message found under "error", "errors" and "message". A recursive walk
 * flattens those messages into one string list and accepts strings, numbers, arrays and nested
 * objects in any mix. A body that yields no messages still produces a status but is also sent as a
 * bug report, and any parse failure is reported before being rethrown.
 */
package com.evvinex.caredroid.careapp.model.factory.deserializer;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RestErrorDeserializer implements JsonDeserializer<RestStatus> {

    public static final String TAG = RestErrorDeserializer.class.getSimpleName();

    /**
     * Collects errors from an incoming {@link JsonElement}
     *
     * @param jsonElement The element to process
     * @param errors      The list of errors that we populate (will be modified)
     */
    public static void collectErrors(final JsonElement jsonElement, final List<String> errors) {
        // Absent keys reach here as null and add nothing.
        if (jsonElement == null) {
            return;
        }

        if (jsonElement instanceof JsonPrimitive) {
            errors.add(jsonElement.getAsJsonPrimitive().getAsString());
        } else if (jsonElement instanceof JsonArray) {
            for (final JsonElement arrayElement : jsonElement.getAsJsonArray()) {
                collectErrors(arrayElement, errors);
            }
        } else if (jsonElement instanceof JsonObject) {
            final JsonObject jsonObject = jsonElement.getAsJsonObject();

            if (jsonObject.entrySet().isEmpty()) {
                // An empty object adds a single null entry, so the list is not empty and no
                // missing-errors report follows; e.g. {"errors":{}} gives [null].
                errors.add(null);
            } else {
                // Values are visited in entry order and keys are dropped; e.g.
                // {"email":["taken"],"name":"short"} gives ["taken","short"].
                for (final Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                    collectErrors(entry.getValue(), errors);
                }
            }
        }
    }

    @Override
    public RestStatus deserialize(final JsonElement json, final Type type, final JsonDeserializationContext context) throws JsonParseException {
        RestStatus status = null;

        if (json == null) {
            throw (null);
        } else if (json instanceof JsonObject) {
            status = RestStatus.create();
            status.mErrors = new ArrayList<String>();

            try {
                final JsonObject jsonObject = json.getAsJsonObject();

                final JsonElement errorCode = jsonObject.get("error_code");
                // A non-numeric string here makes getAsInt throw, which the catch below reports
                // and rethrows.
                if (errorCode != null && errorCode instanceof JsonPrimitive) {
                    status.mErrorCode = errorCode.getAsInt();
                }

                final JsonElement errorAlert = jsonObject.get("error_alert");
                if (errorAlert != null) {
                    // toString keeps the element's JSON form, so a string value keeps its
                    // surrounding quotes.
                    status.mErrorAlert = errorAlert.toString();
                }

                // All three keys feed the same list in this order, so messages from "error" come
                // first.
                collectErrors(jsonObject.get("error"), status.mErrors);
                collectErrors(jsonObject.get("errors"), status.mErrors);
                collectErrors(jsonObject.get("message"), status.mErrors);

                if (status.mErrors.isEmpty()) {
                    CareDroidBugReport.report(
                            json.toString(),
                            new CareDroidException(String.format("Warning: Failed to locate any errors in RestStatus. Element: %s", jsonObject.toString())));
                }

            } catch (Exception e) {
                CareDroidBugReport.report("Failed to parse error from the server", new CareDroidException(e));
                throw e;
            }
        }

        return status;
    }
}
