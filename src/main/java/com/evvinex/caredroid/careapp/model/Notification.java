/*
 * Persisted, JSON-mapped and parcelable record of a notification, holding display content, push
 * content, a sequence string and an alert level. Fields with a JSON key come from the server,
 * while the notified, confirmed and received-push flags have only database columns and are changed
 * through setters. serialize and deserialize both use the Gson instance from
 * GsonFactory.getCacheFactory(), so a string produced by one can be read back by the other. The
 * Parcel constructor and writeToParcel must keep the same field order after the base class's
 * fields.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.NotificationDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.lang.reflect.Type;

@DatabaseTable(daoClass = NotificationDao.class, tableName = "notifications")
public class Notification extends BaseCachedModel implements Parcelable {

    public static final String AVATAR_PERSON_ID = "avatar_person_id";
    public static final String CREATED_AT = "created_at";
    public static final String HTML = "html";
    public static final String ICON = "icon";
    public static final String ITEM_PATH = "item_path";
    public static final String SEQ = "seq";
    public static final String NOTIFIED = "notified";
    public static final String CONFIRMED = "confirmed";
    public static final String LEVEL = "level";
    public static final String PUSH_HTML = "push_html";
    public static final String PUSH_TEXT = "push_text";
    public static final String RECEIVED_PUSH = "received_push";
    public static final String SHOW_IN_LIST = "show_in_list";

    /**
     * Required by the Android Parcelable contract; createFromParcel delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel in) {
            return new Notification(in);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };

    /**
     * Groups the three level values, 0 to 2, as int constants; annotating an int with it marks
     * which values are meant, but no shown code checks them.
     */
    public @interface Level {
        int SILENT = 0;
        int NOISY_CLOSED = 1;
        int NOISY_OPEN = 2;
    }

    @SerializedName(AVATAR_PERSON_ID)
    @DatabaseField(columnName = AVATAR_PERSON_ID)
    public String mAvatarPersonId;

    @SerializedName(CREATED_AT)
    @DatabaseField(columnName = CREATED_AT)
    public String mCreatedAt;

    @SerializedName(HTML)
    @DatabaseField(columnName = HTML)
    public String mHtml;

    @SerializedName(ICON)
    @DatabaseField(columnName = ICON)
    public String mIcon;

    @SerializedName(ITEM_PATH)
    @DatabaseField(columnName = ITEM_PATH)
    public String mItemPath;

    /**
     * Kept as a string exactly as received, not as a number.
     */
    @SerializedName(SEQ)
    @DatabaseField(columnName = SEQ)
    public String mSeq;

    /**
     * Database-only flag with no JSON key; it starts false and is changed through setIsNotified.
     */
    @DatabaseField(columnName = NOTIFIED)
    public boolean mNotified;

    /**
     * Database-only flag with no JSON key, changed through setIsConfirmed.
     */
    @DatabaseField(columnName = CONFIRMED)
    public boolean mConfirmed;

    /**
     * One of the Level values; when the JSON has no level key the field keeps its default 0, the
     * silent level.
     */
    @SerializedName(LEVEL)
    @DatabaseField(columnName = LEVEL)
    public int mLevel;

    @SerializedName(PUSH_HTML)
    @DatabaseField(columnName = PUSH_HTML)
    public String mPushHtml;

    @SerializedName(PUSH_TEXT)
    @DatabaseField(columnName = PUSH_TEXT)
    public String mPushText;

    /**
     * Database-only flag with no JSON key, changed through setReceivedPush.
     */
    @DatabaseField(columnName = RECEIVED_PUSH)
    public boolean mReceivedPush;

    /**
     * Unlike the other flags this one has a JSON key, so it can come from the server; the
     * nine-value constructor does not set it.
     */
    @SerializedName(SHOW_IN_LIST)
    @DatabaseField(columnName = SHOW_IN_LIST)
    public boolean mShowInList;

    // Constructors

    /**
     * Default constructor for GSON and ORMLite
     *
     */
    public Notification() {
        super();
    }

    /**
     * Static factory that forwards all nine values to the matching constructor; the notified,
     * confirmed, received-push and show-in-list flags keep their default false.
     */
    public static Notification create(String avatarPersonId,
                                      String createdAt,
                                      String html,
                                      String icon,
                                      String itemPath,
                                      String seq,
                                      @Level int level,
                                      String pushHtml,
                                      String pushText) {
        return new Notification(avatarPersonId, createdAt, html, icon, itemPath, seq, level, pushHtml, pushText);
    }

    public static Notification deserialize(String json) {
        // Parses the JSON with the cache Gson into a Notification; Primitives.wrap returns a
        // non-primitive class unchanged, so the cast is a plain checked cast, and malformed JSON
        // makes Gson throw instead of returning.
        return Primitives.wrap(Notification.class).cast(GsonFactory.getCacheFactory().fromJson(json, (Type) Notification.class));
    }

    public Notification(String id) {
        super(id);
    }

    /**
     * Reads the base class's fields first, then every field in writeToParcel's order; the first
     * two flags treat any nonzero byte as true while the last two require exactly 1, which agree
     * because writeToParcel only writes 0 or 1.
     */
    public Notification(Parcel in) {
        super(in);

        mAvatarPersonId = in.readString();
        mCreatedAt = in.readString();
        mHtml = in.readString();
        mIcon = in.readString();
        mItemPath = in.readString();
        mSeq = in.readString();
        mNotified = in.readByte() != 0;
        mConfirmed = in.readByte() != 0;
        mLevel = in.readInt();
        mPushHtml = in.readString();
        mPushText = in.readString();
        mReceivedPush = in.readByte() == 1;
        mShowInList = in.readByte() == 1;
    }

    /**
     * No base constructor is called explicitly, so the base no-argument constructor runs and all
     * boolean flags start false.
     */
    public Notification(String avatarPersonId,
                        String createdAt,
                        String html,
                        String icon,
                        String itemPath,
                        String seq,
                        @Level int level,
                        String pushHtml,
                        String pushText) {
        mAvatarPersonId = avatarPersonId;
        mCreatedAt = createdAt;
        mHtml = html;
        mIcon = icon;
        mItemPath = itemPath;
        mSeq = seq;
        mLevel = level;
        mPushHtml = pushHtml;
        mPushText = pushText;
    }

    public String getAvatarPersonId() {
        return mAvatarPersonId;
    }

    public String getCreatedAt() {
        return mCreatedAt;
    }

    public String getHtml() {
        return mHtml;
    }

    public String getIcon() {
        return mIcon;
    }

    public String getItemPath() {
        return mItemPath;
    }

    public int getLevel() {
        return mLevel;
    }

    public String getPushHtml() {
        return mPushHtml;
    }

    public String getPushText() {
        return mPushText;
    }

    public String getSeq() {
        return mSeq;
    }

    public boolean isConfirmed() {
        return mConfirmed;
    }

    public boolean isNotified() {
        return mNotified;
    }

    public boolean isReceivedPush() {
        return mReceivedPush;
    }

    public boolean isShowInList() {
        return mShowInList;
    }

    public String serialize() {
        // Passes Notification.class as the declared type, the same type deserialize reads back.
        return GsonFactory.getCacheFactory().toJson(this, Notification.class);
    }

    public void setAvatarPersonId(String avatarPersonId) {
        mAvatarPersonId = avatarPersonId;
    }

    public void setCreatedAt(String createdAt) {
        mCreatedAt = createdAt;
    }

    public void setHtml(String html) {
        mHtml = html;
    }

    public void setIcon(String icon) {
        mIcon = icon;
    }

    public void setIsConfirmed(boolean isConfirmed) {
        mConfirmed = isConfirmed;
    }

    public void setIsNotified(boolean isNotified) {
        mNotified = isNotified;
    }

    public void setIsShowInList(boolean isShowInList) {
        mShowInList = isShowInList;
    }

    public void setItemPath(String itemPath) {
        mItemPath = itemPath;
    }

    /**
     * Stores the level as given; nothing here limits it to the three Level values.
     */
    public void setLevel(@Level int level) {
        mLevel = level;
    }

    public void setPushHtml(String pushHtml) {
        mPushHtml = pushHtml;
    }

    public void setPushText(String pushText) {
        mPushText = pushText;
    }

    public void setReceivedPush(boolean receivedPush) {
        mReceivedPush = receivedPush;
    }

    public void setSeq(String seq) {
        mSeq = seq;
    }

    @Override
    public String toString() {
        return "Notification{" +
                "mAvatarPersonId='" + mAvatarPersonId + '\'' +
                ", mCreatedAt='" + mCreatedAt + '\'' +
                ", mHtml='" + mHtml + '\'' +
                ", mIcon='" + mIcon + '\'' +
                ", mItemPath='" + mItemPath + '\'' +
                ", mSeq='" + mSeq + '\'' +
                ", mNotified=" + mNotified +
                ", mConfirmed=" + mConfirmed +
                ", mLevel=" + mLevel +
                ", mPushHtml='" + mPushHtml + '\'' +
                ", mPushText='" + mPushText + '\'' +
                ", mShowInList='" + mShowInList + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void setParentLocalId(Reference parentPersistFactory) {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first; each boolean is written as a single byte, 1 for true and 0 for
        // false, and the order below must match the Parcel constructor exactly.
        super.writeToParcel(dest, flags);

        dest.writeString(mAvatarPersonId);
        dest.writeString(mCreatedAt);
        dest.writeString(mHtml);
        dest.writeString(mIcon);
        dest.writeString(mItemPath);
        dest.writeString(mSeq);
        dest.writeByte((byte) (mNotified ? 1 : 0));
        dest.writeByte((byte) (mConfirmed ? 1 : 0));
        dest.writeInt(mLevel);
        dest.writeString(mPushHtml);
        dest.writeString(mPushText);
        dest.writeByte((byte) (mReceivedPush ? 1 : 0));
        dest.writeByte((byte) (mShowInList ? 1 : 0));
    }
}
