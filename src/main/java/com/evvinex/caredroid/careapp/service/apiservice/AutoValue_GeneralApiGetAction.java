/*
 * Lets a general GET action travel through a `Parcel`. It holds sync parameters, person local id,
 * token, the `GeneralApi` class and query parameters. `writeToParcel` writes these five values in
 * a fixed order, and `CREATOR` reads them back in exactly that order. Any change to one side must
 * be mirrored on the other.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;

import java.util.Map;

final class AutoValue_GeneralApiGetAction<R> extends $AutoValue_GeneralApiGetAction<R> {
  public static final Parcelable.Creator<AutoValue_GeneralApiGetAction> CREATOR = new Parcelable.Creator<AutoValue_GeneralApiGetAction>() {
    @Override public AutoValue_GeneralApiGetAction createFromParcel(Parcel in) {
      return new AutoValue_GeneralApiGetAction(
          ((SyncParameters) in.readParcelable(GeneralApiGetAction.class.getClassLoader())), 
          in.readLong(), 
          in.readLong(), 
          ((Class) in.readSerializable()), 
          ((Map<String, String>) in.readHashMap(GeneralApiGetAction.class.getClassLoader())));
    }
    @Override public AutoValue_GeneralApiGetAction[] newArray(int size) {
      return new AutoValue_GeneralApiGetAction[size];
    }
};
  AutoValue_GeneralApiGetAction(
      SyncParameters syncParameters, 
      long personLocalId, 
      long token, 
      Class<? extends GeneralApi> generalApiClass, 
      Map<String, String> queryParameters) {
    super(syncParameters, personLocalId, token, generalApiClass, queryParameters);
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(getSyncParameters(), flags);
    dest.writeLong(getPersonLocalId());
    dest.writeLong(getToken());
    dest.writeSerializable(getGeneralApiClass());
    dest.writeMap(getQueryParameters());
  }
  @Override 
  public int describeContents() {
    // 0 means the parcel contains no file descriptors.
    return 0;
  }
}
