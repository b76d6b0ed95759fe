/*
 * Pushes local changes of one cached entity type to a server module API, then fetches from it,
 * using flags stored on each row. sync() first marks every row of the table as rest_processing. It
 * then queries rows flagged deleted, new and dirty through the overridable query methods and sends
 * them through deleteEntities, postEntities and putEntities, before calling getEntity; the flag is
 * cleared again in a finally block. Each per-entity call catches its own exception and routes it
 * through handleException, so one failing entity does not stop the others. Subclasses hook in
 * through onStart, onFinish, onFailed and the broadcast methods, which do nothing here.
 */
package com.evvinex.caredroid.careapp.service.sync.connectors.base

import android.content.Context
import android.content.SyncResult
import android.text.TextUtils
import android.util.Log
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.ContentProcessor
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.evvinex.caredroid.careapp.model.base.Session
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.service.api.base.ModuleApi
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.utils.ReflectUtils
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

abstract class BaseModuleConnector<T : BaseCachedModel, S : BaseModel>(@JvmField val api: ModuleApi<T, S>?, enabled: Boolean) : BaseConnector(enabled) {

    /**
     * Entity class of T, derived from the concrete subclass in init; it selects the DAO and is
     * passed to ContentProcessor when a REST error is recorded.
     */
    val clazz: Class<T>

    /**
     * Looked up from Content on every access rather than stored.
     */
    val dao: BaseDao<T>
        get() = Content.get().getBaseDao(clazz)

    init {
        clazz = ReflectUtils.getSuperClazzGeneric<T>(javaClass)
    }

    @Throws(Exception::class)
    open fun onStart(parent: S) {
        // Not needed by default implementation.
    }

