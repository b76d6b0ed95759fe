/*
 * Wraps one Operation value that marks a model as unchanged, created, updated or deleted, and
 * moves it three ways: to JSON under the key state through Gson, across Android components as a
 * Parcelable, and into a database column through the nested ORMLite Persister. The Persister keeps
 * the whole State as JSON text in a long string column, using the cache Gson from GsonFactory for
 * both writing and reading.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.lang.reflect.Type;
import java.sql.SQLException;

/**
 * Store the state of a model: unchanged, created, updated or deleted.
 */
public final class State implements Parcelable {

    /**
     * Android's Parcelable creator; Parcel calls createFromParcel to rebuild a State through the
     * Parcel constructor.
     */
    public static final Creator<com.evvinex.caredroid.careapp.model.State> CREATOR = new Creator<com.evvinex.caredroid.careapp.model.State>() {

        @Override
        public com.evvinex.caredroid.careapp.model.State createFromParcel(Parcel source) {
            return new com.evvinex.caredroid.careapp.model.State(source);
        }

        @Override
        public com.evvinex.caredroid.careapp.model.State[] newArray(int size) {
            return new com.evvinex.caredroid.careapp.model.State[size];
        }
    };

    /**
     * Null when built with the no-argument constructor or when the JSON lacks the state key.
     */
    @SerializedName("state")
    public Operation mOperation;

    /**
     * If the cache Gson keeps Gson's default enum handling, constants are written by name, so
     * after renaming one, older JSON holding the old name would no longer map to it.
     */
    public static enum Operation {
        UNCHANGED, CREATED, UPDATED, DELETED;
    }

    public State() {
    }

    public State(Operation operation) {
        mOperation = operation;
    }

    public State(Parcel parcel) {
        // The enum travels through Java serialization, which restores it by name; a null written
        // by writeToParcel reads back as null.
        mOperation = (Operation) parcel.readSerializable();
    }

    /* ---------- Setters / Getters ---------- */

    public Operation getOperation() {
        return mOperation;
    }

    public void setOperation(Operation operation) {
        mOperation = operation;
    }


    /* ---------- Parcelable Implementation ---------- */

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(mOperation);
    }

    /**
     * ORMLite data persister that maps a State field to a LONG_STRING column holding JSON; the
     * Class array passed to the base constructor names the Java type it handles.
     */
    public static class Persister extends BaseDataType {

        /**
         * Shared instance handed out by getSingleton, the static method ORMLite calls on a
         * persister class named in a field annotation.
         */
        public static final Persister sInstance = new Persister();

        private String serialize(Object o) {
            return GsonFactory.getCacheFactory().toJson(o, State.class);
        }

        private Object deserialize(String o) {
            return Primitives.wrap(State.class).cast(GsonFactory.getCacheFactory().fromJson(o, (Type) State.class));
        }

        public Persister() {
            super(SqlType.LONG_STRING, new Class[] { State.class });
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
            return deserialize(results.getString(columnPos));
        }

        public static Persister getSingleton() {
            return Persister.sInstance;
        }
    }
}
