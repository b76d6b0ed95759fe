/*
 * Defines the four operations a module exposes: get, post, put and delete. Each receives the
 * Android context, the session, the sync parameters and a data object of type S, and the three
 * writes also take a passed item of type T. Only get and post return LinkedItems; put and delete
 * return nothing.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

public interface ModuleApi<T extends BaseModel, S extends BaseModel>
{

    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, S data) throws Exception;

    public LinkedItems post(Context context, Session session, SyncParameters syncParameters, S data, T passedData) throws Exception;

    public void put(Context context, Session session, SyncParameters syncParameters, S data, T passedData) throws Exception;

    public void delete(Context context, Session session, SyncParameters syncParameters, S data, T passedData) throws Exception;

}
