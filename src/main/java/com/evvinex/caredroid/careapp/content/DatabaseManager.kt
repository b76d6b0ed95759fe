package com.evvinex.caredroid.careapp.content

import android.content.Context

import com.evvinex.caredroid.careapp.content.utils.BaseDatabaseHelper
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.dao.DaoManager
import com.j256.ormlite.field.DataPersisterManager

import java.util.ArrayList

object DatabaseManager {
    private val helpers = ArrayList<BaseDatabaseHelper>()

    /**
     * Persisters are registered once, when the object is first used, before any helper builds
     * DAOs.
     */
    init {
        DataPersisterManager.registerDataPersisters(*ContentType.MODELS_PERSISTER)
    }

    // region Database Closing

    fun closeDatabases() {
        for (helper in helpers) {
            helper.close()
        }

        // Cached DAOs would keep pointing at closed connections, so the cache is cleared after
        // closing.
        DaoManager.clearCache()
        synchronized(this) { uiDaos.clear() }
    }

    // endregion

    // region Database Initialisation

    @Synchronized
    fun initialize(context: Context) {
        // Calling initialize more than once adds the same singletons again; lookups still succeed
        // because first() takes the earliest match.
        helpers += EvviNexDatabaseHelper.getInstance(context)
        helpers += CommunityDatabaseHelper.getInstance(context)
    }

    // endregion

    // region Database Accessible

    fun helper(c: Class<out BaseCachedModel>) = helpers.first {
        c in it.models
    }

    /**
     * The DAO the database helper holding the model's table caches for it.
     */
    @Suppress("UNCHECKED_CAST")
    fun <T : BaseCachedModel, S : BaseDao<T>> getDaoEx(c: Class<T>): S = helper(c).getDaoEx(c) as S

    private val uiDaos = HashMap<Class<out BaseCachedModel>, BaseDao<out BaseCachedModel>>()

    /**
     * A second DAO per model, a copy of the helper's, for screens: the syncable and loader-change
     * flags set on it leave the helper's DAO (used by the sync) as it is.
     */
    @Suppress("UNCHECKED_CAST")
    @Synchronized
    fun <T : BaseCachedModel, S : BaseDao<T>> getUiDaoEx(c: Class<T>): S =
            uiDaos.getOrPut(c) { helper(c).getDaoEx(c).clone() as BaseDao<T> } as S

    // endregion

}
