/*
 * Model for a journal entry that belongs to a person. ORMLite stores it in the journals table,
 * Gson exchanges it with the server as JSON, and Android passes it between components as a
 * Parcelable. An entry can point to a related record by id and type, and can carry photo links
 * plus a temporary upload id made by generateTemporaryUploadUuid. The deprecated video fields
 * still have columns, but writeToParcel and the Parcel constructor skip them. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, after MutableEntry has
 * handled its part.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.dao.JournalDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.util.UUID;

/**
 * ORMLite maps this class to the journals table and uses JournalDao for its queries.
 */
@DatabaseTable(tableName = "journals", daoClass = JournalDao.class)
public class Journal extends MutableEntry implements Parcelable {

    public static final String TAG = Journal.class.getSimpleName();
    /** JSON **/

    /**
     * Server attribute names
     */
    public static final String BODY = "body";
    public static final String AUTHOR_ID = "author_id";
    public static final String PERSON_ID = "person_id";
    public static final String RELATED_ID = "related_id";
    public static final String DELETABLE = "deletable";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String RELATED_TYPE = "related_type";

    /**
     * The timestamp key is time_stamp, with an underscore, in both JSON and the column name.
     */
    public static final String TIMESTAMP = "time_stamp";
    public static final String CREATED_AT = "created_at";
    public static final String PHOTO_INLINE_URL = "photo_inline_url";
    public static final String PHOTO_FULL_URL = "photo_full_url";
    /**
     * Names the database column for mPhotoTemporaryUploadUuid. That field carries no
     * SerializedName annotation.
     */
    public static final String PHOTO_TEMPORARY_UPLOAD_UUID = "temporary_upload";
    @Deprecated
    public static final String IS_VIDEO_PENDING_UPLOAD = "is_video_pending_upload";
    @Deprecated
    public static final String IS_VIDEO_PROCESSED = "is_video_processed";
    @Deprecated
    public static final String VIDEO_TEMPORARY_UPLOAD_UUID = "video_uuid";
    @Deprecated
    public static final String VIDEO_STREAMING_URL = "video_streaming_url";
    @Deprecated
    public static final String VIDEO_LOCAL_PATH = "video_local_path";

    /**
     * DB
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    @SerializedName(RELATED_ID)
    @DatabaseField(columnName = RELATED_ID)
    public String mRelatedId;

    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    @SerializedName(DELETABLE)
    @DatabaseField(columnName = DELETABLE)
    public boolean mDeletable;

    @SerializedName(IS_AUTHORED_BY_SYSTEM)
    @DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
    public boolean mIsAuthoredBySystem;

    /**
     * Holds related_type as text. The column defaults to Journal, the same text as
     * RelatedType.JOURNAL.
     */
    @SerializedName(RELATED_TYPE)
    @DatabaseField(columnName = RELATED_TYPE, defaultValue = "Journal")
    public String mRelatedType;

    @SerializedName(TIMESTAMP)
    @DatabaseField(columnName = TIMESTAMP)
    public String mTimeStamp;
    @SerializedName(PHOTO_INLINE_URL)
    @DatabaseField(columnName = PHOTO_INLINE_URL)
    public String mPhotoInlineUrl;
    @SerializedName(PHOTO_FULL_URL)
    @DatabaseField(columnName = PHOTO_FULL_URL)
    public String mPhotoFullUrl;

    //----- Photo
    @DatabaseField(columnName = PHOTO_TEMPORARY_UPLOAD_UUID)
    public String mPhotoTemporaryUploadUuid;


    // ---- Video

    @Deprecated
    @DatabaseField(columnName = "is_video_pending_upload")
    public boolean mIsVideoPendingUpload;
    /**
     * The deprecated video columns stay in the table, but the Parcel code and toString leave them
     * out. Their values are therefore lost whenever a journal passes through a Parcel.
     */
    @Deprecated
    @DatabaseField(columnName = "is_video_processed")
    public boolean mIsVideoProcessed;
    @Deprecated
    @DatabaseField(columnName = VIDEO_STREAMING_URL)
    public String mStreamingVideoUrl;
    @Deprecated
    @DatabaseField(columnName = VIDEO_LOCAL_PATH)
    public String mVideoLocalPath;
    @DatabaseField(columnName = VIDEO_TEMPORARY_UPLOAD_UUID)
    @Deprecated
    public String mVideoTemporaryUploadUuid;

