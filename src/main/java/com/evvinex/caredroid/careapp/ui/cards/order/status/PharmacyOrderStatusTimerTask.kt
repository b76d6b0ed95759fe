/*
 * Steps the presenter's card through a queue of state keys, one key per timer run, until the queue
 * is empty.
 */
package com.evvinex.caredroid.careapp.ui.cards.order.status

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState
import java.util.ArrayDeque
import java.util.TimerTask

private class PharmacyOrderStatusTimerTask(
    private val presenter: PharmacyOrderStatusPresenter,
    private val states: PharmacyOrderStatusRepo,
    private val list: ArrayDeque<String>
) : TimerTask() {

    override fun run() {
        // pop takes the key at the front of the deque. A key missing from allStates dismisses the
        // card instead of showing one.
        val state = states.allStates[list.pop()]
        if (state != null)
            presenter.pushDisplayCardState(presenter.buildPharmacyStateCard(state))
        else presenter.pushDismissCardState()
        // The task cancels itself right after using the last key.
        if (list.isEmpty())
            cancel()
    }
}
