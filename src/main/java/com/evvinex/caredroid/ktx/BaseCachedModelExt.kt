/*
 * Saves or updates the cached model on the IO pool through the syncable DAO for its runtime class,
 * optionally notifying observers of the change.
 */
package com.evvinex.caredroid.ktx

import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel

suspend fun BaseCachedModel.saveToDatabaseAsync(notifyObservers: Boolean) = withBackgroundDispatcher {
    Content.get()
        .getSyncableDao<BaseCachedModel, BaseDao<BaseCachedModel>>(this@saveToDatabaseAsync.javaClass, notifyObservers)
        .createOrUpdate(this@saveToDatabaseAsync)
}
