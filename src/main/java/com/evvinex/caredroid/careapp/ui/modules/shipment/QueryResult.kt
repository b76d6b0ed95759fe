/*
 * Sealed base for query outcomes; FailureResult is one of its variants.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment

internal sealed class QueryResult<out T>
