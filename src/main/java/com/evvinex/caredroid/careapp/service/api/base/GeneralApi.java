/*
 * Declares a single read operation returning a caller-chosen type T, scoped by session, sync
 * parameters, the current Person and string query parameters.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

import java.util.Map;

public interface GeneralApi<T>
{

    public T get(Context context, Session session, SyncParameters syncParameters,
                 Person currentBeloved, Map<String, String> queryParams) throws Exception;

}
