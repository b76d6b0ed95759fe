/*
 * Persisted, JSON-mapped and parcelable note tied to a person both by a server id and by a local
 * id. The title is never kept on its own: getTitle and setBody rebuild it from the first line of
 * the body, so whatever title came from JSON, the database or a parcel is replaced on the next
 * such call. serializeForPost turns the note into JSON with the models serializer, and
 * lastUpdatedAtPhrase turns the timestamps into a localized display string.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.R;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NoteDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.utils.Formatter;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/*
 * Note attached to a person.
 */
@DatabaseTable(daoClass = NoteDao.class, tableName = "notes")
public class Note extends BaseCachedModel implements Parcelable {

    public static final String NOTE_ROOT = "note";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String AUTHOR_ID = "author_id";
    public static final String PERSON_ID = "person_id";
    public static final String BODY = "body";
    public static final String TITLE = "title";
    public static final String IS_LOCKED = "locked";
    public static final String IS_AUTHORED_BY_SYSTEM = "is_authored_by_system";
    public static final String UPDATE_AUTHOR_ID = "update_author_id";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String ACCESS_LIST = "access_list";
    /**
     * Upper bound, in characters, on the derived title; a longer first line is cut to this many
     * characters.
     */
    public static final int TITLE_MAX_LENGTH = 255;

