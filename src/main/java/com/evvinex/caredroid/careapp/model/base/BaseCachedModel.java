/*
 * Base for models cached in the local database and synced with a server. It holds the generated
 * local row id, the server id, a version string, sync-state flags, dirty-field and REST-status
 * objects, and a parent reference that is not stored in the table. The field-setting constructors
 * funnel into the seven-argument one, while the Parcel constructor and writeToParcel share one
 * field order that subclasses extend by calling super first. deepClone copies a model through a
 * Parcel, and diff compares two models through BaseDao.getDirtyFieldsExt.
 */
package com.evvinex.caredroid.careapp.model.base;

import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import com.evvinex.caredroid.careapp.content.BaseDao;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

public abstract class BaseCachedModel extends BaseModel implements Parcelable, BaseColumns, Cloneable {

    /**
     * Marks a model that has no local row yet; the default and String constructors start with it,
     * and ORMLite fills the generatedId column on insert.
     */
    public static final long INVALID_LOCAL_ID = 0L;
    public static final String INVALID_SERVER_ID = null;
    public static final String NO_VERSION = null;

    /**
     * "_id" is the local primary key column and matches BaseColumns._ID, while "id" holds the
     * server's key.
     */
    public static final String ID = "_id";

    public static final String SERVER_ID = "id";

    public static final String VERSION = "version";
    public static final String NEW = "is_new";

    public static final String DIRTY = "is_dirty";
    public static final String EDITING = "is_editing";
    public static final String DELETED = "is_deleted";
    public static final String DRAFT = "is_draft";
    public static final String DIRTY_FIELDS = "dirty_fields";

    public static final String REST_PROCESSING = "rest_processing";
    public static final String REST_STATUS = "rest_status";

    public static final String SINGLETON_ID = "singleton";
    /**
     * Column names that every cached model shares; _ID comes from BaseColumns and equals ID.
     */
    public static final String[] BASE_COLUMNS = {_ID, SERVER_ID, VERSION, NEW, DIRTY, EDITING, DELETED, DRAFT, DIRTY_FIELDS,
            REST_STATUS, REST_PROCESSING};
    public static final String TAG = BaseCachedModel.class.getSimpleName();

    /**
     * Named flag values that keep the positional constructor calls below readable.
     */
    public static final boolean IS_NEW = true;
    public static final boolean IS_NOT_NEW = false;
    public static final boolean IS_DIRTY = true;
    public static final boolean IS_NOT_DIRTY = false;
    public static final boolean IS_EDITING = true;
    public static final boolean IS_NOT_EDITING = false;
    public static final boolean IS_DRAFT = true;
    public static final boolean IS_NOT_DRAFT = false;

    /**
     * Generated by the database on insert and written back into this field by ORMLite after
     * create; the constructors start it at 0.
     */
    @DatabaseField(columnName = ID, generatedId = true)
    public Long mLocalId;

    /**
     * Server id, stored in column "id" and read and written under the JSON key "id", kept apart
     * from the local "_id".
     */
    @DatabaseField(columnName = SERVER_ID)
    @SerializedName(SERVER_ID)
    public String mId;

    /**
     * Optional; setContentVersion replaces it with a value computed from content.
     */
    @DatabaseField(columnName = VERSION, canBeNull = true)
    public String mVersion;

    /**
     * These flag columns are declared non-null with a default of 0, that is false.
     */
    @DatabaseField(columnName = NEW, defaultValue = "0", canBeNull = false)
    public boolean mIsNew;

    @DatabaseField(columnName = DIRTY, defaultValue = "0", canBeNull = false)
    public boolean mIsDirty;

    @DatabaseField(columnName = EDITING, defaultValue = "0", canBeNull = false)
    public boolean mIsEditing;

    @DatabaseField(columnName = DELETED, defaultValue = "0", canBeNull = false)
    public boolean mIsDeleted;

    @DatabaseField(columnName = DRAFT, defaultValue = "0", canBeNull = false)
    public boolean mIsDraft;

    /**
     * Nullable; diff hands objectA's value to BaseDao.getDirtyFieldsExt.
     */
    @DatabaseField(columnName = DIRTY_FIELDS, canBeNull = true)
    public DirtyFields mDirtyFields;

    @DatabaseField(columnName = REST_STATUS, canBeNull = true)
    public RestStatus mRestStatus;

    @DatabaseField(columnName = REST_PROCESSING, defaultValue = "0", canBeNull = false)
    public boolean mIsProcessing;

    public Reference mParent;

    /**
     * Starts with local id 0, no server id, no version and every flag false.
     */
    public BaseCachedModel() {

        this(INVALID_LOCAL_ID, INVALID_SERVER_ID, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING,
                NO_VERSION);
    }

