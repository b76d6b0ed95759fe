package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.BasePresenter

/**
 * Wraps any presenter factory; the created presenter is registered with the parent, passed to
 * hooks, then initialized with the parent's context and state.
 */
class DashboardChildPresenterProvider13(
    private val parentPresenter: BasePresenter,
    private val presenterCreator: () -> BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        // The factory is called on every invocation, so reusing this provider adds one more child
        // each time.
        return presenterCreator.invoke().apply {
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
