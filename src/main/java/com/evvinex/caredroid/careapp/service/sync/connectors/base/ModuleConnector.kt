/*
 * Narrows the deleted, new and dirty queries of BaseModuleConnector to rows whose parent column
 * holds the parent's localId, so each sync pass only handles the children of one parent.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * Sync connector dedicated for entities linked to a parent through the parent column.
 */
abstract class ModuleConnector<T : BaseCachedModel, S : BaseCachedModel>(name: String, api: ModuleApi<T, S>?, @JvmField val mParentColumnName: String, enabled: Boolean) : BaseModuleConnector<T, S>(api, enabled) {

    override fun queryDeletedEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        // The parent condition is joined with AND after the base flag conditions, so a row must
        // match both.
        return super.queryDeletedEntities(parent, query).and().eq(mParentColumnName, parent.localId)
    }

    override fun queryDirtyEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        return super.queryDirtyEntities(parent, query).and().eq(mParentColumnName, parent.localId)
    }

    override fun queryNewEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        return super.queryNewEntities(parent, query).and().eq(mParentColumnName, parent.localId)
    }
}
