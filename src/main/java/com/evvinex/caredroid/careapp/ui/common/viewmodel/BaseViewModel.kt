package com.evvinex.caredroid.careapp.ui.common.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evvinex.caredroid.careapp.content.BaseDao
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.content.dao.DaoObserver
import com.evvinex.caredroid.careapp.content.livedata.QueryListMutatableLiveData
import com.evvinex.caredroid.careapp.content.livedata.QueryMutatableLiveData
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.j256.ormlite.stmt.QueryBuilder
import com.j256.ormlite.stmt.Where

/**
 * Base of the app's view models: it reports the state of the screen's work through
 * [viewStatusLiveData] and hears of changes to the models it observes ([observableModels] then
 * [onContentChanged]) once [registerListeners] has run, until [onCleared]. A subclass that
 * subscribes to bus events registers itself on the bus.
 */
abstract class BaseViewModel : ViewModel(), DaoObserver {

    val viewStatusLiveData = MutableLiveData<ViewStateChange>()

    private var listenersRegistered = false

    /**
     * Registers on the DAOs of the observed models; a second call does nothing.
     */
    open fun registerListeners() {
        if (listenersRegistered) {
            return
        }
        listenersRegistered = true
        observableModels().forEach { dao(it).registerDaoObserver(this) }
    }

    open fun unregisterListeners() {
        if (!listenersRegistered) {
            return
        }
        listenersRegistered = false
        observableModels().forEach { dao(it).unregisterDaoObserver(this) }
    }

    override fun observableModels(): List<Class<out BaseCachedModel>> = emptyList()

    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
    }

    public override fun onCleared() {
        unregisterListeners()
        super.onCleared()
    }

    /**
     * Publishes the state, from any thread.
     */
    fun updateViewState(state: ViewStateChange) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            viewStatusLiveData.value = state
        } else {
            viewStatusLiveData.postValue(state)
        }
    }

    /**
     * True when the device is online; otherwise publishes [ViewStateChange.NoNetwork] and gives
     * false.
     */
    fun ensureNetworkConnectivity(): Boolean {
        if (NetworkController.getInstance().isOnline) {
            return true
        }
        updateViewState(ViewStateChange.NoNetwork)
        return false
    }

    /**
     * Runs the block while holding the lock on the active session (released afterwards, whatever
     * happens); throws when there is no active session to lock.
     */
    fun <T> runWithSafeSessionCheck(source: String, block: () -> T): T {
        val controller = SessionController.getInstance()
        check(controller.isSessionActive() && controller.lockSession(source)) { "No active session for $source" }
        try {
            return block()
        } finally {
            controller.unlockSession()
        }
    }

    /**
     * A query builder over the model's table, set up by [block].
     */
    fun <T : BaseCachedModel> Class<T>.queryBuilder(block: QueryBuilder<T, Long>.() -> Unit): QueryBuilder<T, Long> =
        Content.get().getBaseDao<T, BaseDao<T>>(this).queryBuilder().apply(block)

    fun <T, ID> QueryBuilder<T, ID>.where(block: Where<T, ID>.() -> Unit): Where<T, ID> = where().apply(block)

    /**
     * Live data of the builder's first match (not yet queried).
     */
    fun <T : BaseCachedModel> QueryBuilder<T, *>.toLiveData(): QueryMutatableLiveData<T> = QueryMutatableLiveData(this)

    /**
     * Live data of every match of the builder (not yet queried).
     */
    fun <T : BaseCachedModel> QueryBuilder<T, *>.toListLiveData(): QueryListMutatableLiveData<T> = QueryListMutatableLiveData(this)

    /**
     * A property delegate holding the first row of the model's table, queried on first access.
     */
    inline fun <reified T : BaseCachedModel> queryItemLazy(): Lazy<QueryMutatableLiveData<T>> =
        lazy { T::class.java.queryBuilder {}.toLiveData().also { it.query() } }

    /**
     * A property delegate holding every row of the model's table, queried on first access.
     */
    inline fun <reified T : BaseCachedModel> queryItemsLazy(): Lazy<QueryListMutatableLiveData<T>> =
        lazy { T::class.java.queryBuilder {}.toListLiveData().also { it.query() } }

    @Suppress("UNCHECKED_CAST")
    private fun dao(modelClass: Class<out BaseCachedModel>): BaseDao<BaseCachedModel> =
        Content.get().getBaseDao<BaseCachedModel, BaseDao<BaseCachedModel>>(modelClass as Class<BaseCachedModel>)
}
