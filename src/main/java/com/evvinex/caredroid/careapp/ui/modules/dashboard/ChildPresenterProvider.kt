/*
 * Creates a child presenter on each call, registers it in the parent's child list, runs the
 * optional hooks, then initializes it with the parent's context and saved state.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.BasePresenter

class ChildPresenterProvider(
    private val parent: BasePresenter,
    private val presenterCreator: () -> BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        // Call this only after the parent has a view lifecycle owner.
        if (parent.viewLifecycleOwner == null) {
            throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        }
        val presenter = presenterCreator.invoke()
        parent.childPresenters.add(presenter)
        // Hooks run before initializePresenter, so they see an uninitialized presenter.
        hooks?.invoke(presenter)
        presenter.initializePresenter(parent.applicationContext, parent.savedStateHandle)
        return presenter
    }
}
