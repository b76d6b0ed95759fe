/*
 * Lets a module GET action travel through a `Parcel`. It holds sync parameters, person local id,
 * token and the `BelovedsModuleApi` subclass to call. `writeToParcel` writes these four values in
 * order, and `CREATOR` reads them back in the same order. The two must stay aligned.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

final class AutoValue_ModuleApiGetAction extends $AutoValue_ModuleApiGetAction {
  public static final Parcelable.Creator<AutoValue_ModuleApiGetAction> CREATOR = new Parcelable.Creator<AutoValue_ModuleApiGetAction>() {
    @Override public AutoValue_ModuleApiGetAction createFromParcel(Parcel in) {
      return new AutoValue_ModuleApiGetAction(
          ((SyncParameters) in.readParcelable(ModuleApiGetAction.class.getClassLoader())), 
          in.readLong(), 
          in.readLong(), 
          ((Class) in.readSerializable()));
    }
    @Override public AutoValue_ModuleApiGetAction[] newArray(int size) {
      return new AutoValue_ModuleApiGetAction[size];
    }
};
  AutoValue_ModuleApiGetAction(
      SyncParameters syncParameters, 
      long personLocalId, 
      long token, 
      Class<? extends BelovedsModuleApi> moduleApiClass) {
    super(syncParameters, personLocalId, token, moduleApiClass);
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(getSyncParameters(), flags);
    dest.writeLong(getPersonLocalId());
    dest.writeLong(getToken());
    dest.writeSerializable(getModuleApiClass());
  }
  @Override 
  public int describeContents() {
    return 0;
  }
}
