/*
 * Wraps a single connectivity flag. build only forwards it to the constructor, and the field stays
 * mutable after creation.
 */
package com.evvinex.caredroid.careapp.events.network;

import com.squareup.otto.Produce;

public class NetworkStatusChangeEvent {

    public boolean mIsConnected;

    public NetworkStatusChangeEvent(boolean isConnected) {
        mIsConnected = isConnected;
    }

    @Produce
    public static NetworkStatusChangeEvent build(boolean isConnected) {
        return new NetworkStatusChangeEvent(isConnected);
    }
}
