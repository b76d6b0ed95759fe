/*
 * Abstract base for modules over cached models that supplies put and delete doing nothing and a
 * get returning null, so a subclass has to implement only post.
 */
package com.evvinex.caredroid.careapp.service.api.base;

import android.content.Context;

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems;

public abstract class SimpleModuleApi<T extends BaseCachedModel, S extends BaseCachedModel> implements ModuleApi<T, S>
{
    public void put(Context context, Session session, SyncParameters syncParameters, S data, T passedData) throws Exception
    {
    }

    public void delete(Context context, Session session, SyncParameters syncParameters, S data, T passedData) throws Exception
    {
    }

    public LinkedItems get(Context context, Session session, SyncParameters syncParameters, S data) throws Exception
    {
        // Returns null, unlike the Person-based modules that return a new LinkedItems, so callers
        // of this get must handle a null result.
        return null;
    }
}
