package com.evvinex.caredroid.careapp.service.apiservice;

import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.api.base.GeneralApi;

import java.util.Map;

abstract class $AutoValue_GeneralApiGetAction<R> extends GeneralApiGetAction<R> {

    $AutoValue_GeneralApiGetAction(SyncParameters syncParameters, long personLocalId, long token,
                                   Class<? extends GeneralApi> generalApiClass, Map<String, String> queryParameters) {
        super(syncParameters, personLocalId, token, generalApiClass, queryParameters);
    }
}
