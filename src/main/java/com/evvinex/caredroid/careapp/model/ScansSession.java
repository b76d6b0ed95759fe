/*
 * Holds one scan session (its id, owning person, batch, state, type, image ids and uploaded scan
 * ids) as an ORMLite row in the medication_scans table that can also be passed between Android
 * components as a Parcelable. The nested Uuids and UploadedScanIds classes wrap string lists and
 * hand out a non-null list from get(). Their Persister classes turn these wrappers into JSON text
 * for a LONG_STRING column and back again. Status and BelovedsScanStatus model a map from string
 * keys to status entries that is stored as JSON. The parcel constructor reads fields in exactly
 * the order writeToParcel writes them, and the subclass fields come after the base-class fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.dao.ScansSessionDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Reader;
import java.lang.reflect.Type;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Database model for a ScansSession.
 */
@DatabaseTable(daoClass = ScansSessionDao.class, tableName = "medication_scans")
public class ScansSession extends BaseCachedModel implements Parcelable, Cloneable {
    public static final String BATCH = "batch";
    public static final String IMAGE_UUIDS = "image_uuids";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String SCAN_SESSION_ID = "scan_session_id";
    public static final String STATE = "state";
    public static final String TYPE = "type";
    public static final String UPLOADED_SCAN_IDS = "uploaded_scan_ids";
    /**
     * Session states; mState is a long, so these int values widen when compared with it or stored
     * in it.
     */
    public static final int STATE_READY = 0;
    public static final int STATE_STARTED = 1;
    public static final int STATE_PROGRESS = 2;
    public static final int STATE_FINISHED = 3;
    public static final int STATE_FAILED = 4;
    public static final int STATE_CANCELLED = 5;
    public static final int STATE_NO_NETWORK = 6;
    public static final int STATE_CRITICAL_FAILURE = 7;

    /**
     * Values for mType.
     */
    public static final int TYPE_MEDICATION_SCAN = 0;
    public static final int TYPE_INSURANCE_CARD_SCAN = 1;

    /**
     * One status entry with an active flag, a dismissal time string and a message; Gson uses the
     * JSON keys named by the constants below.
     */
    public static class Status extends BaseModel implements Parcelable {
        public static final Parcelable.Creator<Status> CREATOR = new Parcelable.Creator<Status>() {

            @Override
            public Status createFromParcel(Parcel source) {
                return new Status(source);
            }

            @Override
            public Status[] newArray(int size) {
                return new Status[size];
            }
        };
        public static final String ACTIVE = "active";
        public static final String DISMISSED_AT = "dismissed_at";
        public static final String MESSAGE = "message";
        @SerializedName(ACTIVE)
        public boolean mActive;
        @SerializedName(DISMISSED_AT)
        public String mDismissedAt;
        @SerializedName(MESSAGE)
        public ScanStatusMessage mMessage;

        /**
         * Unlike the no-arg constructor, which leaves mActive false, this factory starts the
         * status as active.
         */
        public static Status create() {
            Status status = new Status();
            status.mActive = true;
            return status;
        }

        /**
         * Reads a single Status from a JSON stream using the shared cache Gson instance.
         */
        public static Status deserialize(final Reader json) {
            return GsonFactory.getCacheFactory().fromJson(json,
                    Status.class);
        }

        public Status() {
        }

