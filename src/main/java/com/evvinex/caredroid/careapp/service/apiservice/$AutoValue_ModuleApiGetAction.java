package com.evvinex.caredroid.careapp.service.apiservice;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.BelovedsModuleApi;

abstract class $AutoValue_ModuleApiGetAction extends ModuleApiGetAction {

    $AutoValue_ModuleApiGetAction(SyncParameters syncParameters, long personLocalId, long token,
                                  Class<? extends BelovedsModuleApi> moduleApiClass) {
        super(syncParameters, personLocalId, token, moduleApiClass);
    }
}
