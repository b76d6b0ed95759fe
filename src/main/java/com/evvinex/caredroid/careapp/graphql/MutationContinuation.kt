/*
 * Bundles an Apollo mutation with its outcome: typed data, GraphQL errors or an exception, each
 * left null when absent.
 */
package com.evvinex.caredroid.careapp.graphql

import com.apollographql.apollo.api.Error
import com.apollographql.apollo.api.Mutation
import com.apollographql.apollo.api.Operation

data class MutationContinuation<D: Operation.Data, T, V: Operation.Variables>(
        val mutation: Mutation<D, T, V>,
        val data: T? = null,
        val errors: List<Error>? = null,
        val exception: Exception? = null
)
