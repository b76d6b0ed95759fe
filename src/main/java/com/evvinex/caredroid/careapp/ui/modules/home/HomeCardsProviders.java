/*
 * Lazily created, process-wide single instance that holds a context and a list of card providers.
 * The first call to getInstance creates it with that caller's context, and later calls return the
 * same object and ignore their argument.
 */
package com.evvinex.caredroid.careapp.ui.modules.home;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class HomeCardsProviders {

    private static final  String TAG = HomeCardsProviders.class.getSimpleName();

    private static HomeCardsProviders sInstance = null;
    private static final Object sLock = new Object();

    private final List<HomeCardsProviders$Provider> mProviderList = new ArrayList<HomeCardsProviders$Provider>(3);
    private final Context mContext;

    private HomeCardsProviders(Context context) {
        mContext = context;
    }

    public static HomeCardsProviders getInstance(Context context) {
        // The shared lock makes the null check and the creation one step, so two threads cannot
        // create two instances.
        synchronized (sLock) {
            if (sInstance == null) {
                sInstance = new HomeCardsProviders(context);
            }
            return sInstance;
        }
    }
}
