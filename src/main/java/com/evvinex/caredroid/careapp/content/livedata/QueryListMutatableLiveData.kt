package com.evvinex.caredroid.careapp.content.livedata

import androidx.lifecycle.MutableLiveData
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import com.evvinex.caredroid.ktx.UI_DISPATCHER
import com.j256.ormlite.stmt.QueryBuilder
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A mutable live data wrapper of a query builder to load a list of matching cached
 * model in background thread and post them to ui thread.
 */
class QueryListMutatableLiveData<T: BaseCachedModel>(val qb: QueryBuilder<T, *>) : MutableLiveData<List<T>>() {
    fun query() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // The query runs on the IO pool; an empty match yields an empty list rather than null.
            val result = qb.query()
            withContext(UI_DISPATCHER) {
                // Assigning value must happen on the UI dispatcher, since setValue is main-thread
                // only.
                value = result
            }
        }
    }
}
