/*
 * Models one timestamped tracking sample for a person, kept in the samples table with a foreign
 * key to persons, posted as JSON and passed as a Parcelable. The timestamp string is the source of
 * the time: setTimestamp converts it into mMillis, which equality, hashing and ordering all rely
 * on. Measurements live in an in-memory list that is sent in JSON and the parcel but has no
 * column, and they are looked up by type. The sample's own type selects a Tracker from
 * TrackingRegistry, and data types are resolved through that tracker.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.SampleDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.tracking.Tracker;
import com.evvinex.caredroid.careapp.ui.modules.tracking.TrackingRegistry;
import com.evvinex.caredroid.careapp.ui.modules.tracking.types.DataType;
import com.evvinex.caredroid.careapp.utils.DateUtils;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTimeZone;

@DatabaseTable(tableName = "samples", daoClass = SampleDao.class)
public class Sample extends BaseCachedModel implements Parcelable, Comparable<Sample> {

    public static final String   PERSON_LOCAL_ID = "person_local_id";

    public static final String   MILLIS          = "millis";

    public static final String   TYPE            = "type";

    public static final String   SAMPLES_ROOT    = "samples";

    public static final String   TIMESTAMP       = "timestamp";

    public static final String   MEASUREMENTS    = "measurements";

    public static final String   NOTES           = "notes";

    /**
     * The column definition adds an SQL foreign key to persons(_id). When the database enforces
     * foreign keys, deleting or renumbering a person row deletes or updates its samples too.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long                  mPersonLocalId;

    /**
     * Derived from mTimestamp by computeTime. It has no JSON name, so a sample filled only from
     * JSON needs computeTime before this value is used.
     */
    @DatabaseField(columnName = MILLIS)
    public long                  mMillis;

    @SerializedName(TYPE)
    @DatabaseField(columnName = TYPE)
    public String                mType;

    @SerializedName(TIMESTAMP)
    @DatabaseField(columnName = TIMESTAMP)
    public String                mTimestamp;

    /**
     * Has no column, so it is not kept in the table, but it travels in JSON and in the parcel.
     */
    @SerializedName(MEASUREMENTS)
    public List<Measurement>     mMeasurements;

    @SerializedName(NOTES)
    @DatabaseField(columnName = NOTES)
    public String                mNotes;

    public Sample() {
        super();
    }

    public Sample(final String id) {
        super(id);
    }

    /**
     * Reads in the same order writeToParcel writes, after the base class part, and rebuilds
     * measurements with Measurement.CREATOR.
     */
    public Sample(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mMillis = in.readLong();
        mType = in.readString();
        mTimestamp = in.readString();
        mMeasurements = in.createTypedArrayList(Measurement.CREATOR);
        mNotes = in.readString();
    }

    /**
     * Wraps the serialized list under the samples key, giving {"samples": [ ... ]}.
     */
    public static String serializeForPost(final List<Sample> samples) {
        final JsonElement measurementsElement = GsonFactory.getModelsTypeFactorySerializerWithNulls().toJsonTree(samples);
        final JsonObject rootObj = new JsonObject();
        rootObj.add(SAMPLES_ROOT, measurementsElement);
        return rootObj.toString();
    }

    /**
     * Creates the list on the first add, so a sample built without measurements needs no setup.
     */
    public void addMeasurement(final Measurement measurement) {
        if (mMeasurements == null) {
            mMeasurements = new ArrayList<Measurement>();
        }
        mMeasurements.add(measurement);
    }

    /**
     * Parses the timestamp as UTC. withZone changes only the zone, not the instant, so mMillis is
     * the same epoch millisecond whatever the device zone.
     */
    public void computeTime() {
        mMillis = DateUtils.getDateTimeFromTimestamp(mTimestamp, TimeZone.getTimeZone("UTC"))
                .withZone(DateTimeZone.getDefault()).getMillis();
    }

    /**
     * Compares only the person link, time, type and notes. The server id, timestamp string and
     * measurements do not count, so two samples at the same millisecond with equal type and notes
     * are equal.
     */
    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Sample)) {
            return false;
        }
        final Sample that = (Sample) o;
        if (mPersonLocalId != that.mPersonLocalId) {
            return false;
        }
        if (mMillis != that.mMillis) {
            return false;
        }
        if (mType != null ? !mType.equals(that.mType) : that.mType != null) {
            return false;
        }
        if (mNotes != null ? !mNotes.equals(that.mNotes) : that.mNotes != null) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals. Each long is folded to an int by XOR of its high
        // and low halves; for example, 1L << 32 folds to 1, the same as 1L.
        int result = (int) (mPersonLocalId ^ (mPersonLocalId >>> 32));
        result = 31 * result + (int) (mMillis ^ (mMillis >>> 32));
        result = 31 * result + (mType != null ? mType.hashCode() : 0);
        result = 31 * result + (mNotes != null ? mNotes.hashCode() : 0);
        return result;
    }

    public <T extends DataType> T getDataType(final String key) {
        return getTracker().<T> getDataType(key);
    }

    /**
     * Returns the first measurement whose type matches, or null when the list is null or holds no
     * match. Two null types count as a match.
     */
    public Measurement getMeasurement(final String type) {
        if (mMeasurements == null) {
            return null;
        }
        for (final Measurement measurement : mMeasurements) {
            if (TextUtils.equals(measurement.getType(), type)) {
                return measurement;
            }
        }
        return null;
    }

    /**
     * Never returns null, because an empty list is created and kept on first access.
     */
    public List<Measurement> getMeasurements() {
        if (mMeasurements == null) {
            mMeasurements = new ArrayList<Measurement>();
        }
        return mMeasurements;
    }

    public long getMillis() {
        return mMillis;
    }

    public String getNotes() {
        return mNotes;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getTimestamp() {
        return mTimestamp;
    }

    public Tracker getTracker() {
        return TrackingRegistry.getInstance().getTracker(mType);
    }

    public String getType() {
        return mType;
    }

    public void setMeasurements(final List<Measurement> measurements) {
        mMeasurements = measurements;
    }

    public void setNotes(final String notes) {
        mNotes = notes;
    }

    /**
     * Links the sample to its owning person by copying the reference's local id.
     */
    @Override
    public void setParentLocalId(Reference parentReference) {
        mPersonLocalId = parentReference.mLocalId;
    }

    public void setPersonLocalId(final long personId) {
        mPersonLocalId = personId;
    }

    /**
     * Keeps mMillis in step with the timestamp. Assigning mTimestamp any other way leaves mMillis
     * unchanged until computeTime runs.
     */
    public void setTimestamp(final String timestamp) {
        mTimestamp = timestamp;
        computeTime();
    }

    public void setType(final String type) {
        mType = type;
    }

    @Override
    public String toString() {
        return new StringBuilder("Sample{mPersonLocalId=")
                  .append(mPersonLocalId)
                  .append(", mMillis=")
                  .append(mMillis)
                  .append(", mType='")
                  .append(mType)
                  .append('\'')
                  .append(", mTimestamp='")
                  .append(mTimestamp)
                  .append('\'')
                  .append(", mMeasurements=")
                  .append(mMeasurements)
                  .append(", mNotes='")
                  .append(mNotes)
                  .append('\'')
                  .append('}')
                  .toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes after the base class, in the same order the Parcel constructor reads.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mMillis);
        dest.writeString(mType);
        dest.writeString(mTimestamp);
        dest.writeTypedList(mMeasurements);
        dest.writeString(mNotes);
    }

    public static final Parcelable.Creator<Sample> CREATOR = new Parcelable.Creator<Sample>() {
        @Override
        public Sample createFromParcel(Parcel in) {
            return new Sample(in);
        }

        @Override
        public Sample[] newArray(int size) {
            return new Sample[size];
        }
    };

    @Override
    public int compareTo(Sample another) {
        // Orders by mMillis ascending using comparisons rather than subtraction, which could
        // overflow for longs. Samples at the same millisecond compare as 0 even when equals
        // returns false.
        long thisMillis = this.getMillis();
        long anotherMillis = another.getMillis();
        return (thisMillis < anotherMillis ? -1 : (thisMillis == anotherMillis ? 0 : 1));
    }
}
