/*
 * Implements ModuleApi with Person as the context data type and any BaseModel subtype as the
 * passed item. The get and post methods each hand back a new LinkedItems, while put and delete
 * return without doing anything, so callers of get and post always receive a non-null result.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

public class BelovedsModuleApi<T extends BaseModel> implements ModuleApi<T, Person>
{

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters parameters, Person data) throws Exception
    {
        // A new instance on every call, so results are never shared between callers and never
        // null.
        return new LinkedItems();
    }

    @Override
    public LinkedItems post(Context context, Session session, SyncParameters parameters, Person data, T passedData) throws Exception
    {
        return new LinkedItems();
    }

    @Override
    public void put(Context context, Session session, SyncParameters parameters, Person data, T passedData) throws Exception
    {
    }

    @Override
    public void delete(Context context, Session session, SyncParameters parameters, Person data, T passedData) throws Exception
    {
    }
}
