/*
 * Records a failed content update between two versions. For example, 83 to 84 gives the message
 * "Content Update Failure: -> 83 to 84". The original exception is kept, along with its message
 * and its cause's message, which are empty when absent.
 */
package com.evvinex.caredroid.careapp.content

class WrappedUpdateException internal constructor(oldVersion: Int, newVersion: Int, originalException: Exception) :
    RuntimeException("Content Update Failure: -> $oldVersion" + " to " + newVersion, originalException) {

    @JvmField val originalException = originalException
    @JvmField val messageStr = originalException.message.orEmpty()
    @JvmField val causeStr = originalException.cause?.message.orEmpty()
}
