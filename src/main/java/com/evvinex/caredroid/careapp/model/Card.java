/*
 * Models an insurance or identity card stored in the insurance_cards table, with its label, owner,
 * author, photo locations and nested CardData. ORMLite persists instances through CardDao,
 * serializeForPost turns them into JSON for the server, and Android components pass them around as
 * Parcels. In a Parcel, writeToParcel and the Parcel constructor must list the same fields in the
 * same order, after the base class's own data. Image lookups first look in the scan session cache
 * for a temporary file that still exists and fall back to the remote photo URL.
 */
package com.evvinex.caredroid.careapp.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.dao.CardDao;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.ui.modules.scanner.session.ScanCache;
import com.evvinex.caredroid.careapp.utils.Reference;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;

@DatabaseTable(tableName = Card.CARD_ROOT, daoClass = CardDao.class)
public class Card extends BaseCachedModel implements Cloneable, Parcelable {
	public static final String CARD_ROOT = "insurance_cards";

	public static final String NEED_TRIGGER = "need_trigger";
    public static final String CREATED_TIMESTAMP = "created_timestamp";

    public static final String CARD_DATA = "card_data";
	public static final String LABEL = "label";
	public static final String PERSON_LOCAL_ID = "person_local_id";
	public static final String AUTHOR_ID = "author_id";
	public static final String PERSON_ID = "person_id";
	public static final String CLIENT_SESSION_ID = "client_session_id";
	public static final String FRONT_PHOTO_URL = "front_photo_url";
	public static final String BACK_PHOTO_URL = "back_photo_url";
	public static final String FRONT_PHOTO_TEMPORARY_UPLOAD = "front_photo_temporary_upload";
	public static final String BACK_PHOTO_TEMPORARY_UPLOAD = "back_photo_temporary_upload";
	public static final String CREATED_AT = "created_at";
	public static final String DESCRIPTION = "description";

	public static final String CARD_LABEL_OTHER = "Other";
	public static final String CARD_LABEL_HEALTH = "Health";
	public static final String CARD_LABEL_PHOTO_ID = "Photo ID";
	public static final String CARD_LABEL_DRIVER_LICENSE = "Driver's License";
	public static final String CARD_LABEL_VISION = "Vision";
	public static final String CARD_LABEL_MEDICARE = "Medicare";
	public static final String CARD_LABEL_DENTAL = "Dental";
	public static final String CARD_LABEL_UNKNOWN = "unknown";

    /**
     * Local database id of the owning person, set by the long constructor or by setParentLocalId;
     * unlike the server fields below it carries no JSON key annotation.
     */
    @DatabaseField(columnName = PERSON_LOCAL_ID)
    public long mPersonLocalId;

	@DatabaseField(columnName = PERSON_ID)
    @SerializedName(PERSON_ID)
    public String mPersonId;

	@DatabaseField(columnName = LABEL)
    @SerializedName(LABEL)
    public String mLabel;

	@DatabaseField(columnName = AUTHOR_ID)
    @SerializedName(AUTHOR_ID)
    public String mAuthorId;

	@DatabaseField(columnName = CLIENT_SESSION_ID)
    @SerializedName(CLIENT_SESSION_ID)
    public String mClientSessionId;

	@DatabaseField(columnName = FRONT_PHOTO_URL)
    @SerializedName(FRONT_PHOTO_URL)
    public String mFrontPhotoUrl;

	@DatabaseField(columnName = BACK_PHOTO_URL)
    @SerializedName(BACK_PHOTO_URL)
    public String mBackPhotoUrl;

	@DatabaseField(columnName = FRONT_PHOTO_TEMPORARY_UPLOAD)
    @SerializedName(FRONT_PHOTO_TEMPORARY_UPLOAD)
    public String mFrontPhotoTemporaryUpload;

	@DatabaseField(columnName = BACK_PHOTO_TEMPORARY_UPLOAD)
    @SerializedName(BACK_PHOTO_TEMPORARY_UPLOAD)
    public String mBackPhotoTemporaryUpload;

	@DatabaseField(columnName = CREATED_AT)
    @SerializedName(CREATED_AT)
    public String mCreatedAt;

    @DatabaseField(columnName = NEED_TRIGGER)
    public boolean mNeedTrigger;

    @DatabaseField(columnName = CREATED_TIMESTAMP)
    public long mCreatedTimeStamp;

    /**
     * Nested card details; in a Parcel this is written with writeParcelable, which also handles a
     * null value.
     */
    @DatabaseField(columnName = CARD_DATA)
    @SerializedName(CARD_DATA)
    public CardData mCardData;

	@DatabaseField(columnName = DESCRIPTION)
	@SerializedName(DESCRIPTION)
	public String mDescription;

