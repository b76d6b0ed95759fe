/*
 * Holds four strings (an access key id, a secret access key, a session token and a bucket name)
 * that Gson fills from the JSON keys access_key_id, secret_access_key, session_token and
 * bucket_name. Android passes the object between components as a Parcelable. writeToParcel and the
 * Parcel constructor handle the four fields in one fixed order, and CREATOR rebuilds objects
 * through that constructor, so these three pieces must change together. The fields are public and
 * have setters, so any holder can replace them after construction.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

public final class TempCredentials extends BaseModel implements Parcelable {
	/**
	 * Same as calling the four-argument constructor: each argument is stored as given, with no
	 * check for null or empty values.
	 */
	public static TempCredentials create(String sAccessKeyId, String sSecretAccessKey, String sSessionToken, String sBucketName) {
		return new TempCredentials(sAccessKeyId, sSecretAccessKey, sSessionToken, sBucketName);
	}

	@SerializedName("access_key_id") public String mAccessKeyId;
	@SerializedName("secret_access_key") public String mSecretAccessKey;
	@SerializedName("session_token") public String mSessionToken;
	@SerializedName("bucket_name") public String mBucketName;

	public TempCredentials(String sAccessKeyId, String sSecretAccessKey, String sSessionToken, String sBucketName) {
		this.mAccessKeyId = sAccessKeyId;
		this.mSecretAccessKey = sSecretAccessKey;
		this.mSessionToken = sSessionToken;
		this.mBucketName = sBucketName;
	}

	@Override
	public int describeContents() {
		// Returns 0 because no file descriptors are written into the parcel.
		return 0;
	}

	/**
	 * @return the mAccessKeyId
	 */
	public String getAccessKeyId() {
		return mAccessKeyId;
	}

	/**
	 * @return the mBucketName
	 */
	public String getBucketName() {
		return mBucketName;
	}

	/**
	 * @return the mSecretAccessKey
	 */
	public String getSecretAccessKey() {
		return mSecretAccessKey;
	}

	/**
	 * @return the mSessionToken
	 */
	public String getSessionToken() {
		return mSessionToken;
	}

	/**
	 * @param mAccessKeyId the mAccessKeyId to set
	 */
	public void setAccessKeyId(String mAccessKeyId) {
		this.mAccessKeyId = mAccessKeyId;
	}

	/**
	 * @param mBucketName the mBucketName to set
	 */
	public void setBucketName(String mBucketName) {
		this.mBucketName = mBucketName;
	}

	/**
	 * @param mSecretAccessKey the mSecretAccessKey to set
	 */
	public void setSecretAccessKey(String mSecretAccessKey) {
		this.mSecretAccessKey = mSecretAccessKey;
	}

	/**
	 * @param mSessionToken the mSessionToken to set
	 */
	public void setSessionToken(String mSessionToken) {
		this.mSessionToken = mSessionToken;
	}

	@Override
	public String toString() {
		return "TempCredentials{" +
				"mAccessKeyId='" + mAccessKeyId + '\'' +
				", mSecretAccessKey='" + mSecretAccessKey + '\'' +
				", mSessionToken='" + mSessionToken + '\'' +
				", mBucketName='" + mBucketName + '\'' +
				'}';
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is id, secret, token, bucket. The Parcel constructor must read in exactly this
		// order, or the values land in the wrong fields. A null string is written as null and
		// reads back as null.
		dest.writeString(this.mAccessKeyId);
		dest.writeString(this.mSecretAccessKey);
		dest.writeString(this.mSessionToken);
		dest.writeString(this.mBucketName);
	}

	public TempCredentials(Parcel in) {
		this.mAccessKeyId = in.readString();
		this.mSecretAccessKey = in.readString();
		this.mSessionToken = in.readString();
		this.mBucketName = in.readString();
	}

	/**
	 * Android looks this static field up by name to rebuild objects from a parcel. newArray only
	 * allocates an empty array of the requested size.
	 */
	public static final Parcelable.Creator<TempCredentials> CREATOR = new Parcelable.Creator<TempCredentials>() {
		@Override
		public TempCredentials createFromParcel(Parcel source) {return new TempCredentials(source);}

		@Override
		public TempCredentials[] newArray(int size) {return new TempCredentials[size];}
	};
}
