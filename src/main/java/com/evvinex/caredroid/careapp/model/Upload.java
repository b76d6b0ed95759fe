/*
 * Upload is a model for one uploaded file that belongs to a person. It is stored in the "uploads"
 * table through UploadDao, posted to the server as JSON and passed between Android components as a
 * Parcelable. It adds author, body, lock, file name, local path, file type, partner, tag and
 * timestamp fields to the ids, version and sync flags it inherits from BaseCachedModel. Writing to
 * and reading from a parcel both handle the base fields first and then this class's fields, in one
 * fixed order. deleteOriginalFile removes the local copy of the file only when that copy lies
 * under the app cache directory.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.UploadDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

/**
 * The table name and UploadDao are tied to this class here, so ORMLite builds that DAO for Upload
 * queries.
 */
@DatabaseTable(daoClass = UploadDao.class, tableName = "uploads")
public class Upload extends BaseCachedModel implements Parcelable, Cloneable {

    /**
     * Android finds this static CREATOR by reflection when it unparcels an Upload, including
     * inside the inherited deepClone, so readParcelable fails for this class without it.
     */
    public static final Creator<Upload> CREATOR = new Creator<Upload>() {
        @Override
        public Upload createFromParcel(Parcel parcel) {
            // Delegates to the Parcel constructor, which reads the base fields before the upload
            // fields.
            return new Upload(parcel);
        }

        @Override
        public Upload[] newArray(int size) {

            // Returns an array of nulls of the requested length for the framework to fill.
            return new Upload[size];
        }
    };

    public static final String AUTHOR_ID = "author_id";
    public static final String IS_LOCKED = "locked";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String UPDATE_AUTHOR_ID = "update_author_id";
    public static final String UPLOAD_FILE_NAME = "upload_file_name";
    public static final String UPLOAD_LOCAL_FILE_PATH = "upload_local_file_path";
    public static final String UPLOAD_FILE_TYPE = "upload_file_type";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PREPOPULATED_CONTENT_TAG = "prepopulated_content_tag";

    public static final String BODY = "body";
    public static final String UPLOAD_ROOT = "upload";
    public static final String ACCESS_LIST = "access_list";
    public static final String PARTNER = "partner";

    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @DatabaseField(columnName = AUTHOR_ID)
    @SerializedName(AUTHOR_ID)
    public String mAuthorId;

    /**
     * Server-side person id, kept apart from mPersonLocalId, which refers to the local row.
     */
    @DatabaseField(columnName = PERSON_ID)
    @SerializedName(PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnName = BODY)
    @SerializedName(BODY)
    public String mBody;

    /**
     * Both boolean fields travel through the parcel as single bytes, 1 for true and 0 for false.
     */
    @DatabaseField(columnName = IS_LOCKED)
    @SerializedName(IS_LOCKED)
    public boolean mIsLocked;

    @DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
    @SerializedName(IS_AUTHORED_BY_SYSTEM)
    public boolean mIsAuthoredBySystem;

    @DatabaseField(columnName = UPDATE_AUTHOR_ID)
    @SerializedName(UPDATE_AUTHOR_ID)
    public String mUpdateAuthorId;

    @DatabaseField(columnName = UPLOAD_FILE_NAME)
    @SerializedName(UPLOAD_FILE_NAME)
    public String mUploadFileName;

    /**
     * Path on this device; deleteOriginalFile checks it against the cache directory before
     * deleting anything.
     */
    @DatabaseField(columnName = UPLOAD_LOCAL_FILE_PATH)
    @SerializedName(UPLOAD_LOCAL_FILE_PATH)
    public String mUploadLocalFilePath;

    @DatabaseField(columnName = UPLOAD_FILE_TYPE)
    @SerializedName(UPLOAD_FILE_TYPE)
    public String mUploadFileType;

    @DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    public String mCreatedAt;

    @DatabaseField(columnName = UPDATED_AT)
    @SerializedName(UPDATED_AT)
    public String mUpdatedAt;

    @DatabaseField(columnName = PARTNER)
    @SerializedName(PARTNER)
    public String mPartner;

    @DatabaseField(columnName = PREPOPULATED_CONTENT_TAG)
    @SerializedName(PREPOPULATED_CONTENT_TAG)
    public String mPrepopulatedContentTag;

    /**
     * Builds an upload for a known server record: only the inherited server id is set, while the
     * local id stays 0 and every flag stays false.
     */
    public static Upload create(final String uploadCloudId) {

        return new Upload(uploadCloudId);
    }

