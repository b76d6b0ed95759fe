/*
 * Lets a BaseActionButton subtype travel in two ways. As an Android Parcel it is handled by the
 * base class constructor. As a single ORMLite column it goes through the nested Persister, which
 * stores the whole object as JSON text. Persister converts with the cache Gson instance in both
 * directions, so what is written is read back with the same mapping.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseActionButton;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;

public class DetailsButton extends BaseActionButton implements Parcelable {

	public DetailsButton(Parcel in) {
		super(in);
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * ORMLite data type that maps a DetailsButton to a LONG_STRING column holding its JSON.
	 */
	public static class Persister extends BaseDataType {

		public Persister() {
			super(SqlType.LONG_STRING, new Class[] { DetailsButton.class });
		}

		/**
		 * ORMLite obtains custom persisters through the static getSingleton method, which returns
		 * this shared instance.
		 */
		public static final Persister sInstance = new Persister();

		public static Persister getSingleton() {
			return sInstance;
		}

		@Override
		public Object javaToSqlArg(FieldType fieldType, Object javaObject) throws SQLException {
			return serialize(javaObject);
		}

		/**
		 * Parses a column default as JSON, the same way as stored values.
		 */
		@Override
		public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
			return deserialize(defaultStr);
		}

		public Object resultStringToJava(final FieldType fieldType, final String stringValue, final int columnPos)
				throws SQLException {
			return deserialize(stringValue);
		}

		/**
		 * Reads the column as a string before parsing. A null column value makes Gson return null,
		 * so the field comes back null.
		 */
		@Override
		public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos) throws SQLException {
			return deserialize(results.getString(columnPos));
		}

		private String serialize(final Object value) {
			return GsonFactory.getCacheFactory().toJson(value, DetailsButton.class);
		}

		private DetailsButton deserialize(final String serializedValue) {
			return Primitives.wrap(DetailsButton.class).cast(
					GsonFactory.getCacheFactory().fromJson(serializedValue, DetailsButton.class));
		}
	}

	public static final Parcelable.Creator<DetailsButton> CREATOR = new Parcelable.Creator<DetailsButton>() {
		public DetailsButton createFromParcel(Parcel in) {
			return new DetailsButton(in);
		}

		public DetailsButton[] newArray(int size) {
			return new DetailsButton[size];
		}
	};
}
