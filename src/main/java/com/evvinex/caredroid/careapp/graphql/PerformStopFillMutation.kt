package com.evvinex.caredroid.careapp.graphql

import com.evvinex.caredroid.careapp.service.executor.ApolloExecutor
import com.evvinex.caredroid.chimera.StopFillMutation
import com.evvinex.caredroid.ktx.execute

/**
 * Sends the stop-fill mutation [mutation] gives and suspends until it is answered; a failed call
 * comes back as the continuation's exception.
 */
suspend fun performStopFillMutation(
        mutation: () -> StopFillMutation
): MutationContinuation<StopFillMutation.Data, StopFillMutation.Data, StopFillMutation.Variables> {
    val stopFillMutation = mutation()
    return try {
        val response = ApolloExecutor.getInstance().client.mutate(stopFillMutation).execute()
        MutationContinuation(stopFillMutation, response.data(), response.errors())
    } catch (e: Exception) {
        MutationContinuation(stopFillMutation, exception = e)
    }
}
