/*
 * Maps Long keys to DriversLicenseBarcode values and converts the whole map to and from JSON with
 * the shared cache Gson. deserialize does not return null: when parsing yields null, it returns a
 * new empty map instead.
 */
package com.evvinex.caredroid.careapp.model;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BelovedsDriversLicenseBarcodes extends HashMap<Long, DriversLicenseBarcode> {
    public String serialize() {
        final Gson gson = GsonFactory.getCacheFactory();
        // Serializes with the generic map type, so Gson writes the Long keys and the barcode
        // values using their declared types.
        return gson.toJson(this, getType());
    }

    public static Type getType() {
        return new TypeToken<HashMap<Long, DriversLicenseBarcode>>() {
        }.getType();
    }

    /**
     * Null or empty input makes fromJson return null, and the method then returns an empty map.
     */
    public static BelovedsDriversLicenseBarcodes deserialize(final String string) {
        final Gson gson = GsonFactory.getCacheFactory();
        final BelovedsDriversLicenseBarcodes instance = gson
            .fromJson(string, BelovedsDriversLicenseBarcodes.class);
        final  BelovedsDriversLicenseBarcodes result =
            Primitives.wrap(BelovedsDriversLicenseBarcodes.class).cast(instance);

        return result != null ? result : new BelovedsDriversLicenseBarcodes();

    }

}
