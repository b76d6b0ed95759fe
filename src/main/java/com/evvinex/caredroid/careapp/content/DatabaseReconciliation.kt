package com.evvinex.caredroid.careapp.content

import android.content.Context

import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.ktx.whenLoggable

import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.careapp.service.api.SessionApi

import java.sql.SQLException

object DatabaseReconciliation {

    /**
     * Ensure there are no corruption issues in the main database by checking each model table in isolation.
     * If there are issues, delete the database dependencies.
     *
     * @return true if any table failed to be queried.
     */
    @JvmStatic
    fun reconcileDatabaseIfNecessary(context: Context): Boolean {
        val content = Content.get()
        val problematicModels = EVVINEX_MODELS.filter {
            try {
                // Reading at most one row is enough to reveal a missing or broken table without
                // scanning the data.
                content.getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(it as Class<BaseCachedModel>).queryBuilder().queryForFirst()
                false
            } catch (ex: SQLException) {
                // Only SQLException marks a model as broken; any other exception propagates out of
                // the filter.
                whenLoggable("CZDb", "Failed to query $it. Database fix required.\n$ex")
                Jalvibex.log("Failed to query $it. Database fix required.\n$ex", JalvibexLogLevel.Debug)
                true
            }
        }

        // One failing table is enough to delete all database dependencies, not just the broken
        // table.
        if (problematicModels.isNotEmpty()) {
            SessionApi.deleteDatabaseDependencies(context)
        }
        return problematicModels.isNotEmpty()
    }
}
