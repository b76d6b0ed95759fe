/*
 * Holds a start and an end query string as an immutable pair that can be cached as Gson JSON or
 * passed in a Parcel. Both fields are final and are set once, by the constructor, by the Parcel
 * constructor or by Gson in deserialize. The Parcel writer and reader both handle start before
 * end.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;

/**
 * Class representing a date range as a start and an end query
 */
public class DateRangeQuery implements Parcelable {

    public static final String START_QUERY = "start_query";
    public static final String END_QUERY = "end_query";

    /**
     * Neither string is validated, so either may be null, and a Parcel carries a null string back
     * as null.
     */
    @SerializedName(START_QUERY)
    public final String mStartQuery;
    @SerializedName(END_QUERY)
    public final String mEndQuery;

    public static DateRangeQuery create(String startQuery, String endQuery) {
        return new DateRangeQuery(startQuery, endQuery);
    }

    /**
     * Uses the cache Gson instance like serialize, so the pair round-trips. Gson fills the final
     * fields through reflection.
     */
    public static DateRangeQuery deserialize(String serializedQuery) {
        return Primitives.wrap(DateRangeQuery.class).cast(GsonFactory.getCacheFactory()
                .fromJson(serializedQuery, DateRangeQuery.class));
    }

    public String getEndQuery() {
        return mEndQuery;
    }

    public String getStartQuery() {
        return mStartQuery;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, DateRangeQuery.class);
    }


    public DateRangeQuery(String startQuery, String endQuery) {
        mStartQuery = startQuery;
        mEndQuery = endQuery;
    }

    public DateRangeQuery(Parcel in) {
        mStartQuery = in.readString();
        mEndQuery = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mStartQuery);
        dest.writeString(mEndQuery);
    }

    /**
     * Produces, for example, Query{mStartQuery='a', mEndQuery='b'} for start "a" and end "b".
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("Query{");
        sb.append("mStartQuery='").append(mStartQuery).append('\'');
        sb.append(", mEndQuery='").append(mEndQuery).append('\'');
        sb.append('}');
        return sb.toString();
    }

    public static final Parcelable.Creator<DateRangeQuery> CREATOR
            = new Parcelable.Creator<DateRangeQuery>() {
        public DateRangeQuery createFromParcel(Parcel in) {
            return new DateRangeQuery(in);
        }

        public DateRangeQuery[] newArray(int size) {
            return new DateRangeQuery[size];
        }
    };
}
