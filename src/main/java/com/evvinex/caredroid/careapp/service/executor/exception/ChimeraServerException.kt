/*
 * Exception raised when a Chimera request comes back with errors, listing each error on its own
 * line in the message.
 */
package com.evvinex.caredroid.careapp.service.executor.exception

import com.evvinex.caredroid.CareDroidException
import com.apollographql.apollo.api.Error

internal class ChimeraServerException(errors: List<Error>) :
        CareDroidException("Chimera request returned errors: ${errors.joinToString(separator = "\n")}")
