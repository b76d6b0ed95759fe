/*
 * A list of identification card id strings that can be put in a parcel and stored in one database
 * column. The nested Persister is an ORMLite data type that stores the whole list as JSON text in
 * a LONG_STRING column and parses it back into a list when read, using the cache Gson instance
 * both ways. ORMLite obtains that persister through the static getSingleton method.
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

public class IdentificationCardIdList extends ArrayList<String> implements Parcelable {

    // -- Builder(s)
    public IdentificationCardIdList() {
        super();
    }

    public IdentificationCardIdList(Parcel parcel) {
        super();
        // readStringList fills the list it is given, so the ids are read into a temporary list and
        // then appended to this one.
        final IdentificationCardIdList ids = new IdentificationCardIdList();
        parcel.readStringList(ids);
        addAll(ids);
    }

    // -- Parcelable
    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#describeContents()
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /*
     * (non-Javadoc)
     * @see android.os.Parcelable#writeToParcel(android.os.Parcel, int)
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the count and then each string, the layout readStringList expects in the Parcel
        // constructor.
        dest.writeStringList(this);
    }

    public static final Parcelable.Creator<IdentificationCardIdList> CREATOR = new Parcelable.Creator<IdentificationCardIdList>() {
        @Override
        public IdentificationCardIdList createFromParcel(Parcel parcel) {
            return new IdentificationCardIdList(parcel);
        }

        @Override
        public IdentificationCardIdList[] newArray(int size) {
            return new IdentificationCardIdList[size];
        }
    };

    // Persister
    public static class Persister extends BaseDataType {
        // -- Attributes
        public static final Persister sInstance = new Persister();

        // -- Builder(s)
        /**
         * Here, we specify that the custom field is a String type in the database.
         */
        public Persister() {
            // Declares the column as LONG_STRING and this list class as the Java type it handles.
            super(SqlType.LONG_STRING, new Class[] { IdentificationCardIdList.class });
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        // -- public

        private Object deserialize(String data) {
            // Parses JSON such as ["a","b"] into a list; wrap leaves a non-primitive class
            // unchanged, so the cast only checks the type, and a null string gives null.
            final IdentificationCardIdList model = GsonFactory.getCacheFactory().fromJson(data,
                    IdentificationCardIdList.class);
            return Primitives.wrap(IdentificationCardIdList.class).cast(model);
        }

        private String serialize(Object value) {
            return GsonFactory.getCacheFactory().toJson(value, IdentificationCardIdList.class);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            // A column default is also read as JSON text.
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String stringValue, int columnPos) throws SQLException {
            return deserialize(stringValue);
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            // Every list written to the database passes through serialize as JSON.
            return serialize(javaObject);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the stored JSON text at columnPos and returns it parsed as a list.
            return deserialize(results.getString(columnPos));
        }
    }
}
