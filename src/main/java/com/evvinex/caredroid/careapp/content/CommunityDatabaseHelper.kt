/*
 * Singleton helper for community.db, whose tables are the classes in MODELS. It has no migration
 * step. onUpgrade calls close() and then createTable for every model class. A failure is logged
 * and reported to SessionController in converted form rather than thrown.
 */
package com.evvinex.caredroid.careapp.content

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.util.Log

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.evvinex.caredroid.careapp.controller.SessionController
import com.j256.ormlite.support.ConnectionSource

class CommunityDatabaseHelper(context: Context) : BaseDatabaseHelper(context, "community.db", DATABASE_VERSION, MODELS) {

    companion object {

        @SuppressLint("StaticFieldLeak")
        @Volatile private var INSTANCE: CommunityDatabaseHelper? = null
        private const val DATABASE_VERSION = 5
        private val TAG = CommunityDatabaseHelper::class.java.simpleName

        /**
         * Synchronized, so threads calling at the same moment still get one helper. The first
         * caller's context is kept, and context arguments from later calls are ignored, because
         * INSTANCE is already set.
         */
        @Synchronized
        fun getInstance(context: Context): CommunityDatabaseHelper =
                INSTANCE ?: CommunityDatabaseHelper(context).also {
                    INSTANCE = it
                }
    }

    /**
     * Callback for on upgrading.
     *
     * @param database The database.
     * @param connectionSource The connection source.
     * @param oldVer The old version.
     * @param newVer The new version.
     */
    override fun onUpgrade(database : SQLiteDatabase, connectionSource : ConnectionSource, oldVer : Int, newVer : Int) {
        Log.d("CZDb", "Update Community DB from $oldVer -> $newVer")
        try {
            close()
            models.forEach { model -> createTable(model) }
            Log.d(TAG, " => Successfully updated Community DB: $oldVer -> $newVer")
        } catch (e: Exception) {
            Log.e(TAG, " => Failed to update Community DB: $oldVer -> $newVer", e)
            // Because the failure is reported here instead of rethrown, onUpgrade returns normally
            // even when recreating the tables fails.
            SessionController.getInstance().onDatabaseUpgradeFailed(CareDroidException.convert(e))
        }
    }
}
