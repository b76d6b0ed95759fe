/*
 * Creates an ActiveAdherenceStreakPresenter attached to a parent presenter; because it is a
 * no-argument function type, it can be passed wherever a presenter factory is expected.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.streaks.ActiveAdherenceStreakPresenter
import com.talmetec.amalia.core.BasePresenter

class ActiveAdherenceStreakPresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: (BasePresenter.() -> Unit)?
) : () -> BasePresenter {
    override fun invoke(): BasePresenter {
        if (parentPresenter.viewLifecycleOwner == null) throw IllegalStateException("The parent presenter must be bound to a view delegate.")
        return ActiveAdherenceStreakPresenter().apply {
            // Each call adds a new instance, so invoking the provider twice registers two
            // children.
            parentPresenter.childPresenters.add(this)
            hooks?.invoke(this)
            initializePresenter(parentPresenter.applicationContext, parentPresenter.savedStateHandle)
        }
    }
}
