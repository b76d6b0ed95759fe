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
 * A mutable live data wrapper of a query builder to load a matching cached
 * model in background thread and post it to ui thread.
 */
class QueryMutatableLiveData<T: BaseCachedModel>(val qb: QueryBuilder<T, *>) : MutableLiveData<T?>() {
    fun query() {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // queryForFirst returns null when nothing matches, so observers can receive null.
            val result = qb.queryForFirst()
            withContext(UI_DISPATCHER) {
                // Each call launches its own coroutine, so overlapping queries may deliver results
                // out of order.
                value = result
            }
        }
    }
}
