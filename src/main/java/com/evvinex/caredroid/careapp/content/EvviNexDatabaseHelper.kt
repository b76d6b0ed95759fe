/*
 * Singleton helper for czapp.db, whose models are the classes in EVVINEX_MODELS. When the version
 * rises, onUpgrade passes the database, connection source and both versions to ContentUpdater. If
 * that throws, the converted exception goes to SessionController instead of being rethrown, so
 * onUpgrade returns normally either way.
 */
package com.evvinex.caredroid.careapp.content

import android.annotation.SuppressLint
import android.content.Context
import android.database.sqlite.SQLiteDatabase

import com.evvinex.caredroid.ktx.whenLoggable

import com.evvinex.caredroid.CareDroidException
import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.evvinex.caredroid.careapp.controller.SessionController
import com.j256.ormlite.support.ConnectionSource

class EvviNexDatabaseHelper(context: Context) : BaseDatabaseHelper(context, "czapp.db", DATABASE_VERSION, EVVINEX_MODELS) {

    companion object {
        private const val DATABASE_VERSION = 84

        /**
         * Gives read access to the private constant, seen from Java as the static
         * getDatabaseVersion().
         */
        @JvmStatic
        @get:JvmName("getDatabaseVersion")
        val databaseVersion: Int
            get() = DATABASE_VERSION

        @SuppressLint("StaticFieldLeak")
        @Volatile private var INSTANCE: EvviNexDatabaseHelper? = null

        /**
         * Synchronized so that concurrent first calls build only one helper. Later calls get that
         * same helper, with the first call's context.
         */
        @Synchronized
        @JvmStatic
        fun getInstance(context: Context): EvviNexDatabaseHelper {
            return INSTANCE ?: EvviNexDatabaseHelper(context).also {
                INSTANCE = it
            }
        }

    }

    /**
     * Callback for on upgrading.
     *
     * @param database The database.
     * @param connectionSource The connection source.
     * @param oldVersion The old version.
     * @param newVersion The new version.
     */
    override fun onUpgrade(database : SQLiteDatabase, connectionSource : ConnectionSource, oldVersion : Int, newVersion : Int) {
        whenLoggable("CZDb", "CZDb", "EvviNexDatabaseHelper -> onUpgrade")

        try {
            ContentUpdater.onUpgrade(context, database, connectionSource, oldVersion, newVersion)
            whenLoggable("CZDb", "CZDb", "EvviNexDatabaseHelper -> onUpgrade() -> success")

        } catch (e: Exception) {
            whenLoggable("CZDb", "CZDb", "EvviNexDatabaseHelper -> onUpgrade() -> failure")
            SessionController.getInstance().onDatabaseUpgradeFailed(CareDroidException.convert(e))
        }
    }
}
