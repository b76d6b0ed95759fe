/*
 * Holds one StorageController, built on the first createInstance call; construction runs
 * update(false) under the instance monitor and the static sLock.
 */
package com.evvinex.caredroid.careapp.controller;

import android.content.Context;

public class StorageController
{
    public static StorageController sInstance;

    /**
     * Lock
     */
    public static Object sLock = new Object();

    public StorageController()
    {
        super();
        update(false);
    }

    /**
     * Create the {@link StorageController} instance
     */
    public static synchronized StorageController createInstance(final Context context)
    {
        // Later calls return the first instance and ignore their context.
        if (sInstance == null)
        {
            context.getApplicationContext();
            sInstance = new StorageController();
        }
        return (sInstance);
    }

    /**
     * Update storage controller
     */
    public synchronized void update(final boolean checkExternalCache)
    {
        synchronized (sLock)
        {
        }
    }
}
