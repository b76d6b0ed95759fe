/*
 * Holds one address part decoded by Gson from the address_components JSON: a long name, a short
 * name and the type tags that say which part it is. Type lists the tag values that
 * AddressComponentList searches for. Instances cross component boundaries through Parcel, so the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them: long name,
 * short name, types.
 */
package com.evvinex.caredroid.careapp.model.google;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class AddressComponent extends BaseModel implements Parcelable {
	public static final String LONG_NAME = "long_name";
	public static final String SHORT_NAME = "short_name";
	public static final String TYPES = "types";

	@SerializedName(LONG_NAME)
	public String mLongName;

	@SerializedName(SHORT_NAME)
	public String mShortName;

	@SerializedName(TYPES)
	public List<String> mTypes;

	public interface Type {
		String ROUTE = "route";
		String STREET_NUMBER = "street_number";
		String LOCALITY = "locality";
		String ADMINISTRATIVE_AREA_LEVEL_1 = "administrative_area_level_1";
		String POSTAL_CODE = "postal_code";
		String COUNTRY = "country";
		String SUBLOCALITY = "sublocality";
		String SUBLOCALITY_LEVEL_1 = "sublocality_level_1";
		String SUBLOCALITY_LEVEL_2 = "sublocality_level_2";
		String SUBLOCALITY_LEVEL_3 = "sublocality_level_3";
		String SUBLOCALITY_LEVEL_4 = "sublocality_level_4";
		String SUBLOCALITY_LEVEL_5 = "sublocality_level_5";
	}

	public List<String> getTypes() {
		// A missing types array yields a fresh empty list on each call, so callers can loop
		// without a null check. The new list is not stored, so adding to it changes nothing here.
		return mTypes == null ? new ArrayList<String>() : mTypes;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(mLongName);
		dest.writeString(mShortName);
		dest.writeStringList(mTypes);
	}

	public static final Creator<AddressComponent> CREATOR = new Creator<AddressComponent>() {
		@Override public AddressComponent createFromParcel(Parcel in) {
			return new AddressComponent(in);
		}

		@Override public AddressComponent[] newArray(int size) {
			return new AddressComponent[size];
		}
	};

	public AddressComponent(Parcel in) {
		mLongName = in.readString();
		mShortName = in.readString();
		mTypes = in.createStringArrayList();
	}
}
