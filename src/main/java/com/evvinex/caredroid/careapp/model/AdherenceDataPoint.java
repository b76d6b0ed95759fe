/*
 * Records the outcome of one medication dose for a person. It is stored as a row of the
 * adherence_data_points table and also sent and received as JSON. Status holds the three known
 * states, and the is and set helpers read and write mStatus against them. createAsNeededADP builds
 * a fresh point with unknown status for an as-needed medication. MedicationLink holds the current
 * or deleted medication id and is kept in one column as JSON by its Persister. getMedicationId
 * prefers the live id and falls back to the deleted one.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.AdherenceDataPointDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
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

/**
 * OrmLite maps this class to the adherence_data_points table and builds its DAO from
 * AdherenceDataPointDao.
 */
@DatabaseTable(daoClass = AdherenceDataPointDao.class,
                tableName = "adherence_data_points")
public class AdherenceDataPoint extends BaseCachedModel implements Parcelable, Cloneable {

    public static final String DOSAGE = "dosage";
    public static final String QUANTITY = "quantity";
    public static final String UNIT = "unit";
    public static final String FREQUENCY = "frequency";
    public static final String AS_NEEDED = "as_needed";
    public static final String TIME_STAMP = "time_stamp";
    public static final String STATUS = "status";
    public static final String MEDICATION_NAME = "medication_name";
    public static final String MEDICATION_LINK = "medication";
    public static final String LINKS = "links";
    public static final String DELETED_MEDICATION_ID = "deleted_medication_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PREVIOUS_STATUS = "previous_status";

    /**
     * Ties each row to a persons row by local id. Deleting or renumbering that person cascades to
     * these rows.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID,
                    columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    /**
     * Stored and sent under as_needed. createAsNeededADP sets it to true. Because it is a Boolean
     * it can also be null, and writeSerializable carries that null through a Parcel.
     */
    @DatabaseField(columnName = AS_NEEDED)
    @SerializedName(AS_NEEDED)
    public Boolean mAsDirected;

    @DatabaseField(columnName = DOSAGE)
    @SerializedName(DOSAGE)
    public String mDosage;

    @DatabaseField(columnName = FREQUENCY)
    @SerializedName(FREQUENCY)
    public String mFrequency;

    @DatabaseField(columnName = MEDICATION_NAME)
    @SerializedName(MEDICATION_NAME)
    public String mMedicationName;

    @DatabaseField(columnName = STATUS)
    @SerializedName(STATUS)
    public String mStatus;

    /**
     * The column is named medication, while the JSON key is links. Both hold the whole link
     * object, not just an id.
     */
    @DatabaseField(columnName = MEDICATION_LINK)
    @SerializedName(LINKS)
    public MedicationLink mLinks;

    @DatabaseField(columnName = TIME_STAMP)
    @SerializedName(TIME_STAMP)
    public String mTimeStamp;

    @DatabaseField(columnName = QUANTITY)
    @SerializedName(QUANTITY)
    public String mQuantity;

    @DatabaseField(columnName = UNIT)
    @SerializedName(UNIT)
    public String mUnit;

    /**
     * Has a column but no SerializedName annotation, unlike the fields above. It is still copied
     * through a Parcel.
     */
    @DatabaseField(columnName = PREVIOUS_STATUS)
    public String mPreviousStatus;

    public AdherenceDataPoint() {
        // Required for OrmLite
    }

    /**
     * Passes 0L to the base constructor and links the new point to the given person's local row
     * id.
     */
    public AdherenceDataPoint(final long localId) {
        super(0L);
        this.mPersonLocalId = localId;
    }

