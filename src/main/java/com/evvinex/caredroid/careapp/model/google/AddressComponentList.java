/*
 * Wraps a place's address components and answers lookups by type tag. Each lookup scans the
 * components in list order and takes the first one carrying the tag, or gives an empty string when
 * none does. The address line, postal code, city and state helpers build on the two lookups.
 * Persister lets ORMLite store the whole list in one long text column as JSON, using the Gson
 * instance from GsonFactory.getCacheFactory(), and rebuild the list on read.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.text.TextUtils;

import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.evvinex.caredroid.careapp.utils.StringExt;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;

public class AddressComponentList extends ArrayList<AddressComponent> {

	public String getLongName(String name) {
		// A null or empty tag skips the scan and falls through to the empty string.
		if (!TextUtils.isEmpty(name)) {
			for (AddressComponent addressComponent : this) {
				for (String type : addressComponent.getTypes()) {
					if (TextUtils.equals(name, type)) {
						return addressComponent.mLongName;
					}

				}
			}
		}
		return "";
	}

	public String getShortName(String name) {
		if (!TextUtils.isEmpty(name)) {
			for (AddressComponent addressComponent : this) {
				for (String type : addressComponent.getTypes()) {
					if (TextUtils.equals(name, type)) {
						return addressComponent.mShortName;
					}
				}
			}
		}
		return "";
	}

	public String getAddressLine1() {
		// Joins street number and route with a space, and trim drops the gap when a part is
		// missing. For example, 123 and Main St give "123 Main St", while a missing street number
		// gives " Main St", which trims to "Main St".
		return String.format("%s %s",
		                     getLongName(AddressComponent.Type.STREET_NUMBER),
		                     getLongName(AddressComponent.Type.ROUTE)).trim();
	}

	public String getPostalCode() {
		return getLongName(AddressComponent.Type.POSTAL_CODE);
	}

	public String getCity() {
		// The candidates are the locality name, then the sublocality names in the order
		// sublocality, level 1 through level 5. Each one that is missing arrives as an empty
		// string.
		return StringExt.firstPresentItem(getLongName(AddressComponent.Type.LOCALITY),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY_LEVEL_1),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY_LEVEL_2),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY_LEVEL_3),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY_LEVEL_4),
		                                  getLongName(AddressComponent.Type.SUBLOCALITY_LEVEL_5));
	}

	public String getState() {
		return getLongName(AddressComponent.Type.ADMINISTRATIVE_AREA_LEVEL_1);
	}

	public String getStateAbbreviated() {
		return getShortName(AddressComponent.Type.ADMINISTRATIVE_AREA_LEVEL_1);
	}

	public static class Persister extends BaseDataType {

		public static final Persister sInstance = new Persister();

		public static Persister getSingleton() {
			return sInstance;
		}

		public Persister() {
			// Registers LONG_STRING as the column type and AddressComponentList as the Java class
			// this persister handles.
			super(SqlType.LONG_STRING, new Class[]{AddressComponentList.class});
		}

		@Override
		public Object javaToSqlArg(final FieldType fieldType, final Object javaObject)
				throws SQLException {
			return serialize(javaObject);
		}

		@Override
		public Object parseDefaultString(final FieldType fieldType, final String defaultStr) {
			return deserialize(defaultStr);
		}

		@Override
		public Object resultStringToJava(final FieldType fieldType, final String stringValue, final int columnPos)
				throws SQLException {
			// Parses the column string's JSON text back into a list.
			return deserialize(stringValue);
		}

		@Override
		public Object resultToSqlArg(final FieldType fieldType, final DatabaseResults results, final int columnPos)
				throws SQLException {
			return deserialize(results.getString(columnPos));
		}

		private String serialize(final Object javaObject) {
			return GsonFactory.getCacheFactory().toJson(javaObject, AddressComponentList.class);
		}

		private Object deserialize(final String dbObject) {
			// Primitives.wrap returns this non-primitive class unchanged, so the cast only checks
			// that Gson's result is an AddressComponentList.
			return Primitives.wrap(AddressComponentList.class).cast(
					GsonFactory.getCacheFactory().fromJson(dbObject, AddressComponentList.class));
		}
	}

}