    /**
     * Android uses this creator to rebuild single journals, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<Journal> CREATOR = new Parcelable.Creator<Journal>() {
        public Journal createFromParcel(Parcel in) {
            return new Journal(in);
        }

        public Journal[] newArray(int size) {
            return new Journal[size];
        }
    };

    /**********************************************
     * Public
     **********************************************/

    public Journal() {
        // ORMLite needs a no-argument constructor to build objects from rows read out of the
        // table.
        super();
    }

    public Journal(@NonNull String remoteId) {
        super(remoteId);
    }

    /**
     * mAuthorId is written before mPersonId, and it is read back in that same order. Reordering
     * one side without the other would swap these two values.
     */
    public Journal(@NonNull Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mAuthorId = parcel.readString();
        mPersonId = parcel.readString();
        mRelatedId = parcel.readString();
        mBody = parcel.readString();
        mDeletable = parcel.readByte() != 0;
        mIsAuthoredBySystem = parcel.readByte() != 0;
        mRelatedType = parcel.readString();
        mTimeStamp = parcel.readString();
        mPhotoInlineUrl = parcel.readString();
        mPhotoFullUrl = parcel.readString();
        mPhotoTemporaryUploadUuid = parcel.readString();
    }

    /**
     * Text forms of related_type. getValue returns the string to compare with mRelatedType, for
     * example "Medication" for MEDICATION.
     */
    public enum RelatedType {
        JOURNAL("Journal"),
        MEDICATION("Medication"),
        CONTACT("Contact");

        public final String mValue;

        RelatedType(String value) {
            this.mValue = value;
        }

        public String getValue() {
            return mValue;
        }
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeString(mPersonId);
        dest.writeString(mRelatedId);
        dest.writeString(mBody);
        // Each boolean is sent as one byte, 1 or 0, in the same position the constructor reads it
        // from.
        dest.writeByte((byte) (mDeletable ? 1 : 0));
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mRelatedType);
        dest.writeString(mTimeStamp);
        dest.writeString(mPhotoInlineUrl);
        dest.writeString(mPhotoFullUrl);
        dest.writeString(mPhotoTemporaryUploadUuid);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    /**********************************************
     * Getters / Setters.
     **********************************************/

    // ---------- public ----------

    @NonNull
    public static Journal create(@NonNull String remoteId) {
        return new Journal(remoteId);
    }

    @NonNull
    public static Journal create(@NonNull long personLocalId, @NonNull String personId) {
        return new Journal(personLocalId, personId);
    }

    @NonNull
    public static Journal deserialize(@NonNull String jsonString) {
        // Parses with the cache Gson instance. Primitives.wrap leaves Journal unchanged, so this
        // is a checked cast.
        Object object = GsonFactory.getCacheFactory().fromJson(jsonString, Journal.class);
        return Primitives.wrap(Journal.class).cast(object);
    }

