/*
 * Holds a LiveData value that changes only through debounce, which waits off the main thread and
 * then sets the value on the UI dispatcher.
 */
package com.evvinex.caredroid.careapp.content.livedata

import android.util.Log
import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.ui.common.viewmodel.CurrentPersonViewModel
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/** A [MutableLiveData] whose updates must go through [debounce]. */
class DebouncedLiveData<T>: MutableLiveData<T>() {
    var job: Job? = null

    override fun postValue(value: T) {
        // Direct setters throw, so callers cannot skip the delay.
        error("Expected call to debounce() if throttling is desired")
    }

    override fun setValue(value: T) {
        error("Expected call to debounce() if throttling is desired")
    }

    fun debounce(timeoutInMillis: Long, value: T) {
        // Cancelling the pending job means that, with a 300 ms timeout, values sent 100 ms apart
        // deliver only the last one.
        job?.cancel()
        job = CoroutineScope(IO_POOL_DISPATCHER).launch {
            delay(timeoutInMillis)
            withContext(UI_DISPATCHER) {
                debugLog("debounce - $value")
                // Calls the parent setter, because this class's own setValue throws.
                super.setValue(value)
            }
        }
    }

    fun debugLog(message: String, debug: Boolean = true) {
        if (debug) {
            Log.d(CurrentPersonViewModel.TAG, message)
        }
    }
}
