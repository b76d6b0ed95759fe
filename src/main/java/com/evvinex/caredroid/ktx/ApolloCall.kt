package com.evvinex.caredroid.ktx

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import kotlin.coroutines.suspendCoroutine

/**
 * Runs the call and suspends until its response; a failure is thrown as the ApolloException.
 */
suspend fun <T> ApolloCall<T>.execute(): Response<T> =
    suspendCoroutine { continuation -> enqueue(ContinuationCallback(continuation)) }
