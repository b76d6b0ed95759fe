/*
 * Defines the common fields of a scan record (a scan type, a per-scan id and a session id) and
 * reads such records back from JSON. Only fields marked @Expose take part in Gson reading. Reading
 * goes through ScanInfoDeserializer, which looks at the scan_type value and parses the same JSON
 * again as a medication or card info class. Subclasses supply serialize for the writing side.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.session;

import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card.CardScanInfo;
import com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.medications.MedicationScanInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Reader;
import java.lang.reflect.Type;
import java.util.UUID;

public abstract class ScanInfo
{
    /** Tag used for serialization. */
    public static final String SESSION_ID = "session_id";

    /** Tag used for serialization. */
    public static final String SCAN_ID = "scan_id";

    /** Tag used for serialization. */
    public static final String SCAN_TYPE = "scan_type";

    /** Tag used for serialization. */
    @Deprecated
    public static final String SCAN_PATH = "session_path";

    /** The scan type. */
    @Expose
    @SerializedName (SCAN_TYPE)
    public ScanType mScanType;

    /** The scan id. */
    @Expose
    @SerializedName (SCAN_ID)
    public String mScanId = String.valueOf(UUID.randomUUID());

    /** Scan session id. */
    @Expose
    @SerializedName (SESSION_ID)
    public String mSessionId;

    /** Scan session path directory */
    @Deprecated
    @Expose
    @SerializedName (SCAN_PATH)
    public String mSessionPath;

    /**
     * Takes only the session id and type; the scan id comes from the field initializer as a fresh
     * random UUID string.
     */
    public ScanInfo(final String sessionId, final ScanType type){
        mScanType = type;
        mSessionId = sessionId;
    }

    /**
     * Deserialize a scan info from a reader.
     * 
     * @param input
     *            The input reader.
     * @return The scan info
     */
    public static ScanInfo deserialize(final Reader input){
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        // Without this adapter Gson could not build the abstract ScanInfo; with it, each read is
        // sent to the concrete class chosen by scan type.
        builder.registerTypeAdapter(ScanInfo.class, new ScanInfoDeserializer());

        Gson gson = builder.create();
        return gson.fromJson(input, ScanInfo.class);
    }

    /**
     * Returns the milliseconds elapsed since startTime; for example, a start of 1000 read when the
     * clock shows 1500 gives 500.
     */
    public static long diffTime(final long startTime){
        return System.currentTimeMillis() - startTime;
    }

    public String getScanId(){
        return mScanId;
    }

    public ScanType getScanType() {
        return mScanType;
    }

    public String getSessionId(){
        return mSessionId;
    }

    public abstract String serialize();

    /**
     * Define the different scan type
     */
    public enum ScanType {
        /**
         * Only MEDICATION_SCAN, INSURANCE_SCAN and DRIVER_LICENCE_SCAN are mapped to classes by
         * the deserializer below; the other values are read as null.
         */
        MEDICATION_SCAN,
        MEDICATION_UNWARP_SCAN,
        INSURANCE_SCAN,
        DRIVER_LICENCE_SCAN,
        BARCODE_SCAN,
        UNWARP_ORIGINAL_SCAN,
        UNWARP_SCAN
    }

    /**
     * Deserializer for ScanInfo, picking the concrete class from the scan type.
     */
    public static class ScanInfoDeserializer implements JsonDeserializer<ScanInfo>
    {
        @Override
        public ScanInfo deserialize(final JsonElement json, final Type typeOfT,
                                    final JsonDeserializationContext context) throws JsonParseException{
            // Keeps the raw JSON text so it can be parsed a second time into the chosen subclass.
            final String raw = json.toString();
            // A fresh Gson without the ScanInfo adapter is used, so parsing the subclass does not
            // loop back into this deserializer.
            GsonBuilder builder = new GsonBuilder();
            builder.excludeFieldsWithoutExposeAnnotation();
            Gson gson;
            JsonObject jsonObject = json.getAsJsonObject();
            JsonElement typeJson = jsonObject.get(ScanInfo.SCAN_TYPE);
            // Expects the object to carry scan_type as a string primitive holding an enum name.
            String type = ((JsonPrimitive)typeJson).getAsString();

            ScanInfo mDetails = null;
            if (type.equals(ScanType.MEDICATION_SCAN.toString())) {
                gson = builder.create();
                mDetails =  gson.fromJson(raw, MedicationScanInfo.class);
            }
            else if (type.equals(ScanType.INSURANCE_SCAN.toString())) {
                gson = builder.create();
                mDetails = gson.fromJson(raw, CardScanInfo.class);
            }
            else if (type.equals(ScanType.DRIVER_LICENCE_SCAN.toString())) {
                // Driver licence scans share the card class with insurance scans.
                gson = builder.create();
                mDetails = gson.fromJson(raw, CardScanInfo.class);
            }

            // Stays null for any scan type not matched above, so callers can get null back.
            return mDetails;
        }
    }
}
