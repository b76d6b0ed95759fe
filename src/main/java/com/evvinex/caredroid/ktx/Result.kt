package com.evvinex.caredroid.ktx

import kotlinx.coroutines.CancellationException

/**
 * Runs the block and keeps what it threw as a failed result; a coroutine cancellation is passed
 * on, so a cancelled job still stops.
 */
inline fun <T> runSafely(block: () -> T): Result<T> =
    try {
        Result.success(block())
    } catch (e: CancellationException) {
        throw e
    } catch (e: Throwable) {
        Result.failure(e)
    }

/**
 * Runs the action with the exception when the result failed; the block may suspend.
 */
inline fun <T> Result<T>.onFailure(action: (Throwable) -> Unit): Result<T> {
    exceptionOrNull()?.let(action)
    return this
}
