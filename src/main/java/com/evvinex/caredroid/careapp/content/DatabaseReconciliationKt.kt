/*
 * Queries the first row of each model table in EVVINEX_MODELS, stops at the first table that
 * throws SQLException, and then deletes the database dependencies through SessionApi and returns
 * true; when every table answers, nothing is changed and it returns false.
 */
package com.evvinex.caredroid.careapp.content

import android.content.Context

import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.service.api.SessionApi
import com.evvinex.caredroid.ktx.whenLoggable

import java.sql.SQLException

private const val TAG = "CZDb"

internal fun reconcileDatabase(context: Context): Boolean {
    val content = Content.get()
    val faultyTables = mutableListOf<Class<out BaseCachedModel>>()

    fun isHealthy(clazz: Class<out BaseCachedModel>): Boolean {
        try {
            // Only an SQLException marks a table as faulty, so an empty table that returns no row
            // still counts as healthy.
            content.getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(clazz as Class<BaseCachedModel>).queryBuilder().queryForFirst()
            return true
        } catch (e: SQLException) {
            whenLoggable(TAG, "Failed to query $clazz. Database fix required.\n$e")
            CareDroidBugReport.log("Failed to query $clazz. Database fix required.\n$e")
            faultyTables.add(clazz)
        }

        return false
    }

    // One failing table is enough to trigger the reset, so the tables after it are not probed.
    for (model in EVVINEX_MODELS) {
        if (!isHealthy(model)) {
            faultyTables.add(model)
            break
        }
    }

    /* Tables damaged; reset all dependency on the database */
    if (faultyTables.isNotEmpty()) {
        SessionApi.deleteDatabaseDependencies(context)
        return true
    }

    return false
}
