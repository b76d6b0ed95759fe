package com.evvinex.caredroid.careapp.amalia.ui

/**
 * Component that handles hardware back press through a cache of [AmaliaBackPressInterceptor]s.
 */
interface AmaliaBackPressDelegator {
    /**
     * Holders expose one cache so interceptors registered by views are dropped with the holder's
     * lifecycle.
     */
    val backPressInterceptorsCache: AmaliaBackPressInterceptorsCache
}
