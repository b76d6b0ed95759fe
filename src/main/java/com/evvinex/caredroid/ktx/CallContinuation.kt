package com.evvinex.caredroid.ktx

/**
 * Result of perform: data on success, server error messages on an error response, or the exception
 * that stopped the call.
 */
data class CallContinuation<out T : Any>(
    val data: T? = null,
    val errors: List<String>? = null,
    val exception: Exception? = null,
) {
    /**
     * Hands the outcome to exactly one of the callbacks: the data when the call succeeded, the
     * server's error messages on an error response, otherwise the exception that stopped the call.
     */
    fun result(onData: (T) -> Unit, onErrors: (List<String>) -> Unit, onException: (Exception) -> Unit) {
        when {
            data != null -> onData(data)
            errors != null -> onErrors(errors)
            else -> onException(exception ?: IllegalStateException("No response"))
        }
    }
}
