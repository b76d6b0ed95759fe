package com.evvinex.caredroid.careapp.amalia

import android.content.Context
import android.net.Uri

import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner

import com.evvinex.caredroid.careapp.amalia.ui.AmaliaModuleUri
import com.evvinex.caredroid.careapp.content.dao.DaoObserver
import com.evvinex.caredroid.careapp.content.dao.DaoObserverRegistration
import com.evvinex.caredroid.careapp.controller.NetworkController
import com.evvinex.caredroid.careapp.events.EventProvider
import com.evvinex.caredroid.careapp.model.base.BaseCachedModel
import com.evvinex.caredroid.careapp.model.base.SyncParameters
import com.evvinex.caredroid.careapp.ui.modules.ModuleUri
import com.evvinex.caredroid.careapp.ui.utils.ModuleSync
import com.talmetec.amalia.core.BasePresenter

/**
 * CareDroid Presenter
 * Tracking of the module [uri] variable
 */
abstract class BaseCareDroidPresenter(private val enableEventProvider: Boolean = false) : BasePresenter(), DaoObserver, DaoObserverRegistration,
    AmaliaModuleUri, ModuleSync, PresenterAnalytics {

    /**
     * Must be assigned before moduleSyncUri, getUriSource or any sync call reads it, or lateinit
     * access throws.
     */
    override lateinit var uri: Uri

    /**
     * Keeps the event bus registration to one, because registerListeners runs on every view
     * lifecycle owner bind.
     */
    private var eventProviderRegistered = false

    override fun moduleSyncUri(): Uri {
        return uri
    }

    override fun moduleSyncContext(): Context {
        return applicationContext
    }

    override fun sync() {
        // Both supertypes declare sync, so each overload must name ModuleSync explicitly.
        super<ModuleSync>.sync()
    }

    override fun sync(moduleName: String) {
        super<ModuleSync>.sync(moduleName)
    }

    override fun sync(vararg contentTypes: Int) {
        super<ModuleSync>.sync(*contentTypes)
    }

    override fun sync(contentType: Int, argument: SyncParameters.Argument) {
        super<ModuleSync>.sync(contentType, argument)
    }

    open fun registerListeners() {
        // DAO listeners have no guard flag, so they are registered again on each call.
        registerDaoListeners(this)
        // The bus is used only when enabled in the constructor; the flag blocks a second register
        // for the same presenter.
        if (enableEventProvider && !eventProviderRegistered) {
            EventProvider.BUS.register(this)
            eventProviderRegistered = true
        }
    }

    /**
     * List the model classes that you're interesting in
     * Examples: Bucket, ItemProduct, ...
     *
     * @return a list of models to watch for changes
     */
    override fun observableModels(): List<Class<out BaseCachedModel>> = emptyList()

    /**
     * One of the observed models has changed
     *
     * @param dataClass The class of the changed model
     */
    override fun onContentChanged(dataClass: Class<out BaseCachedModel>) {
    }

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        // Runs on every bind, not only the first, so registration must tolerate repeat calls.
        registerListeners()
    }

    override fun onPresenterDestroyed() {
        // Unregistering clears the flag so a later registerListeners can register with the bus
        // again.
        unregisterDaoListeners(this)
        if (eventProviderRegistered) {
            EventProvider.BUS.unregister(this)
            eventProviderRegistered = false
        }
    }

    open fun unregisterDaoListeners(daoObserver: DaoObserver) {
        unregisterDaoListeners(this, daoObserver)
    }

    open fun registerDaoListeners(daoObserver: DaoObserver) {
        registerDaoListeners(this, daoObserver)
    }

    /**
     * Allow subclasses to use getString(R.string.foo) just like views and activities do
     * @param resId The String resource id
     * @return Resolved String
     */
    fun getString(@StringRes resId: Int): String {
        return applicationContext.getString(resId)
    }

    fun getString(@StringRes resId: Int, vararg args: Any): String {
        return applicationContext.getString(resId, *args)
    }

    /**
     * @return the source of the current [uri], as given by [ModuleUri.getSource]
     */
    open fun getUriSource(): String? {
        return ModuleUri.getSource(uri)
    }

    fun hasNetworkConnectivity(): Boolean {
        return NetworkController.getInstance().isOnline
    }

    fun debugLog(msg: String) {
        if (DEBUG_LOGS_ALLOWED) {
            // Only evaluates TAG_INSTANCE; msg is not used.
            TAG_INSTANCE
        }
    }

    companion object {
        private val DEBUG_LOGS_ALLOWED = true
    }
}
