package com.talmetec.amalia.ui

import android.app.ProgressDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.annotation.LayoutRes
import androidx.annotation.StringRes
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.SavedStateHandle

import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.persistance.PersistableState

/**
 * A view delegate draws the states of its presenter into [rootView] and sends what the user does
 * as [ViewEvent]s ([pushEvent]) to every listener given to [propagateEventsTo], the bound presenter
 * first.
 *
 * @param layoutId when given, this layout is inflated into [rootView] first
 */
abstract class BaseViewDelegate @JvmOverloads constructor(
    val lifecycleOwner: LifecycleOwner,
    val rootView: View,
    @LayoutRes layoutId: Int? = null
) : ViewDelegate, ViewEventProvider, ViewDelegateInteractions, PersistableState {

    private val eventListeners = mutableListOf<(ViewEvent) -> Unit>()

    /** The saved state handle of the presenter this delegate is bound to. */
    internal var boundSavedStateHandle: SavedStateHandle? = null

    init {
        if (layoutId != null) {
            LayoutInflater.from(rootView.context).inflate(layoutId, rootView as ViewGroup, true)
        }
    }

    override val viewDelegateLifecycleOwner: LifecycleOwner
        get() = lifecycleOwner

    override val context: Context
        get() = rootView.context

    fun <T : View> findViewById(@IdRes id: Int): T = rootView.findViewById(id)

    fun getString(@StringRes id: Int): String = context.getString(id)

    fun toast(@StringRes messageRes: Int) {
        Toast.makeText(context, messageRes, Toast.LENGTH_SHORT).show()
    }

    /** An indeterminate dialog, not cancelable, not shown yet. */
    fun createProgressDialog(): ProgressDialog = ProgressDialog(context).apply {
        isIndeterminate = true
        setCancelable(false)
    }

    /** Sends [event] to every listener, in the order they were given. */
    fun pushEvent(event: ViewEvent) {
        eventListeners.toList().forEach { it(event) }
    }

    override fun propagateEventsTo(listener: (ViewEvent) -> Unit) {
        eventListeners.add(listener)
    }

    override fun onBindViewDelegate() {
    }

    /** Called by the bound presenter when the delegate's lifecycle owner is created. */
    open fun onViewAttached() {
    }

    /** Called by the bound presenter when the delegate's lifecycle owner is destroyed. */
    open fun onViewDetached() {
    }

    override fun viewStateKey(key: String): String = javaClass.name + ":" + rootView.id + ":" + key

    override fun getSavedStateHandle(): SavedStateHandle? = boundSavedStateHandle
}
