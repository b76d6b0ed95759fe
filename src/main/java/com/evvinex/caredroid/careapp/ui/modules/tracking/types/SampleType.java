/*
 * Describes one kind of sample, read from JSON under its type key, and holds its measurement data
 * types keyed by each one's own type. The nested Configuration holds the list read under
 * sample_types.
 */
package com.evvinex.caredroid.careapp.ui.modules.tracking.types;

import com.google.gson.annotations.SerializedName;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SampleType {

    public static final String CORRELATION = "correlation";
    public static final String TYPE        = "type";

    /**
     * The linked map keeps insertion order, so getDataTypes lists types in the order they were
     * added. Adding a type that already exists replaces the earlier entry.
     */
    public final Map<String, DataType> mDataTypes = new LinkedHashMap<>();

    @SerializedName(TYPE)
    public String mType;

    public <T extends DataType> void addDataType(final T dataType) {
        mDataTypes.put(dataType.getType(), dataType);
    }

    /**
     * Unchecked cast: the caller picks T, and a mismatch fails with ClassCastException where the
     * result is used.
     */
    @SuppressWarnings("unchecked")
    public <T extends DataType> T getDataType(final String key) {
        return (T) mDataTypes.get(key);
    }

    public Collection<DataType> getDataTypes() {
        return Collections.unmodifiableCollection(mDataTypes.values());
    }

    public String getType() {
        return mType;
    }

    public static final class Configuration {

        public static final String SAMPLE_TYPES = "sample_types";

        @SerializedName(SAMPLE_TYPES)
        public List<SampleType> mTypes;

        public List<SampleType> getTypes() {
            return mTypes;
        }
    }
}
