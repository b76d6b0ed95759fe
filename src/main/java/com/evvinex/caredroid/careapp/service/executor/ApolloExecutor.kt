/*
 * Builds one process-wide Apollo GraphQL client aimed at the settings endpoint plus "/chimera". It
 * reuses the shared HTTP client with an added interceptor, caches normalized responses in an
 * in-memory layer chained over a SQL store, and maps the DATE scalar through a custom adapter.
 * createInstance must run before getInstance. Fields initialize in declaration order, so the cache
 * factories and adapter exist before client is built.
 */
package com.evvinex.caredroid.careapp.service.executor

import android.content.Context

import com.apollographql.apollo.ApolloClient
import com.apollographql.apollo.cache.normalized.lru.EvictionPolicy
import com.apollographql.apollo.cache.normalized.lru.LruNormalizedCacheFactory
import com.apollographql.apollo.cache.normalized.sql.ApolloSqlHelper
import com.apollographql.apollo.cache.normalized.sql.SqlNormalizedCacheFactory
import com.evvinex.caredroid.careapp.controller.SettingsController
import com.evvinex.caredroid.careapp.service.executor.interceptor.ApolloChimeraInterceptor
import com.evvinex.caredroid.chimera.type.CustomType

class ApolloExecutor(context: Context) {

    /**
     * Read once when the instance is built, so a later endpoint change in settings never reaches
     * this client.
     */
    private val baseUrl = SettingsController.getInstance().endpoint + "/chimera" // TODO : Refactor URLs to make them clean and centralized

    private val apolloSqlHelper = ApolloSqlHelper(context, "caredroid")
    private val sqlNormalizedCacheFactory = SqlNormalizedCacheFactory(apolloSqlHelper)
    /**
     * Caps the in-memory layer at 10 * 1024 = 10240 bytes.
     */
    private val evictionPolicy = EvictionPolicy.builder().maxSizeBytes(10 * 1024).build()
    private val lruCacheFactory = LruNormalizedCacheFactory(evictionPolicy)
    // In-memory LRU cache backed by the SQL cache
    private val chainedCacheFactory = lruCacheFactory.chain(sqlNormalizedCacheFactory)
    private val dateCustomTypeAdapter = DateCustomTypeAdapter()

    val client: ApolloClient = ApolloClient.builder()
                    .okHttpClient(HttpExecutor.getInstance().getClient()
                            .newBuilder()
                            .addInterceptor(ApolloChimeraInterceptor(context))
                            .build())
                    .serverUrl(baseUrl)
                    .normalizedCache(chainedCacheFactory)
                    .addCustomTypeAdapter(CustomType.DATE, dateCustomTypeAdapter)
                    .build()

    /**
     * Clears the HTTP response cache and the normalized store; execute() runs the store clear
     * synchronously.
     */
    fun clearCache() {
        client.clearHttpCache()
        client.apolloStore().clearAll().execute()
    }

    companion object {
        @Volatile
        private var INSTANCE: ApolloExecutor? = null

        @JvmStatic
        @Synchronized fun createInstance(context: Context) {
            // Later calls are ignored, so the first context passed is the one kept.
            if (null == INSTANCE) {
                INSTANCE = ApolloExecutor(context)
            }
        }

        fun getInstance(): ApolloExecutor {
            // Throws NullPointerException if createInstance has not run yet.
            return INSTANCE!!
        }
    }
}
