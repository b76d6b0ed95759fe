package kotlinx.coroutines.scheduling

import kotlinx.coroutines.internal.LockFreeTaskQueue

/**
 * singleConsumer = false lets several workers remove tasks from this queue concurrently.
 */
open class GlobalQueue : LockFreeTaskQueue<Task>(singleConsumer = false) {
    // Takes the head task only when it runs in the given mode.
    fun removeFirstWithModeOrNull(mode: TaskMode): Task? {
        return removeFirstOrNullIf { it.mode == mode }
    }
}
