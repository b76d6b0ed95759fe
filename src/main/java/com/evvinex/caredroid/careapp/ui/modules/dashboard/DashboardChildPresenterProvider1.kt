package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.BasePresenter

/**
 * Wraps any presenter factory; the created presenter is registered with the parent, passed to
 * hooks, then initialized with the parent's context and state.
 */
class DashboardChildPresenterProvider1(
    private val parentPresenter: BasePresenter,
    private val presenterCreator: () -> BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        // Checked before presenterCreator runs, so an unbound parent never triggers the factory.
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return presenterCreator.invoke().apply {
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