        /**
         * Must read in the same order writeToParcel writes: the active byte, then the dismissal
         * string, then the message.
         */
        public Status(Parcel in) {
            mActive = in.readByte() != 0;
            mDismissedAt = in.readString();
            mMessage = in.readParcelable(ScanStatusMessage.class.getClassLoader());
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, Status.class);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The boolean is stored as a byte (1 or 0); the reader treats any nonzero byte as
            // true.
            dest.writeByte((byte) (mActive ? 1 : 0));
            dest.writeString(mDismissedAt);
            dest.writeParcelable(mMessage, flags);
        }
    }

    /**
     * A map from string keys to Status entries, stored as a single JSON object.
     */
    public static class BelovedsScanStatus extends HashMap<String, Status> {
        /**
         * Never returns null: when Gson produces null (for example, for null input), an empty map
         * is returned instead.
         */
        public static BelovedsScanStatus deserialize(final String json) {
            BelovedsScanStatus status = Primitives.wrap(BelovedsScanStatus.class).cast(
                    GsonFactory.getCacheFactory().fromJson(json, BelovedsScanStatus.class));
            if (status == null) {
                status = new BelovedsScanStatus();
            }
            return status;
        }

        /**
         * The TypeToken keeps the generic value type, so Gson writes each entry as a Status rather
         * than as an untyped object.
         */
        public static Type getType() {
            return new TypeToken<HashMap<String, Status>>() {
            }.getType();
        }

        public String serialize() {
            return GsonFactory.getCacheFactory().toJson(this, getType());
        }
    }

    /**
     * Wraps the list of image ids; in JSON the list sits under the image_uuids key.
     */
    public static class Uuids implements Parcelable {
        public static final Parcelable.Creator<Uuids> CREATOR = new Parcelable.Creator<Uuids>() {

            @Override
            public Uuids createFromParcel(Parcel source) {
                return new Uuids(source);
            }

            @Override
            public Uuids[] newArray(int size) {
                return new Uuids[size];
            }
        };
        @SerializedName(IMAGE_UUIDS)
        public ArrayList<String> mUuids;

        public Uuids() {
        }

        /**
         * Creates the list on first use, so callers can add to it even after a parcel or JSON read
         * left it null.
         */
        public ArrayList<String> get() {
            if (mUuids == null) {
                mUuids = new ArrayList<String>();
            }
            return mUuids;
        }

        public Uuids(Parcel in) {
            // Yields null when a null list was written, which is why get() creates the list
            // lazily.
            mUuids = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(mUuids);
        }

        /**
         * Stores {@link Uuids} as a JSON string column.
         */
        public static class Persister extends BaseDataType {

            /**
             * Shared instance returned by getSingleton(), the static lookup ORMLite uses for
             * persister classes.
             */
            public static final Persister sInstance = new Persister();

            public Persister() {
                // Registers Uuids as the Java class handled by this persister and stores it as
                // long text.
                super(SqlType.LONG_STRING, new Class[] {Uuids.class});
            }

            /**
             * Parses JSON into a Uuids; the cast only checks the type, because wrap leaves a
             * non-primitive class unchanged.
             */
            private Object deserialize(String defaultString) {
                return Primitives.wrap(Uuids.class).cast(GsonFactory.getCacheFactory().fromJson(defaultString, Uuids.class));
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            /**
             * For a list of "a" and "b" this produces {"image_uuids":["a","b"]}.
             */
            private String serialize(Object javaObject) {
                return GsonFactory.getCacheFactory().toJson(javaObject, Uuids.class);
            }

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultString) {
                return deserialize(defaultString);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue,
                                             int columnPos)
                    throws SQLException {
                return deserialize(stringValue);
            }

            @Override
            public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
                    throws SQLException {
                // Reads the column as a string and parses it back into a Uuids object.
                return deserialize(results.getString(columnPos));
            }
        }
    }

    /**
     * Same design as Uuids, but the list holds the ids of uploaded scans under the
     * uploaded_scan_ids key.
     */
    public static class UploadedScanIds implements Parcelable {
        public static final Parcelable.Creator<UploadedScanIds> CREATOR = new Parcelable.Creator<UploadedScanIds>() {

            @Override
            public UploadedScanIds createFromParcel(Parcel source) {
                return new UploadedScanIds(source);
            }

            @Override
            public UploadedScanIds[] newArray(int size) {
                return new UploadedScanIds[size];
            }
        };
        @SerializedName(UPLOADED_SCAN_IDS)
        public ArrayList<String> mIds;

        public UploadedScanIds() {
        }

        /**
         * Creates the list on first use so the setter and other callers always get a list they can
         * change.
         */
        public ArrayList<String> get() {
            if (mIds == null) {
                mIds = new ArrayList<String>();
            }
            return mIds;
        }

        public UploadedScanIds(Parcel in) {
            mIds = in.createStringArrayList();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeStringList(mIds);
        }

        public static class Persister extends BaseDataType {

            /**
             * Shared instance that ORMLite obtains through getSingleton().
             */
            public static final Persister sInstance = new Persister();

            public Persister() {
                super(SqlType.LONG_STRING, new Class[] {UploadedScanIds.class});
            }

            private Object deserialize(String defaultString) {
                // Parses column JSON such as {"uploaded_scan_ids":["x"]} into an UploadedScanIds
                // holding one id.
                return Primitives.wrap(UploadedScanIds.class).cast(GsonFactory.getCacheFactory().fromJson(defaultString, UploadedScanIds.class));
            }

            public static Persister getSingleton() {
                return sInstance;
            }

            /**
             * Writes the wrapper as JSON text for the LONG_STRING column.
             */
            private String serialize(Object javaObject) {
                return GsonFactory.getCacheFactory().toJson(javaObject, UploadedScanIds.class);
            }

            @Override
            public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
                return serialize(javaObject);
            }

            @Override
            public Object parseDefaultString(FieldType fieldType, String defaultString) {
                return deserialize(defaultString);
            }

            @Override
            public Object resultStringToJava(FieldType fieldType, String stringValue,
                                             int columnPos)
                    throws SQLException {
                return deserialize(stringValue);
            }

            @Override
            public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
                    throws SQLException {
                // Reads the stored text from the column and turns it back into the wrapper.
                return deserialize(results.getString(columnPos));
            }
        }
    }

    /**
     * Session id given at creation through create() or the three-argument constructor.
     */
    @DatabaseField(columnName = SCAN_SESSION_ID)
    public String mScanSessionId;

    /**
     * Local id of the person this session belongs to; it is set by the constructors or by
     * setParentLocalId.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @SerializedName(BATCH)
    @DatabaseField(columnName = BATCH)
    public String mBatch;

    @SerializedName(IMAGE_UUIDS)
    @DatabaseField(columnName = IMAGE_UUIDS)
    public Uuids mImageUuids;

    /**
     * Holds one of the STATE_ constants.
     */
    @DatabaseField(columnName = STATE)
    public long mState;

    @DatabaseField(columnName = UPLOADED_SCAN_IDS)
    public UploadedScanIds mUploadedScanIds;

    /**
     * Holds one of the TYPE_ constants.
     */
    @DatabaseField(columnName = TYPE)
    public int mType;

    /**
     * Creates a new session for a scan id, a scan type and the owning person's local id.
     */
    public static ScansSession create(String scanId, int scanType, long whoseDataLocalId) {
        return new ScansSession(scanId, scanType, whoseDataLocalId);
    }

    public ScansSession() {
        // Do nothing
    }

    public ScansSession(String localId) {
        super(localId);
    }

    public ScansSession(String scanSessionId, int scanType, long personLocalId) {
        mScanSessionId = scanSessionId;
        mType = scanType;
        mPersonLocalId = personLocalId;
    }

    /**
     * Passes 0 to the base constructor and links the session to its parent person.
     */
    public ScansSession(long parentLocalId) {
        super(0L);
        mPersonLocalId = parentLocalId;
    }

    /**
     * Base-class fields come first, then the fields here in the same order as writeToParcel; if
     * either side changes, the other must change too or the values will be read into the wrong
     * fields.
     */
    public ScansSession(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mState = in.readLong();
        mScanSessionId = in.readString();
        mBatch = in.readString();
        mImageUuids = in.readParcelable(Uuids.class.getClassLoader());
        mUploadedScanIds = in.readParcelable(UploadedScanIds.class.getClassLoader());
        mType = in.readInt();
    }

    /**
     * Any CloneNotSupportedException is ignored, and in that case the method returns null.
     */
    @Override
    public Object clone() {
        Object clone = null;
        try {
            clone = super.clone();
        } catch (CloneNotSupportedException e) {
            // Do nothing
        }
        return clone;
    }

    /**
     * Creates an empty wrapper on first use so callers never receive null.
     */
    public Uuids getImageUuids() {
        if (mImageUuids == null) {
            mImageUuids = new Uuids();
        }
        return mImageUuids;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public UploadedScanIds getUploadedScanIds() {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new UploadedScanIds();
        }
        return mUploadedScanIds;
    }

    /**
     * Uses the models serializer, not the cache factory that the nested classes use for their
     * JSON.
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Replaces the current ids rather than appending: a null argument leaves an empty list, and
     * passing "a","b" over an earlier "c" leaves only "a","b".
     */
    public void setImageUuids(List<String> paths) {
        if (mImageUuids == null) {
            mImageUuids = new Uuids();
        }
        mImageUuids.get().clear();
        if (paths != null) {
            mImageUuids.get().addAll(paths);
        }
    }

    /**
     * Only the local id is taken from the reference.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mPersonLocalId = reference.mLocalId;
    }

    /**
     * Replaces the stored uploaded ids in the same way setImageUuids replaces image ids; null
     * leaves the list empty.
     */
    public void setUploadedScanIds(List<String> ids) {
        if (mUploadedScanIds == null) {
            mUploadedScanIds = new UploadedScanIds();
        }
        mUploadedScanIds.get().clear();
        if (ids != null) {
            mUploadedScanIds.get().addAll(ids);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base class writes first so that its fields come before this class's fields, matching
        // the parcel constructor.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeLong(mState);
        dest.writeString(mScanSessionId);
        dest.writeString(mBatch);
        // Null wrappers can be written here, and reading them back gives null again.
        dest.writeParcelable(mImageUuids, flags);
        dest.writeParcelable(mUploadedScanIds, flags);
        dest.writeInt(mType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses this creator to rebuild sessions and session arrays from a parcel.
     */
    public static final Parcelable.Creator<ScansSession> CREATOR = new Parcelable.Creator<ScansSession>() {
        @Override
        public ScansSession createFromParcel(Parcel source) {
            return new ScansSession(source);
        }

        @Override
        public ScansSession[] newArray(int size) {
            return new ScansSession[size];
        }
    };
}