    /**
     * The single place where identity and the main flags are set; mIsDeleted and mIsProcessing are
     * left false.
     */
    public BaseCachedModel(final Long localId, final String id, final boolean isNew, final boolean isDirty,
                              final boolean isDraft, final boolean isEditing, final String version) {

        mId = id;
        mLocalId = localId;
        mIsNew = isNew;
        mIsDirty = isDirty;
        mIsDraft = isDraft;
        mIsEditing = isEditing;
        mVersion = version;
    }

    /**
     * Reads in exactly the order writeToParcel writes: a long, two strings, five flag bytes, two
     * parcelables, one flag byte and the parent reference. Each nested parcelable uses its own
     * class's loader.
     */
    public BaseCachedModel(final Parcel parcel) {

        mLocalId = parcel.readLong();
        mId = parcel.readString();
        mVersion = parcel.readString();
        mIsNew = (parcel.readByte() == 0 ? false : true);
        mIsDirty = (parcel.readByte() == 0 ? false : true);
        mIsEditing = (parcel.readByte() == 0 ? false : true);
        mIsDeleted = (parcel.readByte() == 0 ? false : true);
        mIsDraft = (parcel.readByte() == 0 ? false : true);
        mDirtyFields = parcel.readParcelable(DirtyFields.class.getClassLoader());
        mRestStatus = parcel.readParcelable(RestStatus.class.getClassLoader());
        mIsProcessing = (parcel.readByte() == 0 ? false : true);
        mParent = parcel.readParcelable(Reference.class.getClassLoader());
    }

    /**
     * Sets this model's own local row id, with no server id, no version and every flag false.
     */
    public BaseCachedModel(final long localId) {

        this(localId, INVALID_SERVER_ID, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING,
                NO_VERSION);
    }

    public BaseCachedModel(final String id) {

        this(INVALID_LOCAL_ID, id, IS_NOT_NEW, IS_NOT_DIRTY, IS_NOT_DRAFT, IS_NOT_EDITING,
                NO_VERSION);
    }

