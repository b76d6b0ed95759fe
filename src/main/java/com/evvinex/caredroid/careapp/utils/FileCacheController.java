package com.evvinex.caredroid.careapp.utils;

import android.content.Context;

import java.util.HashMap;

/**
 * The controller of the filecache
 */
public class FileCacheController
{
    public static FileCacheController sInstance;
    /**
     * Lock used for singleton access on this class
     */
    public static final Object sLock = new Object();

    /**
     * Factory method creating a FileCacheController singleton instance
     *
     * @param context The context
     * @see #getInstance()
     */
    public static synchronized FileCacheController createInstance(final Context context)
    {
        // Built only once. Later calls return the same instance whatever context is passed.
        if (sInstance == null)
        {
            context.getApplicationContext();
            sInstance = new FileCacheController();
        }
        return sInstance;
    }

    /**
     * @return The FileCacheController instance
     * @see #createInstance(Context) for creation
     */
    public static FileCacheController getInstance()
    {
        synchronized (sLock)
        {
            if (sInstance == null)
            {
                // Thrown until createInstance() has run.
                throw new IllegalStateException("File cache controller instance invalid");
            }
            return sInstance;
        }
    }

    public final HashMap<String, FileCache> mCaches = new HashMap<String, FileCache>();
    public FileCache findCache(final String id) {
        synchronized (sLock)
        {
        	return mCaches.get(id);
        }
    }
    
    /**
     * One FileCache per unique name, created under sLock. The first params for a name win, and
     * later params for the same name are ignored.
     */
    public FileCache findOrCreateCache(final FileCache.FileCacheParams params) {
        synchronized (sLock)
        {
        	if (mCaches.containsKey(params.mUniqueName) == false) {
        		mCaches.put(params.mUniqueName, new FileCache(params));
        	}
        	return mCaches.get(params.mUniqueName);
        }
    }
}
