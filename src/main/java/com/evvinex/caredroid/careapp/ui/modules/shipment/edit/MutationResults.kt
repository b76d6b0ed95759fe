/*
 * Summarizes a batch of stop-fill results into flags and one joined error text, all computed once
 * at construction.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import com.evvinex.caredroid.ktx.isNullOrEmpty
import com.evvinex.caredroid.ktx.isPresent
import com.apollographql.apollo.exception.ApolloNetworkException

internal class MutationResults(val stopFillResults: List<StopFillResult>) {
    /**
     * Vacuously true for an empty list; otherwise each result needs no exception and both error
     * lists passing isNullOrEmpty.
     */
    val stopFillSuccess: Boolean = stopFillResults.all { result ->
        result.exception == null && isNullOrEmpty(result.errors) &&
            isNullOrEmpty(result.data?.requestErrors)
    }

    val networkIssue: Boolean = stopFillResults.any { it.exception is ApolloNetworkException }

    val errorsPresent: Boolean = stopFillResults.any { isPresent(it.errors) }

    val allErrorMessages: String = stopFillResults.joinToString("\n") { result -> result.errorMessage }
}
