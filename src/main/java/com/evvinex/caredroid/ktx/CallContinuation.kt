package com.evvinex.caredroid.ktx

/**
 * Result of perform: data on success, server error messages on an error response, or the exception
 * that stopped the call.
 */
data class CallContinuation<out T : Any>(
    val data: T? = null,
    val errors: List<String>? = null,
    val exception: Exception? = null,
)
