package com.evvinex.caredroid.careapp.service.apiservice;

import android.os.Parcelable;

import com.evvinex.caredroid.careapp.model.ParcelableWrapper;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

abstract class $AutoValue_ModuleApiPostAction<T extends BaseModel & Parcelable> extends ModuleApiPostAction<T> {

    $AutoValue_ModuleApiPostAction(SyncParameters syncParameters, long personLocalId, long token,
                                   Class<? extends BelovedsModuleApi> moduleApiClass, ParcelableWrapper modelWrapper) {
        super(syncParameters, personLocalId, token, moduleApiClass, modelWrapper);
    }
}
