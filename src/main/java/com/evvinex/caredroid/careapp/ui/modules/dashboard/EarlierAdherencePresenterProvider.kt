/*
 * Produces an adherence card presenter for the Earlier time bucket as a child of the parent; each
 * call of invoke builds a fresh one through the getter below.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.model.TimeBucketType
import com.evvinex.caredroid.careapp.ui.cards.adherence.track.AdherenceCardPresenter
import com.talmetec.amalia.core.BasePresenter

internal class EarlierAdherencePresenterProvider(
    private val parentPresenter: BasePresenter,
    private val hooks: ((BasePresenter) -> Unit)?
) : () -> BasePresenter {

    private val presenter: BasePresenter?
        get() {
            parentPresenter.viewLifecycleOwner
                ?: error("The parent presenter must be bound to a view delegate.")

            val childPresenter = AdherenceCardPresenter(TimeBucketType.Earlier).also {
                parentPresenter.childPresenters += it
                // The hook runs after registration but before initializePresenter, so whatever it
                // sets on the child is already present when initialization starts.
                hooks?.invoke(it)
                it.initializePresenter(
                    context = parentPresenter.applicationContext,
                    savedHandle = parentPresenter.savedStateHandle
                )
            }

            return childPresenter
        }

    override fun invoke(): BasePresenter {
        return presenter!!
    }
}
