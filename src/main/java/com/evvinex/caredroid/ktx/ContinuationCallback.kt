/*
 * Bridges an Apollo callback to a coroutine. A response, GraphQL errors included, resumes the
 * continuation with its value, and a failure resumes it with the ApolloException.
 */
package com.evvinex.caredroid.ktx

import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class ContinuationCallback<T>(private val continuation: Continuation<Response<T>>) : ApolloCall.Callback<T>() {

  override fun onFailure(e: ApolloException) {
    continuation.resumeWithException(e)
  }

  override fun onResponse(response: Response<T>) {
    continuation.resume(response)
  }
}
