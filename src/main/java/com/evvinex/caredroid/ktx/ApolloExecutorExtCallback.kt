/*
 * Turns Apollo call outcomes into a single call of either a success lambda or a failure lambda.
 * Transport failures are sorted into offline, HTTP and other cases, and responses carrying GraphQL
 * errors also become failures. Every branch ends in processQueryResult, which picks the lambda by
 * the result type. Failures are reported to the bug reporter in every case except offline.
 */
package com.evvinex.caredroid.ktx

import android.os.Handler
import android.os.Looper
import com.apollographql.apollo.ApolloCall
import com.apollographql.apollo.api.Response
import com.apollographql.apollo.exception.ApolloException
import com.apollographql.apollo.exception.ApolloHttpException
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ChimeraServerException
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.NoNetworkException
import com.evvinex.caredroid.careapp.ui.modules.shipment.FailureResult
import com.evvinex.caredroid.careapp.ui.modules.shipment.QueryResult
import com.evvinex.caredroid.careapp.ui.modules.shipment.SuccessResult

class ApolloExecutorExtCallback<D>(
  private val onSuccess: (D) -> Unit,
  private val onFailure: (Exception) -> Unit) : ApolloCall.Callback<D>() {

  override fun onFailure(e: ApolloException) {
    // Connectivity is checked first, so while offline every failure, HTTP or not, becomes a
    // NoNetworkException and nothing is reported.
    if (!NetworkController.getInstance().isOnline()) {
      processQueryResult(FailureResult(NoNetworkException()), onSuccess, onFailure)
    } else if (e is ApolloHttpException) {
      // The raw HTTP response goes to HttpExecutor to map it to a server exception. When that
      // gives null, a ClientException naming the status code, e.g. 502, is used instead.
      val checkException: CareDroidException = HttpExecutor.getInstance().getServerException(HttpResponse(e.rawResponse())) ?: ClientException("Unhandled http error: ${e.code()}")

      whenLoggable("CZApollo", checkException.message!!)
      val serverException = checkException

      // Post callback to main thread
      Handler(Looper.getMainLooper()).post { processQueryResult(FailureResult(serverException), onSuccess, onFailure) }

      CareDroidBugReport.log(e.message())
      CareDroidBugReport.report(checkException)
    } else {
      CareDroidBugReport.report(e)
      processQueryResult(FailureResult(e), onSuccess, onFailure)
    }
  }

  override fun onResponse(response: Response<D>) {
    if (response.hasErrors()) {
      // GraphQL errors arrive as a normal response, so they are checked before the data and turned
      // into a reported ChimeraServerException.
      val exception = ChimeraServerException(response.errors()!!)
      CareDroidBugReport.report(exception)
      processQueryResult(FailureResult(exception), onSuccess, onFailure)
    } else {
      processQueryResult(SuccessResult(response.data()!!), onSuccess, onFailure)
    }
  }
}

/**
 * Hands a query outcome to the matching callback.
 */
internal fun <T> processQueryResult(result: QueryResult<T>, onSuccess: (T) -> Unit, onFailure: (Exception) -> Unit) {
  // Only SuccessResult and FailureResult are matched, and each runs exactly one of the two
  // lambdas.
  when (result) {
    is SuccessResult -> onSuccess(result.result)
    is FailureResult -> onFailure(result.exception)
  }
}
