/*
 * Holds a list of string ids that can travel as a Parcelable and be stored in one ORMLite column
 * as JSON text. The nested Persister turns the list into a JSON string on write and parses the
 * column text back on read, using the cache Gson factory both ways.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;

public class ScanSessionIdList extends ArrayList<String> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {
        // Writes the list size and then each string. Null entries survive the round trip.
        parcel.writeStringList(this);
    }

    ///////
    // Parcelable methods
    ///////

    public ScanSessionIdList() {
        super();
    }

    /**
     * Fills a temporary list from the parcel and then copies its entries into this new list,
     * keeping the parcel order.
     */
    public ScanSessionIdList(final Parcel parcel) {
        final ScanSessionIdList temp = new ScanSessionIdList();
        parcel.readStringList(temp);
        addAll(temp);
    }

    public static final Parcelable.Creator<ScanSessionIdList> CREATOR = new Parcelable.Creator<ScanSessionIdList>() {

        @Override
        public ScanSessionIdList createFromParcel(final Parcel parcel) {
            return new ScanSessionIdList(parcel);
        }

        @Override
        public ScanSessionIdList[] newArray(final int size) {
            return new ScanSessionIdList[size];
        }
    };

    /**
     * ORMLite obtains a field persister through its static getSingleton method. This persister
     * keeps a ScanSessionIdList in a LONG_STRING column as JSON.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public static Persister getSingleton() {
            return sInstance;
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class<?>[] { ScanSessionIdList.class });
        }

        /**
         * A null column value gives null, and so does the text "null", because Gson parses both to
         * null.
         */
        private Object deserialize(final String data) {
            return Primitives.wrap(ScanSessionIdList.class).cast(
                    GsonFactory.getCacheFactory().fromJson(data, ScanSessionIdList.class));
        }

        private String serialize(final Object data) {
            return GsonFactory.getCacheFactory().toJson(data, ScanSessionIdList.class);
        }

        /**
         * Gson writes a null list as the text "null", which deserialize turns back into null. For
         * example, the list ["a", "b"] is stored as ["a","b"].
         */
        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object javaObject) throws SQLException {
            return serialize(javaObject);
        }

        /**
         * A default declared on the field is expected as JSON text and is parsed the same way as
         * stored values.
         */
        @Override
        public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String dbString, final int columnPos)
                throws SQLException {
            return deserialize(dbString);
        }

        @Override
        public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos)
                throws SQLException {
            // Reads the column as a string before parsing it, so the stored value must be JSON
            // text.
            return deserialize(results.getString(columnPos));
        }
    }
}
