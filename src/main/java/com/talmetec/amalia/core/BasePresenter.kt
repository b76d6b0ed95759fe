package com.talmetec.amalia.core

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.Parcelable

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel

import com.talmetec.amalia.core.persistance.PersistableState
import com.talmetec.amalia.core.viewdiff.BaseViewDiff
import com.talmetec.amalia.core.viewdiff.ViewDiff
import com.talmetec.amalia.core.viewdiff.ViewDiffProvider
import com.talmetec.amalia.ui.BaseViewDelegate
import com.talmetec.amalia.ui.ViewDelegate
import com.talmetec.amalia.ui.ViewEventProvider

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

import java.io.Closeable
import java.util.ArrayList

/**
 * A presenter holds the states of one screen or card and emits them to the view delegates and
 * observers bound to it; the delegates send their [ViewEvent]s back through [onViewEvent].
 *
 * Presenters are [ViewModel]s, so the providers keep one instance across configuration changes:
 * a delegate bound after the activity or fragment was recreated is first drawn with the last full
 * state and the [ViewDiff] states pushed after it. States that are [Parcelable] are also kept in the
 * [savedStateHandle], so they come back after the process was killed.
 *
 * Each bound [LifecycleOwner] is observed: [onViewAttached] runs when it is created, states reach
 * its observers only while it is started (the ones pushed meanwhile wait), and [onViewDetached]
 * runs when it is destroyed, which also drops its observers.
 */
abstract class BasePresenter : ViewModel(), DefaultLifecycleObserver {

    /** Tag of this presenter's class, usable while subclasses initialise their properties. */
    val TAG_INSTANCE: String = javaClass.simpleName

    lateinit var applicationContext: Context
        private set

    /** The handle of the presenter's owner; child presenters get their parent's. */
    lateinit var savedStateHandle: SavedStateHandle
        private set

    /** The owner of the view last bound, null while no view is bound. */
    var viewLifecycleOwner: LifecycleOwner? = null
        private set

    /** Presenters created for this one; they are destroyed with it. */
    val childPresenters: MutableList<BasePresenter> = mutableListOf()

    /** Objects closed when the presenter is destroyed, by name. */
    val closeableObjects: MutableMap<String, Closeable> = mutableMapOf()

    /** Scope on the main thread, cancelled when the presenter is destroyed. */
    val mainScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Scope for background work, cancelled when the presenter is destroyed. */
    val defaultScope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    /** The last full state followed by the diffs pushed after it: what a new view must draw. */
    private val heldStates = mutableListOf<ViewState>()

    private val stateObservers = mutableListOf<StateObserver>()

    private val boundDelegates = mutableListOf<ViewDelegate>()

    private val mainHandler = Handler(Looper.getMainLooper())

    private var destroyed = false

    /** The last state pushed without holding, with the view it was pushed for. */
    private var viewState: Pair<LifecycleOwner?, ViewState>? = null

    private class StateObserver(val owner: LifecycleOwner?, val callback: (ViewState) -> Unit) {
        val pending = mutableListOf<ViewState>()

        fun offer(state: ViewState) {
            if (owner == null || owner.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                callback(state)
            } else {
                pending.add(state)
            }
        }

        fun flush() {
            val states = pending.toList()
            pending.clear()
            states.forEach(callback)
        }
    }

    /**
     * Called once by the provider that created the presenter, before it is handed out.
     * States kept in [savedHandle] by an earlier instance become the held states again.
     */
    fun initializePresenter(context: Context, savedHandle: SavedStateHandle) {
        applicationContext = context.applicationContext ?: context
        savedStateHandle = savedHandle
        savedHandle.get<ArrayList<Parcelable>>(heldStatesKey())?.let { saved ->
            heldStates.clear()
            saved.filterIsInstance<ViewState>().forEach { heldStates.add(it) }
        }
        loadInitialState()
    }

    /**
     * Binds [delegate]: its events go to [onViewEvent], the states go to its
     * [ViewDelegate.renderViewState] while its owner is started, beginning with the held ones.
     */
    fun bind(delegate: ViewDelegate) {
        val owner = delegate.viewDelegateLifecycleOwner
        viewLifecycleOwner = owner
        boundDelegates.add(delegate)
        if (delegate is BaseViewDelegate && this::savedStateHandle.isInitialized) {
            delegate.boundSavedStateHandle = savedStateHandle
        }
        if (delegate is ViewEventProvider) {
            delegate.propagateEventsTo { event -> onViewEvent(event) }
        }
        delegate.onBindViewDelegate()
        onBindViewDelegate(delegate)
        bind(owner, delegate::renderViewState)
        restoreViewDiff(delegate)
    }

    /**
     * Binds the view lifecycle [owner]; [observer], if given, gets the held states and then every
     * state pushed while [owner] is started.
     */
    @JvmOverloads
    fun bind(owner: LifecycleOwner, observer: ((ViewState) -> Unit)? = null) {
        viewLifecycleOwner = owner
        owner.lifecycle.addObserver(this)
        if (observer != null) {
            addStateObserver(owner, observer)
        }
        onBindViewLifecycleOwner(owner)
    }

    /**
     * Sends every state, the held ones first, to [observer] for as long as the currently bound
     * view lives (for the presenter's life when no view is bound).
     */
    fun propagateStatesTo(observer: (ViewState) -> Unit) {
        addStateObserver(viewLifecycleOwner, observer)
    }

