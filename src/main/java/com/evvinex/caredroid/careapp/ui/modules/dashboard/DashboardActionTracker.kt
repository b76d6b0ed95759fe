/*
 * Passes visible dashboard items from the main thread into an unbounded channel and drains it on a
 * background dispatcher, telling each card's presenter that its config appeared and at what index.
 * The constructor starts the consumer. close cancels both scopes and the shared channel.
 */
package com.evvinex.caredroid.careapp.ui.modules.dashboard

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

import java.io.Closeable

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.consume
import kotlinx.coroutines.launch

internal class DashboardActionTracker(
    private val presenterRepository: PresenterRepository
) : Closeable {

    /**
     * Unlimited capacity means send never suspends, so enqueue never waits on the consumer.
     */
    private val channel: Channel<DiffItem> = Channel(Channel.UNLIMITED)

    private val sendScope = CoroutineScope(Dispatchers.Main.immediate)
    /**
     * Presenter lookups and callbacks run here, off the main thread.
     */
    private val receiveScope = CoroutineScope(Dispatchers.Default)

    init {
        consume()
    }

    override fun close() {
        sendScope.cancel()
        receiveScope.cancel()
        channel.close()
    }

    fun consume() {
        receiveScope.launch {
            // Reports each visible card config to its presenter, if it emits card analytics
            channel.consume {
                // The loop ends when the channel is closed or the scope is cancelled.
                for (diffItem in this) {
                    when (diffItem) {
                        is CardConfig -> {
                            val presenter = presenterRepository.presenterForCardConfig(diffItem)
                            // A presenter that is not a CardConfigEmitter is skipped silently.
                            val cardConfigEmitter = presenter as? CardConfigEmitter
                            cardConfigEmitter?.onCardConfigDidAppear(presenterRepository.indexOfCard(diffItem), diffItem)
                        } else -> {}
                    }
                }
            }
        }
    }

    /**
     * Each call sends every item again, so a card that stays visible is reported repeatedly.
     */
    fun enqueue(visibleItems: MutableSet<out DiffItem>) {
        sendScope.launch {
            visibleItems.forEach {
                channel.send(it)
            }
        }
    }
}
