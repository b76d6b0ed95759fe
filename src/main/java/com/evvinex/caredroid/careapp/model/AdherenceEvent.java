/*
 * Records one adherence event: its author, a time stamp and a time zone. It is stored in the
 * adherence_events table and tied to a person row. The event refers to its data points by id
 * through AdherenceDataPointsLinks. Gson maps that object from the links key, and OrmLite stores
 * it as JSON in the adherence_data_points column through the nested Persister. getLinks creates an
 * empty links object on demand, so callers can add ids without a null check. The Parcel
 * constructor reads fields in the order writeToParcel writes them.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceEventDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(daoClass = AdherenceEventDao.class,
                tableName = "adherence_events")
public class AdherenceEvent extends BaseCachedModel implements Parcelable {

    public static final String AUTHOR_ID = "author_id";
    public static final String LINKS = "links";
    public static final String ADHERENCE_DATA_POINTS = "adherence_data_points";
    public static final String TIME_STAMP = "time_stamp";
    public static final String TIME_ZONE = "time_zone";
    public static final String PERSON_LOCAL_ID = "person_local_id";

    /**
     * Ties each event to a persons row. Deleting or renumbering that person cascades to its
     * events.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
                    columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;
    @DatabaseField(columnName = AUTHOR_ID)
    @SerializedName(AUTHOR_ID)
    public String mAuthorId;

    /**
     * The column is named adherence_data_points but the JSON key is links. Both hold the whole
     * links object as one value.
     */
    @DatabaseField(columnName = ADHERENCE_DATA_POINTS)
    @SerializedName(LINKS)
    public AdherenceDataPointsLinks mLinks;

    @DatabaseField(columnName = TIME_STAMP)
    @SerializedName(TIME_STAMP)
    public String mTimestamp;

    @DatabaseField(columnName = TIME_ZONE)
    @SerializedName(TIME_ZONE)
    public String mTimeZone;

    public AdherenceEvent() {
        // Required for OrmLite
    }

    /**
     * Reads the base class state first, then each field in exactly the order writeToParcel writes
     * them. A mismatch shifts every later field.
     */
    public AdherenceEvent(final Parcel in) {
        super(in);

        this.mPersonLocalId = in.readLong();
        this.mAuthorId = in.readString();
        // Passes the links class loader so the Parcel can find its CREATOR.
        this.mLinks = in.readParcelable(AdherenceDataPointsLinks.class.getClassLoader());
        this.mTimestamp = in.readString();
        this.mTimeZone = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeString(this.mAuthorId);
        dest.writeParcelable(this.mLinks, flags);
        dest.writeString(this.mTimestamp);
        dest.writeString(this.mTimeZone);
    }

    public static final Creator<AdherenceEvent> CREATOR =
                    new Creator<AdherenceEvent>() {
                        public AdherenceEvent createFromParcel(final Parcel source) {
                            return new AdherenceEvent(source);
                        }

                        public AdherenceEvent[] newArray(final int size) {
                            return new AdherenceEvent[size];
                        }
                    };

    /**
     * Creates an empty links object the first time it is needed. After this call the field is not
     * null unless something sets it back to null.
     */
    public AdherenceDataPointsLinks getLinks() {
        if (mLinks == null) {
            mLinks = new AdherenceDataPointsLinks();
        }
        return mLinks;
    }

    @Override
    public void setParentLocalId(final Reference localParentReference) {
        mPersonLocalId = localParentReference.mLocalId;
    }

    /**
     * Ids of the data points that belong to the event, read from the adherence_data_points key.
     */
    public static class AdherenceDataPointsLinks extends BaseModel implements Parcelable {
        @SerializedName(ADHERENCE_DATA_POINTS)
        public List<String> mAdherenceDataPoints;

        /**
         * Starts with an empty list, so JSON that lacks the key leaves an empty list rather than
         * null.
         */
        public AdherenceDataPointsLinks() {
            // Required for GSON deserialization
            mAdherenceDataPoints = new ArrayList<>();
        }

        public AdherenceDataPointsLinks(final Parcel in) {
            super();
            // createStringArrayList gives null when a null list was written, so the list can be
            // null after unparcelling.
            this.mAdherenceDataPoints = in.createStringArrayList();
        }

        public String serialize() {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(this, AdherenceDataPointsLinks.class);
        }

        /**
         * A null or empty string makes fromJson return null, and the cast passes that null
         * through.
         */
        public static AdherenceDataPointsLinks deserialize(final String string) {
            final Gson gson = GsonFactory.getCacheFactory();
            final AdherenceDataPointsLinks instance = gson.fromJson(string,
                AdherenceDataPointsLinks.class);
            return Primitives.wrap(AdherenceDataPointsLinks.class).cast(instance);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeStringList(this.mAdherenceDataPoints);
        }

        public static final Creator<AdherenceDataPointsLinks> CREATOR =
                        new Creator<AdherenceDataPointsLinks>() {
                            public AdherenceDataPointsLinks createFromParcel(final Parcel source) {
                                return new AdherenceDataPointsLinks(source);
                            }

                            public AdherenceDataPointsLinks[] newArray(final int size) {
                                return new AdherenceDataPointsLinks[size];
                            }
                        };

        /**
         * Stores the links in a LONG_STRING column as JSON. Every read path decodes through
         * AdherenceDataPointsLinks.deserialize.
         */
        public static class Persister extends BaseDataType {
            public static final Persister sInstance = new Persister();

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] {
                    AdherenceDataPointsLinks.class
                });
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            private String serialize(final Object value) {
                return GsonFactory.getCacheFactory().toJson(value, AdherenceDataPointsLinks.class);
            }

            @Override
            public Object javaToSqlArg(final FieldType fieldType, final Object value)
                            throws SQLException {
                return serialize(value);
            }

            @Override
            public Object parseDefaultString(final FieldType fieldType, final String value)
                            throws SQLException {
                return AdherenceDataPointsLinks.deserialize(value);
            }

            @Override
            public Object resultStringToJava(final FieldType fieldType, final String value,
                            final int columnPos)
                            throws SQLException {
                return AdherenceDataPointsLinks.deserialize(value);
            }

            @Override
            public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results,
                            final int columnIndex) throws SQLException {
                // Reads the column as text and decodes it with the same cache Gson that wrote it.
                return AdherenceDataPointsLinks.deserialize(results.getString(columnIndex));
            }
        }
    }
}
