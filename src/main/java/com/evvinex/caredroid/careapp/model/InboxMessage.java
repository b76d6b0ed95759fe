/*
 * Model for an inbox message. ORMLite stores it as a row of the inbox_messages table, Gson maps it
 * to and from server JSON, and Android passes it between components as a Parcelable. Most fields
 * use one constant as both their JSON key and their database column, so renaming a constant
 * changes the wire format and the table schema together. A message is linked to a person through a
 * cascading foreign key and to its conversation through setParentLocalId. Two messages count as
 * equal when the text of their ids from getId matches.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxMessageDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * ORMLite maps this class to the inbox_messages table and uses InboxMessageDao for its queries.
 */
@DatabaseTable(tableName = "inbox_messages", daoClass = InboxMessageDao.class)
public class InboxMessage extends BaseCachedModel implements Parcelable, Cloneable {

    /** JSON */
    public static final String BR_HTML_TAG = "<br />";

    public static final String MESSAGE_ROOT = "message";

    /**
     * Each name from here down to READ is used twice, in the matching field's SerializedName and
     * in its DatabaseField column. Changing one string therefore changes both the JSON format and
     * the table column.
     */
    public static final String CONVERSATION_ID = "conversation_id";
    public static final String CONVERSATION_LOCAL_ID = "conversation_local_id";
    public static final String KIND = "kind";
    public static final String FROM_ID = "from_id";
    public static final String FROM_NAME = "from_name";
    public static final String FROM_AVATAR_URL = "from_avatar_url";
    public static final String BODY = "body";
    public static final String CREATED_AT = "created_at";
    public static final String UPDATED_AT = "updated_at";
    public static final String PERSON_ID = "person_id";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String ICON_URL = "icon_url";
    public static final String URL = "url";
    public static final String SORTING_TIMESTAMP = "sorting_timestamp";

    public static final String READ = "read";

    /**
     * Values
     */
    public static final String MESSAGE_KIND_SUPPORT = "support";
    /**
     * The support and notice kinds are the two values for mKind that are named in this class.
     */
    public static final String MESSAGE_KIND_NOTICE = "notice";

    /**
     * DB
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID, columnDefinition = "long references persons(_id) on delete cascade on update cascade")
    public long mPersonLocalId;

    /**
     * Local row id of the parent conversation. It is filled by setParentLocalId and stays 0 until
     * then.
     */
    @SerializedName(CONVERSATION_LOCAL_ID)
    @DatabaseField(columnName = CONVERSATION_LOCAL_ID)
    public long mConversationLocalId;

    /**
     * When the body is set through setBody it holds escaped HTML with line breaks turned into br
     * tags. When it arrives through Gson, ORMLite or a Parcel, it is stored exactly as received.
     */
    @SerializedName(BODY)
    @DatabaseField(columnName = BODY)
    public String mBody;
    @SerializedName(PERSON_ID)
    @DatabaseField(columnName = PERSON_ID)
    public String mPersonId;
    @SerializedName(CONVERSATION_ID)
    @DatabaseField(columnName = CONVERSATION_ID)
    public String mConversationId;
    @SerializedName(KIND)
    @DatabaseField(columnName = KIND)
    public String mKind;
    @SerializedName(FROM_ID)
    @DatabaseField(columnName = FROM_ID)
    public String mFromId;
    @SerializedName(FROM_NAME)
    @DatabaseField(columnName = FROM_NAME)
    public String mFromName;
    @SerializedName(FROM_AVATAR_URL)
    @DatabaseField(columnName = FROM_AVATAR_URL)
    public String mFromAvatarUrl;
    @SerializedName(ICON_URL)
    @DatabaseField(columnName = ICON_URL)
    public String mIconUrl;
    /**
     * Read flag. In a Parcel it travels as one byte.
     */
    @SerializedName(READ)
    @DatabaseField(columnName = READ)
    public boolean mRead;
    @SerializedName(URL)
    @DatabaseField(columnName = URL)
    public String mUrl;
    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;
    @SerializedName(UPDATED_AT)
    @DatabaseField(columnName = UPDATED_AT)
    public String mUpdatedAt;
    /**
     * Kept as the string it arrives as; nothing in this class parses it.
     */
    @SerializedName(SORTING_TIMESTAMP)
    @DatabaseField(columnName = SORTING_TIMESTAMP)
    public String mSortingTimestamp;

    /**********************************************
     * Public
     **********************************************/

    public InboxMessage() {
        // ORMLite needs a no-argument constructor to build objects from rows read out of the
        // table.
        super();
    }

    public InboxMessage(@NonNull String remoteId) {
        super(remoteId);
    }

