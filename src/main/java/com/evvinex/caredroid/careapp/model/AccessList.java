/*
 * A list of strings that can be stored in two forms: in an Android Parcel as a plain string list,
 * and in an OrmLite column as JSON text. The Parcel constructor and CREATOR rebuild a list from
 * what writeToParcel wrote. The nested Persister turns a value into JSON with the shared cache
 * Gson on write, and parses it back on every read path. Both forms keep the strings in list order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.Gson;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;

public final class AccessList extends ArrayList<String> implements Parcelable {

    public AccessList() {
    }

    /**
     * Reads the strings into a scratch list first and then copies them in, so the new list holds
     * what writeToParcel wrote, in the same order.
     */
    public AccessList(final Parcel in) {
        final AccessList temp = new AccessList();
        in.readStringList(temp);
        addAll(temp);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The list writes itself as a string list, so the Parcel constructor must read it back
        // with readStringList.
        dest.writeStringList(this);
    }

    /**
     * Android uses CREATOR to rebuild lists and arrays of lists when this type is unparcelled.
     */
    public static final Creator<AccessList> CREATOR = new Creator<AccessList>() {
        public AccessList createFromParcel(final Parcel source) {
            return new AccessList(source);
        }

        public AccessList[] newArray(final int size) {
            return new AccessList[size];
        }
    };

    /**
     * OrmLite data type that keeps the list in a LONG_STRING column as JSON text.
     */
    public static class Persister extends BaseDataType {
        /**
         * OrmLite looks up a persister class through a static getSingleton method, and that method
         * returns this one shared instance.
         */
        public static final AccessList.Persister sInstance = new AccessList.Persister();

        public Persister() {
            // Declares LONG_STRING as the column type and AccessList as the one Java class this
            // persister handles.
            super(SqlType.LONG_STRING, new Class[] {
                AccessList.class
            });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        private String serialize(final Object value) {
            return GsonFactory.getCacheFactory()
                .toJson(value, AccessList.class);
        }

        private Object deserialize(final String string) {
            final Gson gson = GsonFactory.getCacheFactory();
            // Parses the JSON into an AccessList. wrap returns a non-primitive class unchanged, so
            // the cast only checks the type. A null or empty string makes fromJson return null,
            // which the cast passes through.
            final Object instance = gson.fromJson(string, AccessList.class);
            return Primitives.wrap(AccessList.class).cast(instance);
        }

        @Override
        public Object javaToSqlArg(final FieldType fieldType, final Object value) throws SQLException {
            // Write path: the value becomes JSON text that is stored in the column.
            return serialize(value);
        }

        @Override
        public Object parseDefaultString(final FieldType fieldType, final String value) {
            return deserialize(value);
        }

        @Override
        public Object resultStringToJava(final FieldType fieldType, final String value, final int columnPos)
            throws SQLException {
            return deserialize(value);
        }

        @Override
        public Object resultToSqlArg(
            final FieldType fieldType, final DatabaseResults results, final int columnIndex)
            throws SQLException {
            // Reads the column as text and decodes it with the same Gson that wrote it.
            final String stringToParse = results.getString(columnIndex);
            return deserialize(stringToParse);
        }
    }
}
