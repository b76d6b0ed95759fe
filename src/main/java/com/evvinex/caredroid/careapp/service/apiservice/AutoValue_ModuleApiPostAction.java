/*
 * Lets a module POST action travel through a `Parcel`. It carries sync parameters, person local
 * id, token, the `BelovedsModuleApi` subclass and the model to send, wrapped in a
 * `ParcelableWrapper`. `writeToParcel` and `CREATOR` handle the five values in one shared order.
 * Reordering either side would feed values into the wrong constructor arguments.
 */
package com.evvinex.caredroid.careapp.service.apiservice;

import android.os.Parcel;
import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.ParcelableWrapper;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

final class AutoValue_ModuleApiPostAction<T extends BaseModel & Parcelable> extends $AutoValue_ModuleApiPostAction<T> {
  public static final Parcelable.Creator<AutoValue_ModuleApiPostAction> CREATOR = new Parcelable.Creator<AutoValue_ModuleApiPostAction>() {
    @Override public AutoValue_ModuleApiPostAction createFromParcel(Parcel in) {
      return new AutoValue_ModuleApiPostAction(
          ((SyncParameters) in.readParcelable(ModuleApiPostAction.class.getClassLoader())), 
          in.readLong(), 
          in.readLong(), 
          ((Class) in.readSerializable()), 
          ((ParcelableWrapper) in.readParcelable(ModuleApiPostAction.class.getClassLoader())));
    }
    @Override public AutoValue_ModuleApiPostAction[] newArray(int size) {
      return new AutoValue_ModuleApiPostAction[size];
    }
};
  AutoValue_ModuleApiPostAction(
      SyncParameters syncParameters, 
      long personLocalId, 
      long token, 
      Class<? extends BelovedsModuleApi> moduleApiClass, 
      ParcelableWrapper modelWrapper) {
    super(syncParameters, personLocalId, token, moduleApiClass, modelWrapper);
  }
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeParcelable(getSyncParameters(), flags);
    dest.writeLong(getPersonLocalId());
    dest.writeLong(getToken());
    dest.writeSerializable(getModuleApiClass());
    // Written last to match the read order in `CREATOR`; `flags` is forwarded to the wrapper's own
    // write.
    dest.writeParcelable(getModelWrapper(), flags);
  }
  @Override 
  public int describeContents() {
    return 0;
  }
}
