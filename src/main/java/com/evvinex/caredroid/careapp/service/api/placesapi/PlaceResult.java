package com.evvinex.caredroid.careapp.service.api.placesapi;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * A place as the Places web service describes it (id, name, address, phone, types and location),
 * kept as a contact's place suggestions and stored in the database as JSON through the Persister
 * classes.
 */
public class PlaceResult implements Parcelable {

    @SerializedName("place_id")
    public String mId;

    @SerializedName("name")
    public String mName;

    @SerializedName("formatted_address")
    public String mAddress;

    @SerializedName("formatted_phone_number")
    public String mPhone;

    @SerializedName("types")
    public List<String> mTypes;

    @SerializedName("lat")
    public Double mLatitude;

    @SerializedName("lng")
    public Double mLongitude;

    public PlaceResult() {
    }

    protected PlaceResult(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mAddress = in.readString();
        mPhone = in.readString();
        in.readStringList(mTypes = new ArrayList<>());
        mLatitude = (Double) in.readValue(Double.class.getClassLoader());
        mLongitude = (Double) in.readValue(Double.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mPhone);
        dest.writeStringList(mTypes);
        dest.writeValue(mLatitude);
        dest.writeValue(mLongitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PlaceResult> CREATOR = new Creator<PlaceResult>() {
        @Override
        public PlaceResult createFromParcel(Parcel in) {
            return new PlaceResult(in);
        }

        @Override
        public PlaceResult[] newArray(int size) {
            return new PlaceResult[size];
        }
    };

    /**
     * Stores one place as a JSON text column.
     */
    public static class Persister extends BaseDataType {

        public static final Persister sInstance = new Persister();

        public Persister() {
            super(SqlType.LONG_STRING, new Class[]{PlaceResult.class});
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            return GsonFactory.getCacheFactory().toJson(javaObject, PlaceResult.class);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
            return GsonFactory.getCacheFactory().fromJson(defaultStr, PlaceResult.class);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return results.getString(columnPos);
        }

        @Override
        public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
            return GsonFactory.getCacheFactory().fromJson((String) sqlArg, PlaceResult.class);
        }
    }

    /**
     * Stores an array of places as one JSON text column.
     */
    public static class ArrayPersister extends BaseDataType {

        public static final ArrayPersister sInstance = new ArrayPersister();

        public ArrayPersister() {
            super(SqlType.LONG_STRING, new Class[]{PlaceResult[].class});
        }

        @Override
        public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
            return GsonFactory.getCacheFactory().toJson(javaObject, PlaceResult[].class);
        }

        @Override
        public Object parseDefaultString(FieldType fieldType, String defaultStr) throws SQLException {
            return GsonFactory.getCacheFactory().fromJson(defaultStr, PlaceResult[].class);
        }

        @Override
        public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
            return results.getString(columnPos);
        }

        @Override
        public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
            return GsonFactory.getCacheFactory().fromJson((String) sqlArg, PlaceResult[].class);
        }
    }
}
