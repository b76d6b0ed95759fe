/*
 * Adapts a community endpoint that needs one request per sync to the ModuleApi contract. get runs
 * the subclass's blocking get(parameters) and passes a successful response to handleResponse. For
 * a failed response it throws the server exception that HttpExecutor builds, if there is one. post
 * maps errors the same way for the optional upload. Both return an empty LinkedItems, and put and
 * delete do nothing.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.community

import android.content.Context
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.model.community.BaseCommunityCachedModel
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.utils.ReflectUtils
import retrofit2.Response

abstract class BaseCommunityModuleApi<T : BaseCommunityCachedModel, S : BaseCachedModel, R> : ModuleApi<T, S> {

    @JvmField
    val clazz: Class<T>
    /**
     * Looked up from Content again on each access, using clazz, rather than being cached.
     */
    val dao: BaseDao<T> get() = Content.get().getBaseDao(clazz)

    init {
        // Derived from this object's runtime class through ReflectUtils; dao and the subclasses'
        // stale-reference handling both depend on it.
        clazz = ReflectUtils.getSuperClazzGeneric(javaClass)
    }

    override fun get(context: Context?, session: Session?, parameters: SyncParameters, parent: S): LinkedItems {
        // A null response is neither handled nor reported; the call still returns an empty result.
        val response: Response<R>? = get(parameters)
        if (response != null) {
            if (response.isSuccessful) {
                handleResponse(response, parameters)
            } else {
                // If no exception is produced for the failed response, the failure is passed over
                // and an empty result is returned.
                val exception = HttpExecutor.getInstance().getServerException(HttpResponse(response))
                if (exception != null) {
                    throw exception
                }
            }
        }
        return LinkedItems()
    }

    override fun post(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T): LinkedItems {
        val response: Response<*>? = post(parent, entity)
        // A null response, which is the default from post(parent, entity), means there is nothing
        // to check.
        if (response != null && !response.isSuccessful) {
            val exception = HttpExecutor.getInstance().getServerException(HttpResponse(response))
            if (exception != null) {
                throw exception
            }
        }
        return LinkedItems()
    }

    override fun put(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T) {
    }

    override fun delete(context: Context?, session: Session?, parameters: SyncParameters, parent: S, entity: T) {
    }

    /**
     * Performs the request synchronously; returning null skips both handling and error mapping.
     */
    abstract fun get(parameters: SyncParameters): Response<R>?

    // No remote call by default; subclasses that upload override this
    open fun post(parent: S, entity: T): Response<*>? {
        return null
    }

    /**
     * Called only for successful responses, after get(parameters) returns them.
     */
    abstract fun handleResponse(response: Response<R>, parameters: SyncParameters)

}
