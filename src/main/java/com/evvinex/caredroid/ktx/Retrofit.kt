/*
 * Runs a Retrofit call synchronously under the session lock and folds the outcome into a
 * CallContinuation. The receiver builds the call. The session is then probed and the call
 * executed. The response is split into body, parsed server errors or an exception, with the lock
 * released in a finally block.
 */
package com.evvinex.caredroid.ktx


import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.service.api.community.model.ErrorResponse

import retrofit2.Call

/**
 * If the session is inactive or the lock is refused, nothing runs and every field stays null, so
 * CallContinuation.result reports IllegalStateException("No response").
 */
fun <T, C : Any> T.perform(call: T.() -> Call<C>): CallContinuation<C> {
    val retrofitCall = call()
    var data: C? = null
    var errorBody: ErrorResponse? = null

    var sessionException: Exception? = null
    var initialNetworkException: Exception? = null
    var unknownResponseException: Exception? = null

    val startTimeMillis = System.currentTimeMillis()

    // The request only runs while the active session is locked.
    try {
        SessionController.getInstance().let {
            if (it.isSessionActive && SessionController.getInstance().lockSession("Retrofit")) {
                try {
                    try {
                        // A throw here records a session exception and skips the request.
                        SessionController.getInstance().get()
                    } catch (e: Exception) {
                        sessionException = e
                        whenLoggable("CZDb", "Caught exception in runWithSafeSessionCheck() - $sessionException")
                    }
                    if (sessionException == null) {
                        try {
                            val response = retrofitCall.execute()
                            if (response.isSuccessful) {
                                data = response.body()
                            } else {
                                try {
                                    // A missing or unparsable error body is treated as an unknown
                                    // response and reported along with the URL and status code.
                                    errorBody = response.errorBody()
                                        ?.let { deserialize(it.string(), ErrorResponse::class.java) } ?: throw NullPointerException()
                                } catch (e: Exception) {
                                    unknownResponseException = e
                                    val combinedLog = "Request url: ${retrofitCall.request().url()}, response code: ${response.code()}"
                                    Jalvibex.log(combinedLog, JalvibexLogLevel.Debug)
                                    CareDroidBugReport.report(e)
                                }
                            }
                        } catch (e: Exception) {
                            initialNetworkException = e
                        }
                    }
                } finally {
                    whenLoggable("CZDb", "Running finally block in runWithSafeSessionCheck() - $sessionException")
                    // Reached only after lockSession succeeded, so this unlock always pairs with
                    // that lock, even when the request throws.
                    SessionController.getInstance().unlockSession()
                }
            }
        }
    } catch (e: Exception) {
        // Catches failures from checking, locking or unlocking the session.
        unknownResponseException = e
        whenLoggable("CZDb", "runSafely() - caught exception: $e")
        CareDroidBugReport.report(e)
    }

    return CallContinuation(
        data = data,
        errors = errorBody?.errors,
        exception = sessionException ?: if (initialNetworkException != null && unknownResponseException == null) {
            initialNetworkException
        } else {
            unknownResponseException ?: initialNetworkException
        }
    )
}
