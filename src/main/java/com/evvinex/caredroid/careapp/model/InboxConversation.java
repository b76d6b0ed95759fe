/*
 * Cached inbox conversation for one person, kept in the inbox_conversations table through
 * InboxConversationDao, mapped to JSON by its @SerializedName keys and passed as a Parcelable.
 * person_local_id is a foreign key to persons(_id) with cascading delete and update. mMessage has
 * no database annotation, so it is not a column and travels only in memory or through the parcel.
 * Two conversations count as equal when their ids match, whatever their other fields. deserialize
 * reads JSON with the cache Gson instance, and serializeForPost writes it with a different
 * serializer.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.InboxConversationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(daoClass = InboxConversationDao.class, tableName = "inbox_conversations")
public class InboxConversation extends BaseCachedModel implements Parcelable, Cloneable {

    // -- Attributes
    public static final String CONVERSATION_ROOT = "conversation";
    public static final String PERSON_LOCAL_ID = "person_local_id";
    public static final String PERSON_ID = "person_id";

    // -- Attributes
    public static final String CATEGORY = "category";

    public static final String ICON_URI = "icon_url";

    public static final String MESSAGES_COUNT = "messages_count";

    public static final String UNREAD_MESSAGES_COUNT = "unread_messages_count";

    /**
     * Known values for mCategory; nothing in this class restricts it to them.
     */
    public static final String CONVERSATION_CATEGORY_NOTICE = "notice";

    public static final String CONVERSATION_CATEGORY_SUPPORT = "support";

    public static final String READ = "read";

    public static final String SUBJECT = "subject";

    public static final String CREATED_AT = "created_at";

    public static final String UPDATED_AT = "updated_at";

    public static final String LINKS = "links";

    @DatabaseField(columnDefinition = "long references persons(_id) on delete cascade on update cascade", columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

    @DatabaseField(columnName = PERSON_ID)
    @SerializedName(PERSON_ID)
    public String mPersonId;

    @DatabaseField(columnName = CATEGORY)
    @SerializedName(CATEGORY)
    public String mCategory;

    @DatabaseField(columnName = ICON_URI)
    @SerializedName(ICON_URI)
    public String mIconUri;

    @DatabaseField(columnName = MESSAGES_COUNT)
    @SerializedName(MESSAGES_COUNT)
    public int mMessageCount;

    @DatabaseField(columnName = UNREAD_MESSAGES_COUNT)
    @SerializedName(UNREAD_MESSAGES_COUNT)
    public int mUnreadMessageCount;

    @DatabaseField(columnName = READ)
    @SerializedName(READ)
    public boolean mRead;

    @DatabaseField(columnName = SUBJECT)
    @SerializedName(SUBJECT)
    public String mSubject;

    @DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    public String mCreatedAt;

    @DatabaseField(columnName = UPDATED_AT)
    @SerializedName(UPDATED_AT)
    public String mUpdatedAt;

    // -- Relation
    public InboxMessage mMessage;

    // -- Builder(s)
    public InboxConversation(long beloved) {
        // Passes 0L to the base class's long constructor and then links the person by local id.
        super(0L);
        mPersonLocalId = beloved;
    }

    public InboxConversation() {
        super();
    }

    public InboxConversation(String id) {
        super(id);
    }

    /**
     * Reads back in writeToParcel's order: the base part, then the fields, the read flag from one
     * byte, and the message last through InboxMessage's class loader, which may yield null.
     */
    public InboxConversation(Parcel parcel) {
        super(parcel);
        mPersonLocalId = parcel.readLong();
        mPersonId = parcel.readString();
        mCategory = parcel.readString();
        mIconUri = parcel.readString();
        mMessageCount = parcel.readInt();
        mUnreadMessageCount = parcel.readInt();
        mRead = parcel.readByte() != 0;
        mSubject = parcel.readString();
        mCreatedAt = parcel.readString();
        mUpdatedAt = parcel.readString();
        mMessage = parcel.readParcelable(InboxMessage.class.getClassLoader());
    }

    public static InboxConversation create(long beloved) {
        return new InboxConversation(beloved);
    }

    public static InboxConversation create(String id) {
        return new InboxConversation(id);
    }

    public static InboxConversation deserialize(String data) {
        // Parses JSON with the cache Gson instance; wrap leaves this class unchanged, so the cast
        // only checks the type, and null input gives null.
        final InboxConversation conversation = GsonFactory.getCacheFactory().fromJson(data, InboxConversation.class);
        return Primitives.wrap(InboxConversation.class).cast(conversation);
    }

    @Override
    public Object clone() {
        // A clone failure becomes a null result rather than an exception.
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    @Override
    public boolean equals(Object o) {
        // A null argument fails the instanceof test and returns false; otherwise only ids are
        // compared, and TextUtils.equals treats two null ids as equal, so two conversations with
        // null ids match.
        if (!(o instanceof InboxConversation)) {
            return false;
        }
        final InboxConversation conversation = (InboxConversation) o;
        return TextUtils.equals(getId(), conversation.getId());
    }

    // -- Getter(s)
    public String getPersonId() {
        return mPersonId;
    }

    public long getPersonLocalId() {
        return mPersonLocalId;
    }

    // -- public
    public String serializeForPost() {
        // Uses the models serializer rather than the cache one, so the output need not match what
        // deserialize reads.
        return GsonFactory.getModelsFactorySerializer().toJson(this);
    }

    // -- IModel
    @Override
    public void setParentLocalId(Reference referent) {
        // Links the conversation to the person whose local id the reference carries.
        mPersonLocalId = referent.mLocalId;
    }

    // -- Setter(s)
    public void setPersonId(String personId) {
        mPersonId = personId;
    }

    public void setPersonLocalId(long personId) {
        mPersonLocalId = personId;
    }

    // -- Parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        parcel.writeLong(mPersonLocalId);
        parcel.writeString(mPersonId);
        parcel.writeString(mCategory);
        parcel.writeString(mIconUri);
        parcel.writeInt(mMessageCount);
        parcel.writeInt(mUnreadMessageCount);
        // Stores the boolean as 1 or 0; the Parcel constructor reads any non-zero byte as true.
        parcel.writeByte((byte) (mRead ? 1 : 0));
        parcel.writeString(mSubject);
        parcel.writeString(mCreatedAt);
        parcel.writeString(mUpdatedAt);
        // Written last, so it must stay the last read; a null message is written as null and read
        // back as null.
        parcel.writeParcelable(mMessage, flags);
    }

    public static final Creator<InboxConversation> CREATOR = new Creator<InboxConversation>() {
        @Override
        public InboxConversation createFromParcel(Parcel parcel) {
            return new InboxConversation(parcel);
        }

        @Override
        public InboxConversation[] newArray(int size) {
            return new InboxConversation[size];
        }
    };
}