    /**
     * Local id of the owning person; it has a database column but no JSON key, and is filled by
     * the long constructor, setPersonLocalId or setParentLocalId.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    @SerializedName(ACCESS_LIST)
    @DatabaseField(columnName = ACCESS_LIST)
    public AccessList mAccessList;

    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;

    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    @SerializedName(TITLE)
    @DatabaseField(columnName = TITLE)
    public String mTitle;

    @SerializedName(IS_LOCKED)
    @DatabaseField(columnName = IS_LOCKED)
    public boolean mIsLocked;

    @SerializedName(IS_AUTHORED_BY_SYSTEM)
    @DatabaseField(columnName = IS_AUTHORED_BY_SYSTEM)
    public boolean mIsAuthoredBySystem;

    @SerializedName(UPDATE_AUTHOR_ID)
    @DatabaseField(columnName = UPDATE_AUTHOR_ID)
    public String mUpdateAuthorId;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;

    /**
     * Required by the Android Parcelable contract so notes can be rebuilt from a Parcel through
     * the Parcel constructor.
     */
    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            return new Note(in);
        }

        @Override
        public Note[] newArray(int size) {
            return new Note[size];
        }
    };

    // Constructors

    public static Note create(long personLocalId) {
        return new Note(personLocalId);
    }

    /**
     * Default constructor for GSON and ORMLite
     *
     */
    public Note() {
        super();
    }

    public static Note create(String id) {
        return new Note(id);
    }

    public Note(String id) {
        super(id);
    }

    public Note(Parcel in) {
        super(in);

        mPersonLocalId = in.readLong();
        mAuthorId = in.readString();
        mAccessList = in.readParcelable(AccessList.class.getClassLoader());
        mPersonId = in.readString();
        mBody = in.readString();
        mTitle = in.readString();
        mIsLocked = in.readByte() != 0;
        mIsAuthoredBySystem = in.readByte() != 0;
        mUpdateAuthorId = in.readString();
        mCreatedAt = in.readString();
        mUpdatedAt = in.readString();
    }

    /**
     * Passes a fixed 0 to the base long constructor; only the owning person's local id comes from
     * the caller.
     */
    public Note(long personLocalId) {
        super((long) 0);
        mPersonLocalId = personLocalId;
    }

    // Methods

    /**
     * Extract note title from note full content
     */
    private void extractTitleFromBody() {
        // Clears the title first, so a null or empty body, or a body whose split yields no parts,
        // leaves the title null.
        mTitle = null;
        final String content = getBody();
        if (!TextUtils.isEmpty(content)) {
            // split drops trailing empty strings, so a body of just "\n" yields an empty array and
            // the length check keeps stringArray[0] from throwing; a body "\nText" yields an empty
            // first line and so an empty title.
            String[] stringArray = content.split("\n");
            if (stringArray != null && stringArray.length > 0) {
                final String line = stringArray[0];
                // Example: a 300-character first line gives length 255 and the title keeps
                // characters 0 to 254; "Call pharmacy\nRefill due" gives the title "Call
                // pharmacy".
                final int length = Math.min(line.length(), TITLE_MAX_LENGTH);
                mTitle = line.substring(0, length);
            }
        }
    }

    private String formattedLastUpdatedAt() {
        // Uses the update time when it is set and falls back to the creation time when it is null
        // or empty.
        final String dateString = TextUtils.isEmpty(mUpdatedAt) ? mCreatedAt : mUpdatedAt;
        return Formatter.CZFormatter.getInstance().formatMedDate(dateString);
    }

    public String getAuthorId() {
        return mAuthorId;
    }

    public String getBody() {
        return mBody;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    public String getTitle() {
        // Recomputes the title from the current body on every call, overwriting the stored field.
        extractTitleFromBody();
        return mTitle;
    }

    public String getUpdateAuthorId() {
        return mUpdateAuthorId;
    }

    public String getUpdatedAt() {
        return mUpdatedAt;
    }

    public boolean isAuthoredBySystem() {
        return mIsAuthoredBySystem;
    }

    public boolean isLocked() {
        return mIsLocked;
    }

    @SuppressWarnings("deprecation")
    public String lastUpdatedAtPhrase(Context context) {
        // Fills the updated-at string resource with the medium-format date of the last update or,
        // failing that, of the creation.
        return context.getString(R.string.module_note_list_updated_at, formattedLastUpdatedAt());
    }

    /**
     * Serialize this object for posting to API
     *
     * @return Serialized version of this object
     */
    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    public void setAuthorId(String authorId) {
        mAuthorId = authorId;
    }

    public void setBody(String body) {
        mBody = body;
        // Rebuilds the title at once, so mTitle matches the new body even before getTitle is
        // called, for example when the note is then parcelled or serialized.
        extractTitleFromBody();
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setIsAuthoredBySystem(boolean isAuthoredBySystem) {
        mIsAuthoredBySystem = isAuthoredBySystem;
    }

    public void setIsLocked(boolean isLocked) {
        mIsLocked = isLocked;
    }

    @Override
    public void setParentLocalId(Reference parentPersistFactory) {
        // Copies the parent reference's local id into the person local id, linking the note to the
        // parent it belongs to.
        mPersonLocalId = parentPersistFactory.mLocalId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

    public void setUpdateAuthorId(String updateAuthorId) {
        mUpdateAuthorId = updateAuthorId;
    }

    public void setUpdatedAt(String updatedAt) {
        mUpdatedAt = updatedAt;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("Note [mPersonLocalId=").append(mPersonLocalId);
        sb.append(", mAuthorId=").append(mAuthorId);
        sb.append(", mPersonId=").append(mPersonId);
        sb.append(", mBody=").append(mBody);
        sb.append(", mTitle=").append(mTitle);
        sb.append(", mIsLocked=").append(mIsLocked);
        sb.append(", mIsAuthoredBySystem=").append(mIsAuthoredBySystem);
        sb.append(", mUpdateAuthorId=").append(mUpdateAuthorId);
        sb.append(", mCreatedAt=").append(mCreatedAt);
        sb.append(", mUpdatedAt=").append(mUpdatedAt);
        sb.append("]\n");
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; the order below must match the Parcel constructor field by field,
        // and each boolean is written as one byte, 1 or 0.
        super.writeToParcel(dest, flags);

        dest.writeLong(mPersonLocalId);
        dest.writeString(mAuthorId);
        dest.writeParcelable(mAccessList, flags);
        dest.writeString(mPersonId);
        dest.writeString(mBody);
        dest.writeString(mTitle);
        dest.writeByte((byte) (mIsLocked ? 1 : 0));
        dest.writeByte((byte) (mIsAuthoredBySystem ? 1 : 0));
        dest.writeString(mUpdateAuthorId);
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
    }
}