    private fun addStateObserver(owner: LifecycleOwner?, callback: (ViewState) -> Unit) {
        val stateObserver = StateObserver(owner, callback)
        stateObservers.add(stateObserver)
        if (heldStates.isNotEmpty()) {
            heldStates.firstOrNull { it !is ViewDiff }?.let { onViewStateRestored(it) }
            heldStates.toList().forEach { stateObserver.offer(it) }
        }
        viewState?.takeIf { it.first === owner }?.let { stateObserver.offer(it.second) }
    }

    /**
     * Emits [state] to the bound delegates and observers. May be called from any thread; the
     * state is delivered on the main thread, in the order pushed from that thread.
     */
    fun pushState(state: ViewState) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliverState(state)
        } else {
            mainHandler.post { deliverState(state) }
        }
    }

    /**
     * Like [pushState]; with [hold] false the state is not kept for views bound later (e.g. a state
     * holding callbacks into the current view): only observers of the current view get it, the
     * ones added later too (e.g. a list item's, created when the list is laid out).
     */
    fun pushState(state: ViewState, hold: Boolean) {
        if (hold) return pushState(state)
        val deliver = {
            if (!destroyed) {
                viewState = viewLifecycleOwner to state
                stateObservers.toList().forEach { it.offer(state) }
            }
        }
        if (Looper.myLooper() == Looper.getMainLooper()) deliver() else mainHandler.post(deliver)
    }

    private fun deliverState(state: ViewState) {
        if (destroyed) return
        if (state !is ViewDiff) {
            heldStates.clear()
        }
        heldStates.add(state)
        persistHeldStates()
        stateObservers.toList().forEach { it.offer(state) }
    }

    private fun heldStatesKey(): String = "amalia.presenter.states:" + javaClass.name

    private fun persistHeldStates() {
        if (!this::savedStateHandle.isInitialized) return
        val parcelables = heldStates.filterIsInstance<Parcelable>()
        if (parcelables.size == heldStates.size) {
            savedStateHandle[heldStatesKey()] = ArrayList<Parcelable>(parcelables)
        } else {
            savedStateHandle.remove<ArrayList<Parcelable>>(heldStatesKey())
        }
    }

    /**
     * A delegate that provides a view diff gets the one it saved when its previous view stopped,
     * drawn over the held states.
     */
    private fun restoreViewDiff(delegate: ViewDelegate) {
        if (delegate !is ViewDiffProvider || delegate !is PersistableState) return
        val handle = delegate.getSavedStateHandle() ?: return
        val viewDiff = handle.get<BaseViewDiff>(delegate.viewStateKey(VIEW_DIFF_KEY)) ?: return
        if (viewDiff is ViewState) {
            stateObservers.lastOrNull()?.offer(viewDiff)
        }
    }

    private fun saveViewDiffs(owner: LifecycleOwner) {
        boundDelegates.filter { it.viewDelegateLifecycleOwner === owner }.forEach { delegate ->
            if (delegate is ViewDiffProvider && delegate is PersistableState) {
                delegate.getSavedStateHandle()?.set(delegate.viewStateKey(VIEW_DIFF_KEY), delegate.provideViewDiff())
            }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        boundDelegates.filter { it.viewDelegateLifecycleOwner === owner }
            .forEach { (it as? BaseViewDelegate)?.onViewAttached() }
        onViewAttached(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        stateObservers.filter { it.owner === owner }.forEach { it.flush() }
    }

    override fun onStop(owner: LifecycleOwner) {
        saveViewDiffs(owner)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        owner.lifecycle.removeObserver(this)
        stateObservers.removeAll { it.owner === owner }
        val detached = boundDelegates.filter { it.viewDelegateLifecycleOwner === owner }
        boundDelegates.removeAll(detached)
        detached.forEach { (it as? BaseViewDelegate)?.onViewDetached() }
        onViewDetached(owner)
        if (viewLifecycleOwner === owner) {
            viewLifecycleOwner = null
        }
        if (viewState?.first === owner) {
            viewState = null
        }
    }

    override fun onCleared() {
        destroyPresenter()
    }

    private fun destroyPresenter() {
        if (destroyed) return
        destroyed = true
        onPresenterDestroyed()
        childPresenters.forEach { it.destroyPresenter() }
        childPresenters.clear()
        closeableObjects.values.forEach { it.close() }
        closeableObjects.clear()
        mainScope.cancel()
        defaultScope.cancel()
        stateObservers.clear()
        boundDelegates.clear()
    }

    /** Called once, from [initializePresenter], before any view is bound. */
    open fun loadInitialState() {
    }

    /** Called after [delegate] was bound. */
    open fun onBindViewDelegate(viewDelegate: ViewDelegate) {
    }

    /** Called each time a view lifecycle owner is bound. */
    open fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
    }

    /** Called when a bound view lifecycle owner is created. */
    open fun onViewAttached(owner: LifecycleOwner) {
    }

    /** Called when a bound view lifecycle owner is destroyed. */
    open fun onViewDetached(owner: LifecycleOwner) {
    }

    /** Called when a new observer is about to get the held states; [state] is the full one. */
    open fun onViewStateRestored(state: ViewState) {
    }

    /** Receives the events of the bound delegates. */
    open fun onViewEvent(event: ViewEvent) {
    }

    /** Called once when the presenter is destroyed, before its scopes are cancelled. */
    open fun onPresenterDestroyed() {
    }

    companion object {
        const val VIEW_DIFF_KEY = "amalia.view.diff"
    }
}
