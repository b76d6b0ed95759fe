/*
 * Failure case of QueryResult that carries the thrown exception instead of data.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

internal class FailureResult<out T>(val exception: Exception) : QueryResult<T>()