    /**
     * Reads the base class state first, then each field in exactly the order writeToParcel writes
     * them. Changing one side without the other shifts every later field.
     */
    public AdherenceDataPoint(final Parcel in) {
        super(in);

        this.mPersonLocalId = in.readLong();
        this.mAsDirected = (Boolean) in.readSerializable();
        this.mDosage = in.readString();
        this.mFrequency = in.readString();
        this.mMedicationName = in.readString();
        this.mStatus = in.readString();
        // Passes MedicationLink's class loader so the Parcel can find its CREATOR.
        this.mLinks = in.readParcelable(MedicationLink.class.getClassLoader());
        this.mTimeStamp = in.readString();
        this.mQuantity = in.readString();
        this.mUnit = in.readString();
        this.mPreviousStatus = in.readString();
    }

    public AdherenceDataPoint(final String id) {
        super(id);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(this.mPersonLocalId);
        dest.writeSerializable(this.mAsDirected);
        dest.writeString(this.mDosage);
        dest.writeString(this.mFrequency);
        dest.writeString(this.mMedicationName);
        dest.writeString(this.mStatus);
        dest.writeParcelable(this.mLinks, flags);
        dest.writeString(this.mTimeStamp);
        dest.writeString(this.mQuantity);
        dest.writeString(this.mUnit);
        dest.writeString(this.mPreviousStatus);
    }

    public static final Creator<AdherenceDataPoint> CREATOR =
                    new Creator<AdherenceDataPoint>() {
                        public AdherenceDataPoint createFromParcel(final Parcel source) {
                            return new AdherenceDataPoint(source);
                        }

                        public AdherenceDataPoint[] newArray(final int size) {
                            return new AdherenceDataPoint[size];
                        }
                    };

    public boolean isSkipped() {
        // A null or empty status is never skipped. Otherwise the text must equal skipped exactly,
        // case included. isTaken and isUnknown follow the same rule.
        return !(TextUtils.isEmpty(mStatus)) && mStatus.equals(Status.SKIPPED);
    }

    public boolean isTakenOrSkipped() {
        // True for either settled status. An unknown, empty or null status gives false.
        return isTaken() || isSkipped();
    }

    public boolean isTaken() {
        return !(TextUtils.isEmpty(mStatus)) && mStatus.equals(Status.TAKEN);
    }

    public boolean isUnknown() {
        return !(TextUtils.isEmpty(mStatus)) && mStatus.equals(Status.UNKNOWN);
    }

    public void setTaken() {
        this.mStatus = Status.TAKEN;
    }

    public void setUnknown() {
        this.mStatus = Status.UNKNOWN;
    }

    /**
     * Builds an unsaved point for an as-needed dose. The person, medication id and name come from
     * med, the status starts as unknown, and setIsNew(true) flags it as new.
     */
    public static AdherenceDataPoint createAsNeededADP(
                    final Medication med, final String timestamp) {
        final AdherenceDataPoint adp = new AdherenceDataPoint(med.getPersonLocalId());
        adp.mAsDirected = true;
        adp.mLinks = new MedicationLink();
        adp.mLinks.mMedicationId = med.getId();
        adp.mTimeStamp = timestamp;
        adp.mMedicationName = med.getName();
        adp.mStatus = Status.UNKNOWN;
        adp.setIsNew(true);

        return adp;
    }

    public void setDeletedMedicationId(final String deletedMedicationId) {
        // Creates the link on first use so the deleted id has somewhere to go. A medication id
        // already in an existing link is kept.
        mLinks = mLinks == null ? new MedicationLink()
                        : mLinks;
        mLinks.mDeletedMedicationId = deletedMedicationId;
    }

    /**
     * Trims zeros only when the value is whole. For 2.50 the float is 2.5, which differs from
     * round(2.5)=3, so 2.50 is returned as is. For 2.0 the float equals round(2.0)=2, so trimZeros
     * is applied. Null or empty returns unchanged. Non-numeric text makes Float.valueOf throw
     * NumberFormatException.
     */
    public String getQuantity() {
        String formattedQuantity = mQuantity;
        if (!TextUtils.isEmpty(formattedQuantity)) {
            Float quantityFloat = Float.valueOf(formattedQuantity);
            if (quantityFloat == Math.round(quantityFloat)) {
                formattedQuantity = StringExt.trimZeros(formattedQuantity);
            }
        }

        return formattedQuantity;
    }

