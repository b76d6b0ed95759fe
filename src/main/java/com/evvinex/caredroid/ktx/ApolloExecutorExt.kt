/*
 * Runs a GraphQL query on the shared Apollo client and delivers the result to the given callback
 * on the main thread. The caller chooses between network-only fetching and cache-then-network.
 */
package com.evvinex.caredroid.ktx

import android.os.Handler
import android.os.Looper
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.ApolloCallback
import com.apollographql.apollo.api.Operation
import com.apollographql.apollo.api.Query
import com.apollographql.apollo.fetcher.ApolloResponseFetchers
import com.apollographql.apollo.fetcher.ResponseFetcher
import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor

fun <D : Operation.Data, V : Operation.Variables, T : Query<D, D, V>> T.fetch(
  callback: ApolloCall.Callback<D>,
  networkOnly: Boolean) {

  // With CACHE_AND_NETWORK the callback can be invoked for the cached response and again for the
  // network one.
  val fetcher: ResponseFetcher = if (networkOnly) ApolloResponseFetchers.NETWORK_ONLY else ApolloResponseFetchers.CACHE_AND_NETWORK
  val callback = ApolloCallback.wrap(callback, Handler(Looper.getMainLooper()))
  ApolloExecutor.getInstance().client
    .query(this).responseFetcher(fetcher)
    .enqueue(callback)
}