    /**
     * More flexible equals() check that deeply compares two models in order to determine if they are equals or not:
     * if at least one of their fields is different, this method returns true.
     *
     * @param objectA the model to compare
     * @param objectB the model to compare
     * @param <T>     Any class that derived BaseCachedModel
     *
     * @return true, if objectB is different from objectA
     */
    public static <T extends BaseCachedModel> boolean diff(T objectA, T objectB) {

        // With nulls, both null gives false, meaning no difference, and exactly one null gives
        // true through the XOR; diff(null, x) is true.
        if ((objectA == null) || (objectB == null)) {
            return (objectA == null ^ objectB == null);
        } else {
            try {
                // Counts the differing fields that getDirtyFieldsExt reports for the two models,
                // using objectA's dirty-field set, so any count above 0 means they differ. Checked
                // exceptions are rethrown unchecked, so callers need no try block.
                return BaseDao.getDirtyFieldsExt(objectA, objectB, objectA.getDirtyFields()).count() > 0;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Object.clone copies fields shallowly, so the copy shares mDirtyFields, mRestStatus and
     * mParent with this model; deepClone gives copies whose nested objects are rebuilt.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {

        return super.clone();
    }

    /**
     * Builds debugging JSON of the base state; mLocalId and mParent are left out, and null objects
     * show up as JSON null.
     */
    public String debugSerializeAll() {

        final JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("mId", mId);
        jsonObject.addProperty("mVersion", mVersion);
        jsonObject.addProperty("mIsNew", mIsNew);
        jsonObject.addProperty("mIsDirty", mIsDirty);
        jsonObject.addProperty("mIsEditing", mIsEditing);
        jsonObject.addProperty("mIsDeleted", mIsDeleted);
        jsonObject.addProperty("mIsDraft", mIsDraft);
        jsonObject.addProperty("mDirtyFields", (mDirtyFields == null ? null : mDirtyFields.toString
                ()));
        jsonObject.addProperty("mRestStatus", (mRestStatus == null ? null : mRestStatus.toString
                ()));
        jsonObject.addProperty("mIsProcessing", mIsProcessing);

        return jsonObject.toString();
    }

    /**
     * Deep clone through a parcel.
     *
     * @param <T> the generic type
     *
     * @return the copy
     */
    public <T extends BaseCachedModel> T deepClone() {

        // writeParcelable records the runtime class name before the contents, so readParcelable
        // can later find that class's CREATOR, for example Upload.CREATOR for an Upload.
        final Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(this, 0);

        // Rewinds to the start; without this, reading would begin after the data just written.
        parcel.setDataPosition(0);

        // The caller chooses T and the cast is unchecked because of erasure, so a T that doesn't
        // match the runtime class throws ClassCastException where the caller assigns the result.
        @SuppressWarnings("unchecked")
        final T copy = (T) parcel.readParcelable(getClass().getClassLoader());

        // Returns the parcel to the pool, and must come only after reading; the parcel must not be
        // used afterwards.
        parcel.recycle();

        return copy;
    }

    public DirtyFields getDirtyFields() {

        return mDirtyFields;
    }

    public String getId() {

        return mId;
    }

    public long getLocalId() {

        return mLocalId;
    }

    public RestStatus getRestStatus() {

        return mRestStatus;
    }

    /**
     * Gets the version.
     *
     * @return the version
     */
    public String getVersion() {

        return mVersion;
    }

    public boolean isDeleted() {

        return mIsDeleted;
    }

    /**
     * Checks if is dirty.
     *
     * @return true, if is dirty
     */
    public boolean isDirty() {

        return mIsDirty;
    }

    /**
     * Checks if is draft.
     *
     * @return true, if is draft
     */
    public boolean isDraft() {

        return mIsDraft;
    }

    /**
     * Checks if is editing.
     *
     * @return true, if is editing
     */
    public boolean isEditing() {

        return mIsEditing;
    }

    /**
     * Checks if is new.
     *
     * @return true, if is new
     */
    public boolean isNew() {

        return mIsNew;
    }

    public boolean isProcessing() {

        return mIsProcessing;
    }

    /**
     * Replaces the version with what StringExt.generateMD5 returns for content, so the version
     * comes from the content rather than being given directly.
     */
    public void setContentVersion(final String content) {

        mVersion = StringExt.generateMD5(content);
    }

    public void setDirtyFields(final DirtyFields dirtyFields) {

        mDirtyFields = dirtyFields;
    }

    public void setId(final String id) {

        mId = id;
    }

    public void setIsDeleted(final boolean isDeleted) {

        mIsDeleted = isDeleted;
    }

    /**
     * Sets the dirty.
     *
     * @param isDirty the new dirty
     */
    public void setIsDirty(final boolean isDirty) {

        mIsDirty = isDirty;
    }

    /**
     * Sets the draft.
     *
     * @param isDraft the new draft
     */
    public void setIsDraft(final boolean isDraft) {

        mIsDraft = isDraft;
    }

    /**
     * Sets the editing.
     *
     * @param isEditing the new editing
     */
    public void setIsEditing(final boolean isEditing) {

        mIsEditing = isEditing;
    }

    /**
     * Sets the new flag.
     *
     * @param isLocal the new value of the new flag
     */
    public void setIsNew(final boolean isLocal) {

        mIsNew = isLocal;
    }

    /**
     * Sets the local id.
     *
     * @param localId the new local id
     */
    public void setLocalId(final long localId) {

        mLocalId = localId;
    }

    /**
     * For a non-null parent, this also calls setParentLocalId so the subclass copies the reference
     * into its own column; for an Upload, a parent with local id 7 sets mPersonLocalId to 7. A
     * null parent clears mParent but leaves the subclass's id as it was.
     */
    public void setParent(final Reference parent) {

        mParent = parent;
        if (mParent != null) {
            setParentLocalId(mParent);
        }
    }

    public void setRestStatus(final RestStatus restStatus) {

        mRestStatus = restStatus;
    }

    public void setVersion(final String version) {

        mVersion = version;
    }

    /**
     * Leaves out mParent and ends with a newline.
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {

        final StringBuilder builder = new StringBuilder();
        builder.append("BaseCachedModel{");
        builder.append("mLocalId=").append(mLocalId);
        builder.append(", mId='").append(mId).append('\'');
        builder.append(", mVersion='").append(mVersion).append('\'');
        builder.append(", mIsNew=").append(mIsNew);
        builder.append(", mIsDirty=").append(mIsDirty);
        builder.append(", mIsEditing=").append(mIsEditing);
        builder.append(", mIsDeleted=").append(mIsDeleted);
        builder.append(", mIsDraft=").append(mIsDraft);
        builder.append(", mDirtyFields=").append(mDirtyFields);
        builder.append(", mRestStatus=").append(mRestStatus);
        builder.append(", mIsProcessing=").append(mIsProcessing);
        builder.append("}\n");

        return builder.toString();
    }

    /**
     * Zero tells the framework that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The field order must match the Parcel constructor, and subclasses write their own fields
     * after calling this; flags is passed on to the nested parcelables.
     */
    @Override
    public void writeToParcel(final Parcel parcel, final int flags) {

        parcel.writeLong(mLocalId);
        parcel.writeString(mId);
        parcel.writeString(mVersion);
        parcel.writeByte((byte) (mIsNew ? 1 : 0));
        parcel.writeByte((byte) (mIsDirty ? 1 : 0));
        parcel.writeByte((byte) (mIsEditing ? 1 : 0));
        parcel.writeByte((byte) (mIsDeleted ? 1 : 0));
        parcel.writeByte((byte) (mIsDraft ? 1 : 0));
        parcel.writeParcelable(mDirtyFields, flags);
        parcel.writeParcelable(mRestStatus, flags);
        parcel.writeByte((byte) (mIsProcessing ? 1 : 0));
        parcel.writeParcelable(mParent, flags);
    }

    /**
     * Subclasses map the parent reference onto their own foreign-key field; setParent calls this
     * only with a non-null reference.
     */
    public abstract void setParentLocalId(Reference parentLocalId);
}
