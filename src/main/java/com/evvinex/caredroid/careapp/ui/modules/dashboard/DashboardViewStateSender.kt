package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.talmetec.amalia.core.ViewState
import kotlinx.coroutines.channels.SendChannel

/**
 * Sends a child presenter's view state through the dashboard's view state channel.
 */
class DashboardViewStateSender(private val viewStateChannel: SendChannel<ViewState>, private val state: ViewState) {
    /**
     * Suspends while the channel cannot accept the state, and fails if the channel is closed.
     */
    suspend fun send() {
        viewStateChannel.send(state)
    }
}
