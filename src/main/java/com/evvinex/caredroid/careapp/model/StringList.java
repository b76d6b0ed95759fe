/*
 * Gives a list of strings a concrete class so Gson can see the String element type, and lets that
 * same list travel as an Android Parcelable and live in a single ORMLite text column. The nested
 * Persister writes the whole list as one JSON array string through the cache Gson from GsonFactory
 * and reads it back into a new StringList.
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

import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A specific type to handle List<String>
 * 
 * @see com.google.gson.reflect.TypeToken
 *      <p/>
 *      Because of type erasure, the generic argument of a plain List cannot be retrieved when serializing with GSON. Extending the class
 *      with a concrete element type keeps that type available so serialization is correct.
 */
public class StringList extends ArrayList<String> implements Parcelable {

    /**
     * Android's Parcelable creator; Parcel calls createFromParcel to rebuild the list through the
     * Parcel constructor.
     */
    public static final Creator<StringList> CREATOR = new Creator<StringList>() {

        @Override
        public StringList createFromParcel(Parcel source) {
            return new StringList(source);
        }

        @Override
        public StringList[] newArray(int size) {
            return new StringList[size];
        }
    };

    public StringList() {
        // Exists for serialization
    }

    /**
     * Copies the elements of the given list, so later changes to either list do not reach the
     * other; a null list throws NullPointerException.
     */
    public StringList(List<String> data) {
        addAll(data);
    }

    /**
     * Parcel fills a temporary list with the strings that writeToParcel wrote, and those are then
     * copied into this one in the same order.
     */
    public StringList(Parcel parcel) {
        StringList list = new StringList();
        parcel.readStringList(list);
        addAll(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the strings in list order, which the Parcel constructor reads back in that order.
        dest.writeStringList(this);
    }


    /**
     * ORMLite persister that stores the whole list as JSON text in a LONG_STRING column;
     * getSingleton hands ORMLite the shared sInstance.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        private String serialize(Object o) {
            return GsonFactory.getCacheFactory().toJson(o, StringList.class);
        }

        private Object deserialize(String o) {
            // Primitives.wrap leaves StringList unchanged, so this casts Gson's result; a null
            // column string yields null rather than an empty list.
            return Primitives.wrap(StringList.class).cast(GsonFactory.getCacheFactory().fromJson(o, (Type) StringList.class));
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[] { StringList.class });
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String sqlArg, int columnPos) throws SQLException {
            return deserialize(sqlArg);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Read path: takes the column as a string and parses the JSON array back into a
            // StringList.
            return deserialize(results.getString(columnPos));
        }

        public static Persister getSingleton() {
            return Persister.sInstance;
        }
    }
}
