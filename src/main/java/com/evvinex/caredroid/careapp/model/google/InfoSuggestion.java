/*
 * Models one place as Gson decodes it from Places JSON: id, name, formatted address, phone, icon,
 * type tags, geometry and address components. The same object moves between Android components as
 * a Parcelable. It is stored in ORMLite columns as JSON text, singly through Persister or as an
 * array through ArrayPersister; both use the Gson instance from GsonFactory.getCacheFactory().
 * Geometry keeps the location as a map keyed lat and lng, which getLatLng turns into a LatLng. The
 * address components feed AddressComponentList for street, city, state and postal code.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.factory.GsonFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.annotations.SerializedName;
import com.google.gson.internal.Primitives;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.BaseDataType;
import com.j256.ormlite.support.DatabaseResults;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class InfoSuggestion extends BaseModel implements Parcelable {

	public static final String ADDRESS_COMPONENTS = "address_components";
	public static final String ICON = "icon";
	public static final String TYPES = "types";
	public static final String NAME = "name";
	public static final String ID = "place_id";
	public static final String FORMATTED_ADDRESS = "formatted_address";
	public static final String FORMATTED_PHONE_NUMBER = "formatted_phone_number";
	public static final String GEOMETRY = "geometry";

	public static final String LOCATION = "location";

	@SerializedName(FORMATTED_ADDRESS)
	public String mAddress;

	@SerializedName(ID)
	public String mId;

	@SerializedName(GEOMETRY)
	public Geometry mGeometry;

	@SerializedName(ADDRESS_COMPONENTS)
	public AddressComponentList mAddressComponents;

	@SerializedName(NAME)
	public String mName;

	@SerializedName(ICON)
	public String mIcon;

	@SerializedName(TYPES)
	public List<String> mTypes;

	@SerializedName(FORMATTED_PHONE_NUMBER)
	public String mPhone;

	//region Overrides
	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mId);
		dest.writeString(mName);
		dest.writeString(mIcon);
		dest.writeString(mAddress);
		dest.writeStringList(mTypes);
		dest.writeString(mPhone);
		dest.writeString(mAddress);
		// Only the location map is written, as a Serializable, not the Geometry wrapper; the
		// Parcel constructor rebuilds the wrapper around it.
		dest.writeSerializable(mGeometry.mLocation);
		// writeList parcels each AddressComponent through its own Parcelable form.
		dest.writeList(mAddressComponents);
	}

	@Override public String toString() {
		return "InfoSuggestion{" +
				"mAddress='" + mAddress + '\'' +
				", mId='" + mId + '\'' +
				", mName='" + mName + '\'' +
				", mGeometry='" + mGeometry + '\'' +
				'}';
	}
	//endregion

	public InfoSuggestion() {
	}

	public static InfoSuggestion deserialize(String data) {
		// Parses a JSON string into an InfoSuggestion. Because the class is not primitive, the
		// wrap and cast only check the type of Gson's result.
		return Primitives.wrap(InfoSuggestion.class).cast(
				GsonFactory.getCacheFactory().fromJson(data, InfoSuggestion.class));
	}

	//region Getters
	public List<String> getTypes() {
		return mTypes;
	}

	public boolean isDoctor() {
		// True only when the type tags include "doctor"; missing tags give false.
		return mTypes != null && mTypes.contains("doctor");
	}

	public String getIcon() {return mIcon;}

	public Geometry getGeometry() {
		return mGeometry;
	}

	public String getPhone() {
		return mPhone;
	}

	public String getId() {
		return mId;
	}

	public AddressComponentList getAddressComponents() {
		// A missing component list yields a fresh empty AddressComponentList, so the address
		// helpers return empty strings instead of failing. The new list is not stored.
		return mAddressComponents == null ? new AddressComponentList() : mAddressComponents;
	}

	public String getAddress() {
		return mAddress;
	}

	public String getName() {
		return mName;
	}

	public LatLng getLatLng() {
		// Reads the lat and lng entries from the geometry's location map and unboxes them, so a
		// decoded geometry needs both keys.
		return new LatLng(mGeometry.getLatitude(), mGeometry.getLongitude());
	}
	//endregion

	//region Objects
	public static class Geometry {

		@SerializedName(LOCATION)
		public HashMap<String, Double> mLocation;

		/**
		 * Used by the Parcel constructor to wrap the map read back from the parcel.
		 */
		private Geometry(HashMap<String, Double> location) {
			mLocation = location;
		}

		public double getLatitude() {
			return mLocation.get("lat");
		}

		public double getLongitude() {
			return mLocation.get("lng");
		}

		/**
		 * @return an array of [latitude, longitude]
		 */
		public double[] getLocation() {
			return new double[]{getLatitude(), getLongitude()};
		}

		//region Overrides
		@Override public String toString() {
			return "Geometry{" +
					"mLocation='" + mLocation + '\'' +
					'}';
		}
		//endregion
	}
	//endregion

	public static class Persister extends BaseDataType {
		public static final Persister sInstance = new Persister();

		public static InfoSuggestion deserialize(String data) {
			return Primitives.wrap(InfoSuggestion.class).cast(
					GsonFactory.getCacheFactory().fromJson(data, InfoSuggestion.class));
		}

		public static Persister getSingleton() {
			return sInstance;
		}

		private String serialize(Object javaObject) {
			return GsonFactory.getCacheFactory().toJson(javaObject, InfoSuggestion.class);
		}

		public Persister() {
			// Registers LONG_STRING as the column type and InfoSuggestion as the handled class, so
			// each place is kept in one JSON text column.
			super(SqlType.LONG_STRING, new Class[]{InfoSuggestion.class});
		}

		//region Overrides
		@Override
		public Object javaToSqlArg(FieldType fieldType, Object javaObject)
				throws SQLException {
			return serialize(javaObject);
		}

		@Override
		public Object parseDefaultString(FieldType fieldType, String dbObject)
				throws SQLException {
			// Treats a field's configured default string as JSON for an InfoSuggestion.
			return deserialize(dbObject);
		}

		@Override
		public Object resultStringToJava(FieldType fieldType, String dbObject, int columnPos)
				throws SQLException {
			// Parses the column string back into an object.
			return deserialize(dbObject);
		}

		@Override
		public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
				throws SQLException {
			return deserialize(results.getString(columnPos));
		}
		//endregion
	}

	//region Creator
	public InfoSuggestion(Parcel in) {
		mId = in.readString();
		mName = in.readString();
		mIcon = in.readString();
		mAddress = in.readString();
		// Assigns a new empty list first, because readStringList fills a list supplied by the
		// caller.
		in.readStringList(mTypes = new ArrayList<>());
		mPhone = in.readString();
		mAddress = in.readString();
		// The unchecked cast expects the Serializable written from the location map in
		// writeToParcel.
		mGeometry = new Geometry((HashMap<String,Double>) in.readSerializable());
		// The class loader lets readList find AddressComponent's CREATOR when it rebuilds each
		// parcelled component.
		in.readList(mAddressComponents = new AddressComponentList(), AddressComponentList.class.getClassLoader());
	}

	public static final Creator<InfoSuggestion> CREATOR = new Creator<InfoSuggestion>() {
		@Override public InfoSuggestion createFromParcel(Parcel in) {
			return new InfoSuggestion(in);
		}

		@Override public InfoSuggestion[] newArray(int size) {
			return new InfoSuggestion[size];
		}
	};
	//endregion

	public void setAddress(String address) {
		mAddress = address;
	}

	public static class ArrayPersister extends BaseDataType {

		public static final ArrayPersister sInstance = new ArrayPersister();

		public static InfoSuggestion[] deserialize(String data) {
			return Primitives.wrap(InfoSuggestion[].class).cast(GsonFactory.getCacheFactory()
					                                                    .fromJson(data,
					                                                              InfoSuggestion[].class));
		}

		public static ArrayPersister getSingleton() {
			return sInstance;
		}

		private String serialize(Object javaObject) {
			return GsonFactory.getCacheFactory().toJson(javaObject, InfoSuggestion[].class);
		}

		public ArrayPersister() {
			// Registers LONG_STRING with InfoSuggestion[] as the handled class, so a whole array
			// of places is stored as one JSON text column.
			super(SqlType.LONG_STRING, new Class[]{InfoSuggestion[].class});
		}

		//region Overriden Methods
		@Override
		public Object javaToSqlArg(FieldType fieldType, Object javaObject)
				throws SQLException {
			return serialize(javaObject);
		}

		@Override
		public Object parseDefaultString(FieldType fieldType, String dbObject)
				throws SQLException {
			return deserialize(dbObject);
		}

		@Override
		public Object resultStringToJava(FieldType fieldType, String dbObject, int columnPos)
				throws SQLException {
			// Parses the column string back into an array.
			return deserialize(dbObject);
		}

		@Override
		public Object resultToSqlArg(FieldType fieldType, DatabaseResults results, int columnPos)
				throws SQLException {
			return deserialize(results.getString(columnPos));
		}

		//endregion
	}

}