    /**
     * Overload resolution matters here: create(42L), and even create(42), pick this form and set
     * the owning person's local id, not the upload's own id, while a String argument picks the
     * server-id form.
     */
    public static Upload create(final long parentLocalId) {

        return new Upload(parentLocalId);
    }

    /**
     * ORMLite needs a no-argument constructor to build the rows it reads; every field starts at
     * the base defaults.
     */
    public Upload() {

        super();
    }

    public Upload(String uploadCloudId) {

        super(uploadCloudId);
    }

    /**
     * Calls the no-argument base constructor, so the upload's own local id stays INVALID_LOCAL_ID
     * and only the person link is set. BaseCachedModel(long), by contrast, would set the upload's
     * own row id.
     */
    public Upload(long parentLocalId) {

        super();
        mPersonLocalId = parentLocalId;
    }

    /**
     * Must read in exactly the order writeToParcel writes: base fields through super(in), then the
     * person local id, three strings, the two flag bytes and the remaining strings. Any nonzero
     * byte reads back as true.
     */
    public Upload(final Parcel in) {

        super(in);

        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mPersonId = in.readString();
        mBody = in.readString();
        mIsLocked = (in.readByte() == 0 ? false : true);
        mIsAuthoredBySystem = (in.readByte() == 0 ? false : true);
        mUpdateAuthorId = in.readString();
        mUploadFileName = in.readString();
        mUploadLocalFilePath = in.readString();
        mUploadFileType = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
        mPartner = in.readString();
        mPrepopulatedContentTag = in.readString();

    }

    /**
     * Gets the author id.
     *
     * @return the author id
     */
    public String getAuthorId() {

        return mAuthorId;
    }

    /**
     * Gets the body.
     *
     * @return the body
     */
    public String getBody() {

        return mBody;
    }

    /**
     * Gets the created at.
     *
     * @return the created at
     */
    public String getCreatedAt() {

        return mCreatedAt;
    }

    public String getPartner() {

        return mPartner;
    }

    /**
     * Gets the person id.
     *
     * @return the person id
     */
    public String getPersonId() {

        return mPersonId;
    }

    /**
     * Returns 0 until a person link has been set, because the field is a primitive long.
     */
    public long getPersonLocalId() {

        return mPersonLocalId;
    }

    public String getPrepopulatedContentTag() {

        return mPrepopulatedContentTag;
    }

    /**
     * Gets the update author id.
     *
     * @return the update author id
     */
    public String getUpdateAuthorId() {

        return mUpdateAuthorId;
    }

    /**
     * Gets the updated at.
     *
     * @return the updated at
     */
    public String getUpdatedAt() {

        return mUpdatedAt;
    }

    /**
     * Gets the upload file name.
     *
     * @return the upload file name
     */
    public String getUploadFileName() {

        return mUploadFileName;
    }

    public String getUploadFileType() {

        return mUploadFileType;
    }

    /**
     * Gets the upload local file path.
     *
     * @return the upload local file path
     */
    public String getUploadLocalFilePath() {

        return mUploadLocalFilePath;
    }

    /**
     * Checks if is authored by system.
     *
     * @return true, if is authored by system
     */
    public boolean isAuthoredBySystem() {

        return mIsAuthoredBySystem;
    }

    /**
     * Checks if is locked.
     *
     * @return true, if is locked
     */
    public boolean isLocked() {

        return mIsLocked;
    }

    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {

        return 0;
    }

    /**
     * Suppose the cache dir is /c. A path of /c/a.jpg whose file exists is deleted, and the method
     * returns File.delete()'s result. A path of /d/a.jpg, an empty or null path, or a file that is
     * already gone touches nothing and returns true. So false only means that a delete under the
     * cache directory failed.
     */
    public boolean deleteOriginalFile(final Context context) {

        if (!TextUtils.isEmpty(mUploadLocalFilePath)) {

            final File cacheDir = context.getCacheDir();
            // The check is a plain string prefix test against the path of Context.getCacheDir(),
            // and mUploadLocalFilePath is left unchanged whatever happens.
            if (mUploadLocalFilePath.startsWith(cacheDir.getPath())) {

                final File file = new File(mUploadLocalFilePath);
                if (file.exists()) {
                    return file.delete();
                }
            }
        }

        return true;
    }