    public Card() {
		super();
	}

	public Card(String value) {
		super(value);
	}

	@Override
	public Object clone() {
		// Returns null if super.clone throws CloneNotSupportedException, so callers get either the
		// superclass's copy or null.
		Object clone = null;
		try {
			clone = super.clone();
		} catch (CloneNotSupportedException e) {

		}
		return clone;
	}

	public static Card create() {
		return new Card();
	}

	public String serializeForPost() {
		// Uses the models serializer rather than the cache Gson instance, so the request body
		// follows that factory's field rules.
		final Gson gson = GsonFactory.getModelsFactorySerializer();
		return gson.toJson(this);
	}

	public Card(long personLocalId) {
		super(0L);
		mPersonLocalId = personLocalId;
	}

    @Override
    public void setParentLocalId(Reference reference) {
        // Copies only the local id from the reference; the server-side mPersonId keeps its current
        // value.
        mPersonLocalId = reference.mLocalId;
    }

	public long getPersonLocalId() {
		return mPersonLocalId;
	}

	public Uri getFrontImageUri(Context context) {
	    return getImageUri(context, mFrontPhotoTemporaryUpload, mFrontPhotoUrl);
	}

	private Uri getImageUri(Context context, String temporaryUpload, String photoUrl) {
	    Uri uri = null;
	    // Prefers a cached local file over the remote URL. With session id s, upload name
	    // front.jpg and the file present, the result is a file Uri. If that file is gone and
	    // photoUrl is non-empty, the URL is parsed instead. With neither, the method returns null.
	    File file = getCachedImage(context, temporaryUpload);
	    if(file != null) {
	        uri = Uri.fromFile(file);
	    } else {
	        if(!TextUtils.isEmpty(photoUrl)) {
	            uri = Uri.parse(photoUrl);
	        }
	    }
        return uri;
    }

    public Uri getBackImageUri(Context context) {
	    return getImageUri(context, mBackPhotoTemporaryUpload, mBackPhotoUrl);
	}

	private File getCachedImage(Context context, String temporaryUpload) {
	    File file = null;

	    // Locating the cached scan needs both the client session id and the upload name; if either
	    // is empty, no lookup happens.
	    if (!TextUtils.isEmpty(mClientSessionId) && !TextUtils.isEmpty(temporaryUpload)) {
	        file = ScanCache.get(context).getImageFile(mClientSessionId, temporaryUpload);
	    }

	    // The cache may return a path whose file has been deleted, so a missing file counts the
	    // same as having no cached copy.
	    if (file != null && !file.exists()) {
	        file = null;
	    }

	    return file;
	}

    // Parcelable implementation

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base-class fields go first; the Parcel constructor calls super(in) before its own reads,
        // which keeps both sides aligned.
        super.writeToParcel(dest, flags);
        dest.writeLong(mPersonLocalId);
        dest.writeString(mPersonId);
        // The author is written before the label, not in declaration order; the constructor reads
        // in this same order, so any reordering must change both.
        dest.writeString(mAuthorId);
        dest.writeString(mLabel);
        dest.writeString(mClientSessionId);
        dest.writeString(mFrontPhotoUrl);
        dest.writeString(mBackPhotoUrl);
        dest.writeString(mFrontPhotoTemporaryUpload);
        dest.writeString(mBackPhotoTemporaryUpload);
        dest.writeString(mCreatedAt);
        // A boolean is written as one byte, 1 for true and 0 for false, and any nonzero byte reads
        // back as true.
        dest.writeByte((byte) (mNeedTrigger ? 1 : 0));
        dest.writeLong(mCreatedTimeStamp);
        dest.writeParcelable(mCardData, flags);
        dest.writeString(mDescription);
    }

    public Card(Parcel in) {
        super(in);
        mPersonLocalId = in.readLong();
        mPersonId = in.readString();
        mAuthorId = in.readString();
        mLabel = in.readString();
        mClientSessionId = in.readString();
        mFrontPhotoUrl = in.readString();
        mBackPhotoUrl = in.readString();
        mFrontPhotoTemporaryUpload = in.readString();
        mBackPhotoTemporaryUpload = in.readString();
        mCreatedAt = in.readString();
        mNeedTrigger = in.readByte() != 0;
        mCreatedTimeStamp = in.readLong();
        // Passing CardData's class loader lets the nested Parcelable class be found when the card
        // is unparcelled.
        mCardData = in.readParcelable(CardData.class.getClassLoader());
        mDescription = in.readString();
    }

    public static final Creator<Card> CREATOR = new Creator<Card>() {
        @Override
        public Card createFromParcel(Parcel in) {
            return new Card(in);
        }

        @Override
        public Card[] newArray(int size) {
            return new Card[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
