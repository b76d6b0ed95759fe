package com.evvinex.caredroid.ktx

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

val UI_DISPATCHER: MainCoroutineDispatcher = Dispatchers.Main
val IO_POOL_DISPATCHER: CoroutineDispatcher = Dispatchers.IO

/**
 * Each call makes a new scope with no parent, so the job is not cancelled with any caller and must
 * be cancelled through the returned Job.
 */
fun inBackgroundNotInlined(block: suspend CoroutineScope.() -> Unit): Job =
    CoroutineScope(IO_POOL_DISPATCHER).launch {
        block()
    }

/**
 * Runs the block on the IO pool and returns its result to the calling coroutine.
 */
suspend fun <T> withBackgroundDispatcher(block: suspend CoroutineScope.() -> T): T =
    withContext(IO_POOL_DISPATCHER, block)