    public String serializeForPost() {

        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Sets the author id.
     *
     * @param authorId the new author id
     */
    public void setAuthorId(final String authorId) {

        mAuthorId = authorId;
    }

    /**
     * Sets the body.
     *
     * @param body the new body
     */
    public void setBody(final String body) {

        mBody = body;
    }

    /**
     * Sets the created at.
     *
     * @param createdAt the new created at
     */
    public void setCreatedAt(final String createdAt) {

        mCreatedAt = createdAt;
    }

    /**
     * Sets the checks if is authored by system.
     *
     * @param isAuthoredBySystem the new checks if is authored by system
     */
    public void setIsAuthoredBySystem(final boolean isAuthoredBySystem) {

        mIsAuthoredBySystem = isAuthoredBySystem;
    }

    /**
     * Sets the locked.
     *
     * @param isLocked the new locked
     */
    public void setIsLocked(final boolean isLocked) {

        mIsLocked = isLocked;
    }

    /**
     * BaseCachedModel.setParent calls this for a non-null parent. It copies the reference's local
     * id into mPersonLocalId, the column that links the upload to its person's row.
     */
    @Override
    public void setParentLocalId(final Reference reference) {

        mPersonLocalId = reference.mLocalId;
    }

    public void setPartner(final String partner) {

        mPartner = partner;
    }

    /**
     * Sets the person id.
     *
     * @param personId the new person id
     */
    public void setPersonId(final String personId) {

        mPersonId = personId;
    }

    public void setPersonLocalId(final long personLocalId) {

        mPersonLocalId = personLocalId;
    }

    public void setPrepopulatedContentTag(final String prepopulatedContentTag) {

        mPrepopulatedContentTag = prepopulatedContentTag;
    }

    /**
     * Sets the update author id.
     *
     * @param updateAuthorId the new update author id
     */
    public void setUpdateAuthorId(final String updateAuthorId) {

        mUpdateAuthorId = updateAuthorId;
    }

    /**
     * Sets the updated at.
     *
     * @param updatedAt the new updated at
     */
    public void setUpdatedAt(final String updatedAt) {

        mUpdatedAt = updatedAt;
    }

    /**
     * Sets the upload file name.
     *
     * @param uploadFileName the new upload file name
     */
    public void setUploadFileName(final String uploadFileName) {

        mUploadFileName = uploadFileName;
    }

    public void setUploadFileType(final String uploadFileType) {

        mUploadFileType = uploadFileType;
    }

    /**
     * Sets the upload local file path.
     *
     * @param uploadLocalFilePath the new upload local file path
     */
    public void setUploadLocalFilePath(final String uploadLocalFilePath) {

        mUploadLocalFilePath = uploadLocalFilePath;
    }

    /**
     * Lists the fields from mPersonLocalId through mUpdatedAt without the inherited base fields,
     * and ends the text with a newline.
     */
    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("Upload [mPersonLocalId=");
        builder.append(mPersonLocalId);
        builder.append(", mAuthorId=");
        builder.append(mAuthorId);
        builder.append(", mPersonId=");
        builder.append(mPersonId);
        builder.append(", mBody=");
        builder.append(mBody);
        builder.append(", mIsLocked=");
        builder.append(mIsLocked);
        builder.append(", mIsAuthoredBySystem=");
        builder.append(mIsAuthoredBySystem);
        builder.append(", mUpdateAuthorId=");
        builder.append(mUpdateAuthorId);
        builder.append(", mUploadFileName=");
        builder.append(mUploadFileName);
        builder.append(", mUploadLocalFilePath=");
        builder.append(mUploadLocalFilePath);
        builder.append(", mUploadFileType=");
        builder.append(mUploadFileType);
        builder.append(", mCreatedAt=");
        builder.append(mCreatedAt);
        builder.append(", mUpdatedAt=");
        builder.append(mUpdatedAt);
        builder.append("]\n");

        return builder.toString();
    }

    /**
     * Base fields go first through super.writeToParcel, and the order below must stay in step with
     * Upload(Parcel); a new field has to be added at the same position in both.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        super.writeToParcel(parcel, flags);

        parcel.writeLong(mPersonLocalId);
        parcel.writeString(mAuthorId);
        parcel.writeString(mPersonId);
        parcel.writeString(mBody);
        parcel.writeByte((byte) (mIsLocked ? 1 : 0));
        parcel.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        parcel.writeString(mUpdateAuthorId);
        parcel.writeString(mUploadFileName);
        parcel.writeString(mUploadLocalFilePath);
        parcel.writeString(mUploadFileType);
        parcel.writeString(mCreatedAt);
        parcel.writeString(mUpdatedAt);
        parcel.writeString(mPartner);
        parcel.writeString(mPrepopulatedContentTag);
    }
}
