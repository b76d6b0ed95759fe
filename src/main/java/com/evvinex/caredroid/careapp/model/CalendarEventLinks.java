/*
 * Holds the links from a calendar event to other care records, currently the medication id of a
 * refill reminder, and moves them between three forms: JSON text through the cache Gson instance,
 * an ORMLite column through the nested Persister, and an Android Parcel. The Persister keeps the
 * whole object in one long-text column. Each database write runs the object through serialize, and
 * each read turns the column text back into an object with deserialize. The Parcel form writes and
 * reads the single string field in the same position.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

/**
 * Object that handle all the links between a calendar event and other care models objects
 */
public class CalendarEventLinks extends BaseModel implements Parcelable {
    /**
     * Written and parsed under the JSON key refill_reminder; it stays null when the JSON carries
     * no such key.
     */
    @SerializedName("refill_reminder")
    public String mRefillReminderMedicationId;

    public CalendarEventLinks() {
    }

    public static CalendarEventLinks deserialize(String in) {
        // Gson returns null for a null input string, so a missing value gives null rather than an
        // exception; wrapping a non-primitive class leaves it unchanged, so the cast only checks
        // the type.
        Object result = GsonFactory.getCacheFactory().fromJson(in, CalendarEventLinks.class);
        return Primitives.wrap(CalendarEventLinks.class).cast(result);
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, CalendarEventLinks.class);
    }

    /**
     * Registered with SqlType.LONG_STRING for CalendarEventLinks fields, so the column holds the
     * JSON text rather than one column per link.
     */
    public static class Persister extends BaseDataType {
        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{CalendarEventLinks.class});
        }

        public static Persister getSingleton() {
            return sInstance;
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object obj) throws SQLException {
            return serialize(obj);
        }

        private String serialize(Object obj) {
            return GsonFactory.getCacheFactory().toJson(obj, CalendarEventLinks.class);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) {
            return deserialize(defaultStr);
        }

        private Object deserialize(String result) {
            Object cast = GsonFactory.getCacheFactory().fromJson(result, CalendarEventLinks.class);
            return Primitives.wrap(CalendarEventLinks.class).cast(cast);
        }

        @Override
        public Object resultStringToJava(FieldType fieldType, String fieldStr, int columnPos) throws SQLException {
            return deserialize(fieldStr);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            // Reads the raw column text at columnPos and rebuilds the object from it, so text
            // written by javaToSqlArg comes back as an object with the same field values.
            String stringValue = results.getString(columnPos);
            return deserialize(stringValue);
        }
    }

    // Parcelable implementation
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The only parcelled field; the Parcel constructor must read it back at the same position.
        dest.writeString(mRefillReminderMedicationId);
    }

    public CalendarEventLinks(Parcel in) {
        mRefillReminderMedicationId = in.readString();
    }

    public static final Creator<CalendarEventLinks> CREATOR = new Creator<CalendarEventLinks>() {
        @Override
        public CalendarEventLinks createFromParcel(Parcel in) {
            return new CalendarEventLinks(in);
        }

        @Override
        public CalendarEventLinks[] newArray(int size) {
            return new CalendarEventLinks[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
