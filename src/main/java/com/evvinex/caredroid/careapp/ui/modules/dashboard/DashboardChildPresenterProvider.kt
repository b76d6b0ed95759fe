package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.BasePresenter

/**
 * Wraps any presenter factory; the created presenter is registered with the parent, passed to
 * hooks, then initialized with the parent's context and state.
 */
class DashboardChildPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val presenterCreator: () -> BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        // Checked before presenterCreator runs, so an unbound parent never triggers the factory.
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        // The factory is called on every invocation, so reusing this provider adds one more child
        // each time.
        return presenterCreator.invoke().apply {
            // Registration precedes initialization, so the child is already listed even if
            // initializePresenter throws.
            parentPresenter.childPresenters.add(this)
            // A null hooks value skips customization; initialization still happens.
            // Hooks run before initializePresenter, so they can configure the child before it
            // receives the context and saved state.
            hooks?.invoke(this)
            // Initialization comes last, after registration and hooks, and reuses the parent's
            // application context and saved state handle.
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
