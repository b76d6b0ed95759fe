/*
 * ORMLite helper that creates a table per model class on first creation and hands out DAOs cached
 * per class. close() empties that cache and drops then recreates every table.
 * startDatabaseUpgradeIfNeeded opens the database so any pending create or upgrade runs, reporting
 * when called on the main thread.
 */
package com.evvinex.caredroid.careapp.content.utils

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.os.Looper
import com.evvinex.caredroid.ktx.whenLoggable
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper
import com.j256.ormlite.support.ConnectionSource
import com.j256.ormlite.table.TableUtils

private const val TAG = "CZDb"

abstract class BaseDatabaseHelper(
    protected val context: Context,
    dbName: String,
    databaseVersion: Int,
    val models: Array<Class<out BaseCachedModel>>
) : OrmLiteSqliteOpenHelper(context, dbName, null, databaseVersion) {

    /**
     * Emptied in close() so that later lookups fetch new DAOs.
     */
    private val daos = mutableMapOf<Class<out BaseCachedModel>, BaseDao<out BaseCachedModel>>()

    override fun onCreate(db: SQLiteDatabase, connection: ConnectionSource) {
        models.forEach { model ->
            createTable(model)
        }
    }

    // Drops and recreates every model table
    override fun close() {
        daos.clear()
        models.forEach { model ->
            whenLoggable(TAG, "Dropping and creating: $model")
            try {
                // A failed drop is only logged; the if-not-exists create that follows then leaves
                // the existing table as it was.
                dropTable(model)
            } catch (e: Exception) {
                whenLoggable(TAG, "Unable to drop table:\n$e")
            }
            createTable(model)
        }
    }

    fun createTable(clazz: Class<out BaseCachedModel>) {
        TableUtils.createTableIfNotExists(connectionSource, clazz)
    }

    fun <T : BaseCachedModel> dropTable(clazz: Class<T>) {
        // With ignoreErrors false, dropping a missing table throws, and close() catches that.
        TableUtils.dropTable<T, Long>(connectionSource, clazz, false)
    }

    fun <T : BaseCachedModel> getDaoEx(clazz: Class<T>): BaseDao<T> {
        val dao: BaseDao<T>
        // On a miss the DAO is fetched from ORMLite and stored for this class, so later calls
        // reuse it.
        if (daos.keys.contains(clazz)) {
            dao = daos[clazz] as BaseDao<T>
        } else {
            dao = getDao<BaseDao<T>, T>(clazz)
            daos[clazz] = dao
        }
        return dao
    }

    fun startDatabaseUpgradeIfNeeded() {
        whenLoggable(TAG, TAG, "startDatabaseUpgradeIfNeeded() - start")
        if (Looper.getMainLooper() == Looper.myLooper()) {
            CareDroidBugReport.report(IllegalStateException("Performing database upgrade on the main thread. OUCH!"))
        }
        // Opening the database is what makes SQLiteOpenHelper run onCreate or onUpgrade when the
        // stored version differs.
        val db = readableDatabase
        whenLoggable(TAG, "startDatabaseUpgradeIfNeeded() - end. Database version: " + db.version)
    }

}
