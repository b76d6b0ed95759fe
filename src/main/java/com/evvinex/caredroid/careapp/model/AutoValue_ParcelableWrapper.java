/*
 * Carries a Bundle plus a Class through a Parcel: writeToParcel writes the Bundle, then the Class
 * as a Serializable, and CREATOR reads them back in that order. CREATOR uses raw types because the
 * type parameter T is not known when reading.
 */
package com.evvinex.caredroid.careapp.model;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

final class AutoValue_ParcelableWrapper<T extends Parcelable> extends $AutoValue_ParcelableWrapper<T> {

  AutoValue_ParcelableWrapper(
      final Bundle bundle,
      final Class<?> clazz) {
    super(bundle, clazz);
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    dest.writeBundle(getBundle());
    dest.writeSerializable(getClazz());
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @SuppressWarnings("rawtypes")
  public static final Creator<AutoValue_ParcelableWrapper> CREATOR = new Creator<AutoValue_ParcelableWrapper>() {
    @Override
    public AutoValue_ParcelableWrapper createFromParcel(final Parcel in) {
      return new AutoValue_ParcelableWrapper(
          in.readBundle(ParcelableWrapper.class.getClassLoader()),
          (Class<?>) in.readSerializable());
    }

    @Override
    public AutoValue_ParcelableWrapper[] newArray(int size) {
      return new AutoValue_ParcelableWrapper[size];
    }
  };
}