    /**
     * Passes the long 0L to the base constructor, not a String remote id. The message is then tied
     * to its person by local row id only.
     */
    public InboxMessage(long personLocalId) {
        super(0L);
        mPersonLocalId = personLocalId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them, after the base class has
     * read its own part. Any field added must go in at the same place on both sides, or every
     * later value is read from the wrong position.
     */
    public InboxMessage(@NonNull Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mConversationId = parcel.readString();
        mConversationLocalId = parcel.readLong();
        mKind = parcel.readString();
        mBody = parcel.readString();
        mFromId = parcel.readString();
        mFromName = parcel.readString();
        mFromAvatarUrl = parcel.readString();
        mIconUrl = parcel.readString();
        mRead = parcel.readByte() != 0;
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
        mSortingTimestamp = parcel.readString();
        mUrl = parcel.readString();
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        super.writeToParcel(dest, flags);

        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        dest.writeString(mConversationId);
        dest.writeLong(mConversationLocalId);
        dest.writeString(mKind);
        dest.writeString(mBody);
        dest.writeString(mFromId);
        dest.writeString(mFromName);
        dest.writeString(mFromAvatarUrl);
        dest.writeString(mIconUrl);
        // A boolean travels as one byte, 1 for true and 0 for false, and the constructor turns any
        // non-zero byte back into true.
        dest.writeByte((byte) (mRead ? 1 : 0));
        dest.writeString(mCreatedAt);
        dest.writeString(mUpdatedAt);
        dest.writeString(mSortingTimestamp);
        dest.writeString(mUrl);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written, so no special contents are flagged.
        return 0;
    }

    /**
     * Android uses this creator to rebuild single messages, and arrays of them, from a Parcel.
     */
    public static final Parcelable.Creator<InboxMessage> CREATOR = new Parcelable.Creator<InboxMessage>() {
        public InboxMessage createFromParcel(Parcel in) {
            return new InboxMessage(in);
        }

        public InboxMessage[] newArray(int size) {
            return new InboxMessage[size];
        }
    };

    @NonNull
    public static InboxMessage create(@NonNull String remoteId) {
        return new InboxMessage(remoteId);
    }

    @NonNull
    public static InboxMessage create(@NonNull long personLocalId) {
        return new InboxMessage(personLocalId);
    }

    @NonNull
    public static InboxMessage deserialize(@NonNull String jsonString) {
        // Parses with the cache Gson instance, so the keys follow the SerializedName names above.
        // Primitives.wrap returns a non-primitive class unchanged, so the next line is a checked
        // cast to InboxMessage.
        Object object = GsonFactory.getCacheFactory().fromJson(jsonString, InboxMessage.class);
        return Primitives.wrap(InboxMessage.class).cast(object);
    }

    /**********************************************
     * Getters / Setters.
     **********************************************/

    /** Clone **/

    @Override
    public Object clone() {
        InboxMessage inboxMessage = null;
        try {
            // Object.clone makes a shallow copy. Every field declared here is either a primitive
            // or an immutable String, so the copy shares no mutable state from this class.
            inboxMessage = (InboxMessage) super.clone();
        } catch (CloneNotSupportedException cloneException) {
            // Should never happen
        }

        // The result is null only if the base class threw CloneNotSupportedException.
        return inboxMessage;
    }

    /** Equals **/

    @Override
    public boolean equals(Object object) {
        // An object of another type is never equal to a message.
        if (!(object instanceof InboxMessage)) {
            return false;
        }
        InboxMessage otherInboxMessage = (InboxMessage) object;
        // Only the ids are compared. TextUtils.equals treats two nulls as equal, so two messages
        // whose ids are both null count as equal here.
        return otherInboxMessage != null && TextUtils.equals(this.getId(), otherInboxMessage.getId());
    }

    /** Getters **/

    public String getBody() {
        return mBody;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    /** Helpers **/

    public String serializeForPost() {
        // Uses the models serializer, not the cache Gson instance that deserialize reads with.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    /** Setters **/

    public void setBody(String body) {
        // HTML-escapes the body and turns line breaks into <br /> tags.
        mBody = TextUtils.isEmpty(body) ? body : (Html.escapeHtml(body).replace("&#10;", BR_HTML_TAG).replace("\n",
                BR_HTML_TAG));
    }

    /**
     * A message's parent is its conversation, so the reference's local id goes into
     * mConversationLocalId and the person link is left unchanged.
     */
    @Override
    public void setParentLocalId(@NonNull Reference parentReference) {
        mConversationLocalId = parentReference.mLocalId;
    }

    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    /**
     * Sets the person link that the person_local_id column refers to. That column is declared to
     * cascade deletes and updates from the persons table.
     */
    public void setPersonLocalId(long personLocalId) {
        mPersonLocalId = personLocalId;
    }

}
