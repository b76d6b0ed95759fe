/*
 * A list of module name strings that can travel as a Parcelable and be stored in one ORMLite
 * LONG_STRING column as JSON. Parceling uses Parcel's string-list methods. The nested Persister
 * turns the whole list into text and back with the cache converter.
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

public final class ModulesList extends ArrayList<String> implements Parcelable {

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the size and each string, and readStringList in the Parcel constructor restores
        // them in the same order.
        dest.writeStringList(this);
    }

    public ModulesList(Parcel in) {
        // Reads into a fresh list and then copies the strings into this one.
        ModulesList tempList = new ModulesList();

        in.readStringList(tempList);
        this.addAll(tempList);
    }

    public ModulesList() {

    }

    public static final Parcelable.Creator<ModulesList> CREATOR = new Parcelable.Creator<ModulesList>() {

        @Override
        public ModulesList createFromParcel(Parcel in) {
            return new ModulesList(in);
        }

        @Override
        public ModulesList[] newArray(int size) {
            return new ModulesList[size];
        }
    };

    /**
     * ORM-Lite persister storing the list as JSON
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance returned by getSingleton; ORMLite calls a persister class's static
         * getSingleton() to obtain it.
         */
        public static final Persister sInstance = new Persister();

        public Persister() {
            // Declares a LONG_STRING column for ModulesList values.
            super(SqlType.LONG_STRING, new Class[]{ModulesList.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            // Converts the list to JSON text, for example ["a","b"], before ORMLite writes it.
            return serialize(javaObject);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        @Override
        public Object resultStringToJava(
                final FieldType fieldType,
                final String stringValue,
                final int columnPos
        ) throws SQLException {
            return deserialize(stringValue);
        }

        @Override
        public Object resultToSqlArg(
                final FieldType fieldType,
                final DatabaseResults results,
                final int columnPos
        ) throws SQLException {
            // Reads the raw column text and parses it the same way as resultStringToJava.
            return deserialize(results.getString(columnPos));
        }

        /**
         * Parses with the same cache converter that serialize writes with and casts to
         * ModulesList; null column text yields null.
         */
        private Object deserialize(String userAsString) {
            return Primitives.wrap(ModulesList.class)
                    .cast(GsonFactory.getCacheFactory().fromJson(userAsString, (Type) ModulesList.class));
        }

        private String serialize(Object javaObject) {
            return GsonFactory.getCacheFactory().toJson(javaObject, ModulesList.class);
        }
    }
}
