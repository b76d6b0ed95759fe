package com.evvinex.caredroid.careapp.service.sync.connectors.base;

import android.content.Context;
import android.content.SyncResult;

import com.evvinex.caredroid.careapp.content.Content;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.model.base.SyncParameters;

/**
 * Base class for any connector
 */
public abstract class BaseConnector
{
    /**
     * true if the connector requires classes prefetch
     */
    public boolean mPrefetchRequired;


    /***********************************************************************************************
     * CONSTRUCTOR
     **********************************************************************************************/

    public BaseConnector(boolean prefetchRequired)
    {
        // Public and not final, so callers may read or change it after construction.
        mPrefetchRequired = prefetchRequired;
    }


    /***********************************************************************************************
     * ABSTRACT IMPLEMENTATION
     **********************************************************************************************/

    /**
     * Main synchronization method that must be implemented for every connector classes
     *
     * @param context    application context
     * @param content    content manager
     * @param session    session parameters
     * @param parameters synchronization parameters
     * @param model      model that is being synced
     * @param syncResult result of the synchronization
     */
    public abstract void sync(Context context, Content content, Session session, SyncParameters parameters, Object model, SyncResult syncResult) throws Exception;

    /**
     * @return list of supported models names
     */
    public String[] supportedEntities()
    {
        return null;
    }
}
