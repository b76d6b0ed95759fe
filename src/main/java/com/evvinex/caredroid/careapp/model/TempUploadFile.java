/*
 * Describes a file to upload: a kind string, a MIME type, and slots for file name, size, uuid and
 * encoding, with Gson mapping most of these to snake_case JSON keys. Callers build it from a Kind
 * and a MIME type, which leaves the name null, the size 0, and the uuid and encoding null. The
 * uuid and encoding can be set afterwards. The name and size are final: the Kind constructor fixes
 * them, and the Parcel constructor copies them from the parcel. The object crosses Android
 * components as a Parcelable, with six fields written in a fixed order.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public final class TempUploadFile extends BaseModel implements Parcelable {
	/**
	 * Each constant carries the lowercase string that is stored in mKind and sent as the kind
	 * value; for example, AVATAR_PHOTO gives "avatar_photo".
	 */
	public static enum Kind {
		JOURNAL_PHOTO("journal_photo"),
		AVATAR_PHOTO("avatar_photo"),
		VOICE_BROADCAST("voice_broadcast"),
		LABEL_PHOTO("label_photo"),;

		public String mChoice;

		private Kind(String sChoice) {
			this.mChoice = sChoice;
		}
		
		public String getChoice() {return mChoice;}
	}

	public static final String DEFAULT_ENCODING = "gzip";

	public static TempUploadFile create(Kind kind, String mimeType) {
		return new TempUploadFile(kind, mimeType);
	}

	@SerializedName("kind") public String mKind;
	@SerializedName("upload_content_type") public String mMimeType;
	@SerializedName("upload_file_name") public final String mFileName;
	@SerializedName("upload_file_size") public final long mFileSize;
	@SerializedName("uuid") public String mUuid;

	public String mEncoding;

	/**
	 * A null kind throws NullPointerException at getChoice, before any field is assigned.
	 */
	public TempUploadFile(Kind kind, String mimeType) {
		this.mKind = kind.getChoice();
		this.mMimeType = mimeType;
		this.mFileName = null;
		this.mFileSize = 0;
		this.mUuid = null;
		this.mEncoding = null;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public String getEncoding() {
		return mEncoding;
	}

	public String getFileName() {
		return mFileName;
	}

	public long getFileSize() {
		return mFileSize;
	}

	public String getKind() {
		return mKind;
	}

	public String getMimeType() {
		return mMimeType;
	}

	public String getUuid() {
		return mUuid;
	}

	public void setEncoding(String encoding) {
		this.mEncoding = encoding;
	}

	public void setKind(String kind) {
		this.mKind = kind;
	}

	public void setMimeType(String mimeType) {
		this.mMimeType = mimeType;
	}

	public void setUuid(String uuid) {
		this.mUuid = uuid;
	}

	@Override
	public String toString() {
		return new StringBuilder()
			.append("TempUploadFile [mKind=").append(mKind)
			.append(", mMimeType=").append(mMimeType)
			.append(", mFileName=").append(mFileName)
			.append(", mFileSize=").append(mFileSize)
			.append(", mUuid=").append(mUuid)
			.append(", mEncoding=").append(mEncoding)
			.append("]\n")
			.toString();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is name, size, uuid, kind, MIME type, encoding. The Parcel constructor reads
		// the same sequence, so reordering either side shifts values into the wrong fields.
		dest.writeString(this.mFileName);
		dest.writeLong(this.mFileSize);
		dest.writeString(this.mUuid);
		dest.writeString(this.mKind);
		dest.writeString(this.mMimeType);
		dest.writeString(this.mEncoding);
	}

	public TempUploadFile(Parcel in) {
		this.mFileName = in.readString();
		this.mFileSize = in.readLong();
		this.mUuid = in.readString();
		this.mKind = in.readString();
		this.mMimeType = in.readString();
		this.mEncoding = in.readString();
	}

	public static final Parcelable.Creator<TempUploadFile> CREATOR = new Parcelable.Creator<TempUploadFile>() {
		@Override
		public TempUploadFile createFromParcel(Parcel source) {
			return new TempUploadFile(source);
		}

		@Override
		public TempUploadFile[] newArray(int size) {
			return new TempUploadFile[size];
		}
	};
}
