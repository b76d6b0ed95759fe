/*
 * Models one comment on a journal entry and carries it in three forms: an ORMLite row in comments
 * linked to a local journals row, Gson JSON for the cache and for posting, and an Android Parcel.
 * A new comment comes from create(journalLocalId) or a constructor, and its text and flags are set
 * through the setters. setParentLocalId fills in its parent link when a local journal reference
 * arrives. The Parcel constructor must read fields in the order writeToParcel writes them, after
 * the base part that super handles.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CommentDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Model representing a comment on a journal entry.
 *
 */
@DatabaseTable(tableName = Comment.TABLE, daoClass = CommentDao.class)
public class Comment extends BaseCachedModel implements Parcelable {

    public static final String TABLE = "comments";

    public final static String JOURNAL_LOCAL_ID = "journal_entry_local_id";
    public final static String JOURNAL_ID = "journal_entry_id";
    public final static String AUTHOR_ID = "author_id";
    public final static String BODY = "body";
    public final static String CREATED_AT = "created_at";
    public final static String DELETABLE = "deletable";

    /**
     * Flag as received. It is stored, parcelled and exposed through isDeletable without change.
     */
    @SerializedName(DELETABLE)
    @DatabaseField(columnName = DELETABLE)
    public boolean mDeletable;

    @SerializedName(AUTHOR_ID)
    @DatabaseField(columnName = AUTHOR_ID)
    public String mAuthorId;

    @SerializedName(JOURNAL_ID)
    @DatabaseField(columnName = JOURNAL_ID)
    public String mJournalId;

    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;

    /**
     * Kept as the raw string from JSON. Nothing here parses or validates it.
     */
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    /**
     * Local parent link, declared as a reference to journals(_id) with cascade on delete and
     * update. Unlike mJournalId, which holds the server-side journal id, it has no SerializedName.
     */
    @DatabaseField(columnName = JOURNAL_LOCAL_ID, columnDefinition = "long references journals(_id) on delete cascade on update cascade")
    public long mJournalLocalId;

    public static Comment create(long journalLocalId) {
        return new Comment(journalLocalId);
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

    public boolean isDeletable() {
        return mDeletable;
    }

    /**
     * Returns mJournalId, the string stored under journal_entry_id, not the local row id.
     */
    public String getJournalEntryId() {
        return mJournalId;
    }

    public long getJournalLocalId() {
        return mJournalLocalId;
    }

    public void setAuthorId(String authorId) {
        this.mAuthorId = authorId;
    }

    public void setBody(String body) {
        this.mBody = body;
    }

    public void setCreatedAt(String createdAt) {
        this.mCreatedAt = createdAt;
    }

    public void setDeletable(boolean deletable) {
        this.mDeletable = deletable;
    }

    /**
     * Copies just the reference's mLocalId into mJournalLocalId and leaves the server journal id
     * as it is.
     */
    @Override
    public void setParentLocalId(Reference reference) {
        mJournalLocalId = reference.mLocalId;
    }

    public String serialize() {
        return GsonFactory.getCacheFactory().toJson(this, Comment.class);
    }

    public String serializeForPost() {
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /**
     * Reads with the same cache Gson instance that serialize writes with, so the two round-trip.
     * The cast is a checked cast to Comment, and a null string gives null.
     */
    public static Comment deserialize(String serializedComment) {
        return Primitives.wrap(Comment.class).cast(GsonFactory.getCacheFactory().fromJson(serializedComment, Comment.class));
    }

    public Comment(String serializedComment) {
        super(serializedComment);
    }

    public Comment() {
        super();
    }

    public Comment(long journalLocalId) {
        super();
        mJournalLocalId = journalLocalId;
    }

    /**
     * Order must mirror writeToParcel: base fields, local journal id, journal id, author, body,
     * creation time, then the deletable byte.
     */
    public Comment(Parcel parcel) {
        super(parcel);
        mJournalLocalId = parcel.readLong();
        mJournalId = parcel.readString();
        mAuthorId = parcel.readString();
        mBody = parcel.readString();
        mCreatedAt = parcel.readString();
        mDeletable = (parcel.readByte() != 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeLong(mJournalLocalId);
        dest.writeString(mJournalId);
        dest.writeString(mAuthorId);
        dest.writeString(mBody);
        dest.writeString(mCreatedAt);
        // The deletable flag travels as one byte, 1 or 0, and is read back with != 0.
        dest.writeByte((byte) (mDeletable ? 1 : 0));
    }

    public static final Parcelable.Creator<Comment> CREATOR
            = new Parcelable.Creator<Comment>() {
        public Comment createFromParcel(Parcel in) {
            return new Comment(in);
        }

        public Comment[] newArray(int size) {
            return new Comment[size];
        }
    };

    /**
     * Starts from the base class text and appends this class's fields, ending with a newline.
     * mJournalLocalId is not included.
     */
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append("Comment [mAuthorId=")
                .append(mAuthorId)
                .append(", mJournalId=")
                .append(mJournalId)
                .append(", mBody=")
                .append(mBody)
                .append(", mCreatedAt=")
                .append(mCreatedAt)
                .append(", mDeletable=")
                .append(mDeletable)
                .append("]\n");
        return sb.toString();
    }
}
