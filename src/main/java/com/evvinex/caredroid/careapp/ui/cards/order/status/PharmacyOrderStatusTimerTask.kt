package com.evvinex.caredroid.careapp.ui.cards.order.status

import androidx.transition.ViewGroupUtilsApi14
import java.util.ArrayDeque
import java.util.TimerTask

private class PharmacyOrderStatusTimerTask(
    private val presenter: PharmacyOrderStatusPresenter,
    private val states: PharmacyOrderStatusRepo,
    private val list: ArrayDeque<String>
) : TimerTask() {

    override fun run() {
        // Each tick shows the next queued state key; a key missing from allStates dismisses the
        // card instead.
        val state = states.allStates[list.pop()]
        if (state != null)
            ViewGroupUtilsApi14.pushDisplayCardState(presenter, presenter.buildPharmacyStateCard(state))
        else ViewGroupUtilsApi14.pushDismissCardState(presenter)
        // The task cancels itself once the queue is drained, so pop never runs on an empty deque
        // and throws.
        if (list.isEmpty())
            cancel()
    }
}
