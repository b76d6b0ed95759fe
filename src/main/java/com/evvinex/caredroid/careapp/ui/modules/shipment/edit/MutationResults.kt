package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import androidx.transition.ViewGroupUtilsApi14
import com.apollographql.apollo.exception.ApolloNetworkException

internal class MutationResults(val stopFillResults: List<StopFillResult>) {
    /**
     * all() is true for an empty list, so no results counts as success. Unlike
     * StopFillResult.success, this ignores missing data but also fails on request errors inside
     * the payload.
     */
    val stopFillSuccess: Boolean = stopFillResults.all { result ->
        result.exception == null && ViewGroupUtilsApi14.isNullOrEmpty(result.errors) &&
            ViewGroupUtilsApi14.isNullOrEmpty(result.data?.requestErrors)
    }

    val networkIssue: Boolean = stopFillResults.any { it.exception is ApolloNetworkException }

    val errorsPresent: Boolean = stopFillResults.any { ViewGroupUtilsApi14.isPresent(it.errors) }

    /**
     * Results without errors add empty entries, so the joined text can hold blank lines.
     */
    val allErrorMessages: String = stopFillResults.joinToString("\n") { result -> result.errorMessage }
}