    /**
     * @return a unique id to use for temporary upload.
     */
    public static String generateTemporaryUploadUuid() {
        // A random UUID string has 36 characters. Removing its four hyphens leaves 32 hexadecimal
        // characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    /**
     * Deletes a file if the path contains the app's package name, and the file exists.
     *
     * @param context to get the package name.
     * @param path    the path to the temporary moved file.
     */
    public void deleteTempFile(Context context, String path) {
        // Only paths that contain the app's package name are touched, so a null path or a path
        // without that name is ignored. A failed delete is only logged, and the caller gets no
        // result.
        if (path != null && path.contains(context.getPackageName())) {
            final File file = new File(path);
            if (file.exists()) {
                if (!file.delete()) {
                    Log.d(TAG, "Failed to delete file at: " + path);
                }
            }
        }
    }

    /**
     * The mPersonLocalId column annotation above refers to this constant. Because it is a
     * compile-time constant, it can be used before the line that declares it.
     */
    public static final java.lang.String PERSON_LOCAL_ID = "person_local_id";

    /**
     * Passes 0L to the base constructor, then links the entry to its person by both the server
     * person id and the local row id.
     */
    public Journal(@NonNull final long personLocalId, @NonNull final String personId) {
        super(0L);
        mPersonId = personId;
        mPersonLocalId = personLocalId;
    }

    /**********************************************
     * Getters / Setters.
     **********************************************/

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getBody() {
        return mBody;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    /**
     * Gets the full photo url.
     *
     * @return the url; url may be empty or null;
     */
    public String getPhotoFullUrl() {
        return mPhotoFullUrl;
    }

    public String getPhotoInlineUrl() {
        return mPhotoInlineUrl;
    }

    /**
     * @return the temporary upload uuid of the photo, or null if none is set.
     */
    public String getPhotoTemporaryUploadUuid() {
        return mPhotoTemporaryUploadUuid;
    }

    public String getRelatedId() {
        return mRelatedId;
    }

    public String getRelatedType() {
        return mRelatedType;
    }

    /** Getters **/

    public String getTimeStamp() {
        return mTimeStamp;
    }

    public boolean isAuthoredBySystem() {
        return mIsAuthoredBySystem;
    }

    public boolean isDeletable() {
        return mDeletable;
    }

    /** Json **/


    public String serialize() {
        // Uses the same cache Gson instance and declared type that deserialize reads with. A
        // string cached from here is therefore parsed back by the same rules.
        return GsonFactory.getCacheFactory().toJson(this, Journal.class);
    }

    public String serializeForPost() {
        // Uses the models serializer, not the cache instance, for the body sent to the server.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /** Setters **/

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setBody(String body) {
        mBody = body;
    }

    public void setIsDeletable(boolean canBeDeleted) {
        mDeletable = canBeDeleted;
    }

    @Override
    public void setParentLocalId(@NonNull Reference parentReference) {
        // A journal's parent is its person, so the reference's local id sets mPersonLocalId.
        mPersonLocalId = parentReference.mLocalId;
    }

    public void setPersonId(String id) {
        mPersonId = id;
    }

    public void setPersonLocalId(long localPersonId) {
        mPersonLocalId = localPersonId;
    }

    public void setPhotoFullUrl(String photoFullUrl) {
        mPhotoFullUrl = photoFullUrl;
    }

    public void setPhotoInlineUrl(String photoInlineUrl) {
        mPhotoInlineUrl = photoInlineUrl;
    }

    public void setPhotoTemporaryUploadUuid(String photoTemporaryUploadUuid) {
        mPhotoTemporaryUploadUuid = photoTemporaryUploadUuid;
    }

    public void setTimeStamp(String timeStamp) {
        mTimeStamp = timeStamp;
    }

    /** To string **/

    @Override
    public String toString() {
        // Lists the same fields that writeToParcel sends, in the same order. The deprecated video
        // fields are not shown.
        final StringBuilder sb = new StringBuilder("Journal{");
        sb.append("mPersonLocalId=").append(mPersonLocalId);
        sb.append(", mAuthorId='").append(mAuthorId).append('\'');
        sb.append(", mPersonId='").append(mPersonId).append('\'');
        sb.append(", mRelatedId='").append(mRelatedId).append('\'');
        sb.append(", mBody='").append(mBody).append('\'');
        sb.append(", mDeletable=").append(mDeletable);
        sb.append(", mIsAuthoredBySystem=").append(mIsAuthoredBySystem);
        sb.append(", mRelatedType='").append(mRelatedType).append('\'');
        sb.append(", mTimeStamp='").append(mTimeStamp).append('\'');
        sb.append(", mPhotoInlineUrl='").append(mPhotoInlineUrl).append('\'');
        sb.append(", mPhotoFullUrl='").append(mPhotoFullUrl).append('\'');
        sb.append(", mPhotoTemporaryUploadUuid='").append(mPhotoTemporaryUploadUuid);
        sb.append('}');
        return sb.toString();
    }
}