    @Override
    public void setParentLocalId(final Reference localParentReference) {
        mPersonLocalId = localParentReference.mLocalId;
    }

    /**
     * Builds the request body with the models serializer from GsonFactory, not the cache
     * serializer that the persisters use.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsTypeFactorySerializerWithNulls().toJson(this);
    }

    /**
     * Holds the medication id under the medication key, and the id of a deleted medication under
     * deleted_medication_id.
     */
    public static class MedicationLink extends BaseModel implements Parcelable {
        @SerializedName(DELETED_MEDICATION_ID)
        public String mDeletedMedicationId;

        @SerializedName(MEDICATION_LINK)
        public String mMedicationId;

        public MedicationLink() {
            // Required for deserialization
        }

        /**
         * Reads the two ids in the same order writeToParcel writes them: medication id first, then
         * deleted id.
         */
        public MedicationLink(final Parcel in) {
            super();
            this.mMedicationId = in.readString();
            this.mDeletedMedicationId = in.readString();
        }

        public static MedicationLink create() {
            return new MedicationLink();
        }

        public static MedicationLink create(final String medicationId) {
            final MedicationLink link = new MedicationLink();
            link.mMedicationId = medicationId;
            return link;
        }

        public String serialize() {
            final Gson gson = GsonFactory.getCacheFactory();
            return gson.toJson(this, MedicationLink.class);
        }

        /**
         * A null or empty string makes fromJson return null, and the cast passes that null
         * through.
         */
        public static MedicationLink deserialize(final String string) {
            final Gson gson = GsonFactory.getCacheFactory();
            final MedicationLink instance = gson.fromJson(string, MedicationLink.class);
            return Primitives.wrap(MedicationLink.class).cast(instance);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(final Parcel dest, final int flags) {
            dest.writeString(this.mMedicationId);
            dest.writeString(this.mDeletedMedicationId);
        }

        public static final Creator<MedicationLink> CREATOR =
                        new Creator<MedicationLink>() {
                            public MedicationLink createFromParcel(final Parcel source) {
                                return new MedicationLink(source);
                            }

                            public MedicationLink[] newArray(final int size) {
                                return new MedicationLink[size];
                            }
                        };

        /**
         * Stores a MedicationLink in a LONG_STRING column as JSON. Every read path decodes through
         * MedicationLink.deserialize.
         */
        public static class Persister extends BaseDataType {
            public static final MedicationLink.Persister sInstance =
                            new MedicationLink.Persister();

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] {
                    MedicationLink.class
                });
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            private String serialize(final Object value) {
                return GsonFactory.getCacheFactory().toJson(value, MedicationLink.class);
            }

            @Override
            public Object javaToSqlArg(final FieldType fieldType, final Object value)
                            throws SQLException {
                return serialize(value);
            }

            @Override
            public Object parseDefaultString(final FieldType fieldType, final String value)
                            throws SQLException {
                return MedicationLink.deserialize(value);
            }

            @Override
            public Object resultStringToJava(final FieldType fieldType, final String value,
                            final int columnPos)
                            throws SQLException {
                return MedicationLink.deserialize(value);
            }

            @Override
            public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results,
                            final int columnIndex) throws SQLException {
                return MedicationLink.deserialize(results.getString(columnIndex));
            }
        }
    }

    /**
     * The text values that mStatus holds and that the is-methods compare against.
     */
    public interface Status {
        String TAKEN = "taken";
        String SKIPPED = "skipped";
        String UNKNOWN = "unknown";
    }

    /**
     * Returns the live medication id when set, otherwise the deleted id, and null when there is no
     * link. A link with mMedicationId null and mDeletedMedicationId m1 gives m1.
     */
    public String getMedicationId() {
        return mLinks == null ? null : mLinks.mMedicationId == null ? mLinks.mDeletedMedicationId
            : mLinks.mMedicationId;
    }
}
