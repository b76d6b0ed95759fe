/*
 * Carries the value of a successful query as a QueryResult.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

internal class SuccessResult<out T>(val result: T) : QueryResult<T>()
