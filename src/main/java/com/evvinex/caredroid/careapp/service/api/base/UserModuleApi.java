/*
 * Implements ModuleApi for Person context data, with passed items restricted to BaseCachedModel
 * subtypes. The get and post methods each return a new LinkedItems, and put and delete return
 * without doing anything. It matches the Beloveds variant except for this narrower bound on T.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.Person;
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

public class UserModuleApi<T extends BaseCachedModel> implements ModuleApi<T, Person>
{

    @Override
    public LinkedItems get(Context context, Session session, SyncParameters parameters, Person data) throws Exception
    {
        // A fresh instance on each call keeps the result non-null and unshared.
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
