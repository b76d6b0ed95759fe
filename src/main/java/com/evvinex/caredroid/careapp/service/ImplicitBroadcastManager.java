package com.evvinex.caredroid.careapp.service;

import android.content.BroadcastReceiver;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps track of the broadcast receivers registered for implicit broadcasts.
 */
public class ImplicitBroadcastManager {

    // C L A S S    M E M B E R S

    /**
     * Static singleton of the broadcast manager
     */
    public static ImplicitBroadcastManager INSTANCE = new ImplicitBroadcastManager();

    /**
     * Keep track of the initialization state of the receivers.
     */
    public boolean mReceiversInitialized;

    /**
     * Registered broadcast receivers
     */
    public final Set<BroadcastReceiver> mRegisteredReceivers = new HashSet<BroadcastReceiver>();

    /**
     * Context classes whose requests were skipped
     */
    public final Set<Class<? extends Context>> mSkippedRequests = new HashSet<Class<? extends Context>>();

}