    open fun queryDeletedEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        // Deleted rows that are drafts or being edited are left out, so they stay local until both
        // of those flags are false.
        return query.where().eq("is_deleted", true).and().eq("is_draft", false).and().eq("is_editing", false)
    }

    open fun queryNewEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        // Because is_dirty must be false, a row flagged both new and dirty is not posted here;
        // queryDirtyEntities has no is_new condition, so that row goes through PUT instead.
        return query.where().eq("is_new", true).and().eq("is_dirty", false).and().eq("is_draft", false).and().eq("is_editing", false)
    }

    open fun queryDirtyEntities(parent: S, query: QueryBuilder<T, Long>): Where<T, Long> {
        return query.where().eq("is_dirty", true).and().eq("is_draft", false).and().eq("is_editing", false)
    }

    @Throws(Exception::class)
    open fun deleteEntities(context: Context, content: Content,
                            session: Session, parameters: SyncParameters?, parent: S, entities: List<@JvmSuppressWildcards T>) {
        // Example: a row with isNew true, isDirty false and an empty id fails both sides of the
        // condition and is only removed from the local table, while any row with a non-empty id
        // goes through the remote delete.
        for (entity in entities) {
            // Entities already known by the server are deleted remotely, local-only ones just locally.
            if (!entity.isNew && !entity.isDirty || !TextUtils.isEmpty(entity.id)) {
                deleteEntity(context, content, session, parameters, parent, entity)
            } else {
                deleteEntity(context, content, parent, entity)
            }
        }
    }

    @Throws(Exception::class)
    open fun deleteEntity(context: Context, content: Content, session: Session,
                          parameters: SyncParameters?, parent: S, entity: T) {
        try {
            // With no API nothing is deleted, not even locally; the local row is removed only
            // after api.delete returns without throwing.
            if (api != null) {
                api.delete(context, session, parameters, parent, entity)
                deleteEntity(context, content, parent, entity)
            }
        } catch (e: Exception) {
            // On failure the local row stays unless handleDeleteException removes it.
            handleException(context, content, HttpRequest.Method.DELETE, e, entity)
        }

    }

    @Throws(Exception::class)
    open fun deleteEntity(context: Context, content: Content, parent: S, entity: T) {
        dao.delete(entity)
    }

    @Throws(Exception::class)
    open fun postEntities(context: Context, content: Content,
                          session: Session, parameters: SyncParameters, parent: S, entities: List<@JvmSuppressWildcards T>?) {
        if (entities != null) {
            for (entity in entities) {
                postEntity(context, content, session, parameters, parent, entity)
            }
        }
    }

    @Throws(Exception::class)
    open fun postEntity(context: Context, content: Content, session: Session, parameters: SyncParameters, parent: S, entity: T) {
        var newEntity = entity
        try {
            if (api != null) {
                // If post throws, is_new stays set, so the row is selected again on the next sync
                // unless handleException deletes it or turns it into a draft.
                api.post(context, session, parameters, parent, entity)

                // Reload the stored entity when it has a local id.
                if (entity.localId != 0L) {
                    // Re-reading by localId makes the update below start from the stored row
                    // rather than the in-memory copy; with localId 0 the passed entity itself is
                    // updated.
                    newEntity = dao.queryForId(entity.localId)
                }

                newEntity.setIsNew(false)
                dao.update(newEntity)

                broadcastPostSuccess(context, content, newEntity)
            }
        } catch (e: Exception) {
            handleException(context, content, HttpRequest.Method.POST, e, newEntity)
        }

    }

    @Throws(Exception::class)
    open fun broadcastPostSuccess(context: Context, content: Content, newEntity: T) {
        // Not needed by default implementation.
    }

    @Throws(Exception::class)
    open fun broadcastPostException(context: Context, content: Content, e: Exception, newEntity: T) {
        // Not needed by default implementation.
    }

    @Throws(Exception::class)
    open fun putEntities(context: Context, content: Content, session: Session,
                         parameters: SyncParameters, parent: S, entities: List<@JvmSuppressWildcards T>?) {
        if (entities != null) {
            for (entity in entities) {
                putEntity(context, content, session, parameters, parent, entity)
            }
        }
    }

    @Throws(Exception::class)
    open fun putEntity(context: Context, content: Content, session: Session,
                       parameters: SyncParameters, parent: S, entity: T) {
        var newEntity = entity
        try {
            if (api != null) {
                // If put throws, is_dirty and the dirty fields stay set, so the row is retried on
                // the next sync unless the exception handling clears or deletes it.
                api.put(context, session, parameters, parent, entity)

                if (entity.localId != 0L) {
                    newEntity = dao.queryForId(entity.localId)
                }
                newEntity.setIsDirty(false)
                // Clearing the dirty field list together with the flag keeps the row out of
                // queryDirtyEntities on the next sync.
                newEntity.setDirtyFields(null)
                dao.update(newEntity)

                broadcastPutSuccess(context, content, newEntity)
            }
        } catch (e: Exception) {
            handleException(context, content, HttpRequest.Method.PUT, e, newEntity)
        }

    }

    @Throws(Exception::class)
    open fun broadcastPutSuccess(context: Context, content: Content, entity: T) {
        // Not needed by default implementation.
    }

    @Throws(Exception::class)
    open fun broadcastPutException(context: Context, content: Content, e: Exception, entity: T) {
        // Not needed by default implementation.
    }

    @Throws(Exception::class)
    open fun getEntity(context: Context, content: Content, session: Session,
                       parameters: SyncParameters, parent: S) {
        // Fetching is left entirely to the API; with a null api this step does nothing.
        api?.get(context, session, parameters, parent)
    }

    @Throws(Exception::class)
    fun handleException(context: Context, content: Content, method: HttpRequest.Method, e: Exception, entity: T) {
        // Only DELETE, PUT and POST get handling; any other method goes straight to
        // debugSyncException.
        when (method) {
            HttpRequest.Method.DELETE -> handleDeleteException(content, e, entity)
            HttpRequest.Method.PUT -> handlePutException(context, content, e, entity)
            HttpRequest.Method.POST -> {
                if (e is ServerException) {
                    if (e is NotFoundException) {
                        // A not-found answer to a POST removes the local row.
                        dao.deleteById(entity.localId)
                    } else if (e is UnprocessableEntityException) {
                        // Manage 422 case.
                        val updateBuilder = dao.updateBuilder()
                        // Marking the row as a draft takes it out of all three pending queries,
                        // which require is_draft false, so the rejected entity is not posted again
                        // on every sync.
                        updateBuilder.updateColumnValue("is_draft", true).where().eq("_id", entity.localId)
                        dao.update(updateBuilder.prepare())
                        ContentProcessor.updateRestStatus(content, clazz, entity, e, 1)
                    } else {
                        ContentProcessor.updateRestStatus(content, clazz, entity, e, 1)
                    }
                }
                // Exceptions that are not ServerException skip the status update but are still
                // broadcast.
                broadcastPostException(context, content, e, entity)
            }
            else -> {
            }
        }

        debugSyncException(e)
    }

    @Throws(Exception::class)
    open fun handleDeleteException(content: Content, e: Exception, entity: T) {
        // Unlike the PUT handler, this reacts to any exception type: UnknownServerException and
        // NotFoundException both drop the local row, and anything else is recorded as a REST
        // status on it.
        if (e is UnknownServerException) {
            dao.deleteById(entity.localId)
        } else if (e is NotFoundException) {
            dao.deleteById(entity.localId)
        } else {
            ContentProcessor.updateRestStatus(content, dao.dataClass, entity, e, 1)
        }
    }

    @Throws(Exception::class)
    open fun handlePutException(context: Context, content: Content, e: Exception, entity: T) {
        if (e is ServerException) {
            // The pending changes are cleared and saved, so this change is not sent again.
            if (e is UnknownServerException) {
                entity.setIsDirty(false)
                entity.setDirtyFields(null)
                dao.update(entity)
            } else if (e is NotFoundException) {
                dao.deleteById(entity.localId)
            } else {
                ContentProcessor.updateRestStatus(content, dao.dataClass, entity, e, 1)
            }
        }
        // Called for every exception, including ones that are not ServerException and left the row
        // untouched.
        broadcastPutException(context, content, e, entity)
    }

    @Throws(Exception::class)
    open fun onFailed(parent: S, e: Exception) {
        // Not needed by default implementation.
    }

    @Throws(Exception::class)
    open fun onFinish(parent: S) {
        // Not needed by default implementation.
    }

    @Suppress("UNCHECKED_CAST")
    @Throws(Exception::class)
    override fun sync(context: Context, content: Content, session: Session, parameters: SyncParameters,
                      parent: Any?, syncResult: SyncResult?) {
        val castedParent = parent as S
        // One update builder serves both the start and the finally block; reset clears any earlier
        // where clause, so each of these updates touches every row of the table.
        val updateBuilder = dao.updateBuilder()

        if (Log.isLoggable("CZSync", Log.DEBUG)) {
            Log.d("CZSync", javaClass.simpleName + ": sync()")
        }

        try {
            val query = dao.queryBuilder()

            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", true)
            dao.update(updateBuilder.prepare())

            onStart(castedParent)

            /* Clean */
            query.reset()
            // Get all entities to remove
            queryDeletedEntities(castedParent, query)
            // Deletion runs first, so rows removed locally here are no longer found by the POST
            // and PUT queries below.
            val entitiesToRemove = dao.query(query.prepare())

            // Send remove.
            deleteEntities(context, content, session, parameters, castedParent, entitiesToRemove)

            /* POST entities */
            query.reset()
            // Get all entities new
            queryNewEntities(castedParent, query)
            val entitiesToPost = dao.query(query.prepare())

            postEntities(context, content, session, parameters, castedParent, entitiesToPost)

            /* PUT entities */
            query.reset()
            // Get all entities to update
            queryDirtyEntities(castedParent, query)
            val entitiesToUpdate = dao.query(query.prepare())

            // Send update.
            putEntities(context, content, session, parameters, castedParent, entitiesToUpdate)

            /* Fetch */

            // Sync entities.
            getEntity(context, content, session, parameters, castedParent)

            // Reached only if no step threw; exceptions from individual entities were already
            // caught inside the post, put and delete calls.
            onFinish(castedParent)
        } catch (e: Exception) {
            // Any exception reaching here, for example from onStart or a query, ends the whole
            // pass; the remaining steps are skipped and the error is passed to CareAppException
            // together with the sync result.
            val errorType = "Error while synchronizing " + dao.dataClass
            onFailed(castedParent, e)
            debugSyncException(e)
            CareAppException.manageException(context, BaseModuleConnector::class.java.name, errorType,
                    e, syncResult)
        } finally {
            // Runs after success or failure, clearing rest_processing on every row again.
            updateBuilder.reset()
            updateBuilder.updateColumnValue("rest_processing", false)
            dao.update(updateBuilder.prepare())
        }
    }

    companion object {

        /**
         * Tag the module connectors report their errors under.
         */
        const val TAG_ID = "BaseModuleConnector"

        fun debugSyncException(e: Exception) {
            if (e is ServerException) {
                Log.isLoggable("CZSync", Log.ERROR)
            }
        }
    }
}
