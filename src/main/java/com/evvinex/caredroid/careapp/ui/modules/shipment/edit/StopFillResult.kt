/*
 * Holds one stop-fill mutation's outcome (payload, GraphQL errors or a thrown exception), with a
 * derived message and success flag.
 */
package com.evvinex.caredroid.careapp.ui.modules.shipment.edit

import com.evvinex.caredroid.ktx.isNullOrEmpty
import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Mutation
import com.evvinex.caredroid.chimera.StopFillMutation

internal data class StopFillResult(
    val mutation: Mutation<StopFillMutation.Data, StopFillMutation.Data, StopFillMutation.Variables>,
    val data: StopFillMutation.StopFill? = null,
    val errors: List<Error>? = null,
    val exception: Exception? = null
) {
    /**
     * Null error messages are skipped; with no errors the text is empty rather than null.
     */
    val errorMessage: String = errors?.mapNotNull { it.message() }?.joinToString("\n").orEmpty()
    val success: Boolean get() = data != null && isNullOrEmpty(errors) && exception == null
}
