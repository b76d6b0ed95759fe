/*
 * Reads a query's result from the Apollo client's cache alone, with no network fetch.
 */
package com.evvinex.caredroid.careapp.content.graphql

import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor
import com.evvinex.caredroid.ktx.execute

suspend fun <D : Operation.Data, T, V : Operation.Variables> Query<D, T, V>.queryCachedData(): T? {
    // The data comes back nullable, so callers must handle a result the cache cannot supply.
    return ApolloExecutor.getInstance().client.query(this)
            .responseFetcher(ApolloResponseFetchers.CACHE_ONLY)
            .execute()
            .data()
}
