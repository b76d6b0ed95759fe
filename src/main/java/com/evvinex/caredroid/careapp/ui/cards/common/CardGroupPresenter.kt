/*
 * Merges the cards of several child presenters into one card stream under a single owner id.
 * Binding a lifecycle owner clears the shared repository, creates each lazy child, registers it by
 * its card owner id and binds it so every state it emits reaches onStateReceived. Each display or
 * dismiss state updates the repository, and then the whole card list is rebuilt, passed through
 * prepareCardsForPush and pushed as one display state, or as a dismiss state when no cards remain.
 * Card actions, appearances and view events are sent back to the child that the repository links
 * to the card config.
 */
package com.evvinex.caredroid.careapp.ui.cards.common

import androidx.lifecycle.LifecycleOwner
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDismissCardState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.modules.dashboard.PresenterRepository
import com.talmetec.amalia.core.BasePresenter
import com.talmetec.amalia.core.ViewEvent
import com.talmetec.amalia.core.ViewState

/**
 * Combine multiple presenters into a single one, this simplify having a presenter to handle dynamic display/dismissal
 * for all cards owned.
 *
 * @param groupOwnerId identifier of this group, also used as its card owner id
 * @param presenters child presenters, instantiated lazily when the view lifecycle owner is bound.
 */
open class CardGroupPresenter(
        private val groupOwnerId: String,
        private vararg val presenters: Lazy<BasePresenter>)
    : BaseCareDroidPresenter(),
        CardConfigEmitter,
        PresenterRepository.Provider {

    override val presenterRepository: PresenterRepository = PresenterRepository(false)

    override val cardOwnerId: String
        get() = groupOwnerId

    override var analyticsProvider: CardConfigAnalyticsProvider? = null

    override fun onBindViewLifecycleOwner(owner: LifecycleOwner) {
        super.onBindViewLifecycleOwner(owner)
        bindChildPresenters(owner)
    }

    private fun bindChildPresenters(owner: LifecycleOwner) {
        // Clearing first means each bind rebuilds the registrations from the current children.
        presenterRepository.clearAll()
        presenters.forEach { lazyChild ->
            val presenter = lazyChild.value
            // Every child must implement CardConfigEmitter, or this cast throws
            // ClassCastException.
            presenterRepository.addCardEmitter((presenter as CardConfigEmitter).cardOwnerId, presenter = presenter)
            presenter.bind(owner) { state -> onStateReceived(presenter, state) }
        }
    }

    internal fun onStateReceived(child: BasePresenter, state: ViewState) {

        // Only these four card states are handled; any other state throws IllegalStateException
        // through error().
        when (state) {

            is CardViewItemState.DisplayCard -> {
                // The group id is set before storing, so the stored config already carries it.
                attachGroup(child, state.cardConfig)
                presenterRepository.replaceCardConfig(state.cardConfig)
            }

            is CardViewItemState.DismissCard -> {
                presenterRepository.removeAllCardConfigsByOwnerIdIfExists(state.id)
            }

            is CardViewItemState.DisplayCards -> {
                state.cardConfigs.forEach { attachGroup(child, it) }
                presenterRepository.replaceCardConfigsByOwner(state.cardConfigs)
            }

            is CardViewItemState.DismissCards -> {
                presenterRepository.removeAllCardConfigsByAuxiliaryId(state.cardConfigs)
            }

            else -> error("Unable to handle state emitted by presenter")
        }

        // The list is rebuilt after every handled state and copied, so prepareCardsForPush can
        // reorder it without changing the repository.
        val cards = presenterRepository.allCards()
            .toMutableList()
            .also { prepareCardsForPush(it) }

        // When the last card is removed, a dismiss state is pushed instead of an empty display
        // list.
        if (cards.isNotEmpty()) {
           pushDisplayCardState(cards)
        } else {
            pushDismissCardState()
        }
    }

    /**
     * Does nothing by default; subclasses can reorder or filter the list in place before it is
     * pushed.
     */
    open fun prepareCardsForPush(cardConfigs: MutableList<CardConfig>) {
        // Override to implement priorization, etc.
    }

    /**
     * The action is forwarded to the emitter that the repository links to this config, and the
     * cast expects a CardConfigEmitter.
     */
    override fun onCardConfigAction(type: Int, event: CardViewItemEvent) {
        (presenterRepository
            .presenterForCardConfig(event.cardConfig) as CardConfigEmitter)
            .onCardConfigAction(type, event)
    }

    override fun onCardConfigDidAppear(type: Int, cardConfig: CardConfig) {
        (presenterRepository
            .presenterForCardConfig(cardConfig) as CardConfigEmitter)
            .onCardConfigDidAppear(type, cardConfig)
    }

    /**
     * All presenter events come from Card ViewItem, so they should be of type [CardViewItemEvent].
     */
    override fun onViewEvent(event: ViewEvent) {
        // Any event that is not a CardViewItemEvent is dropped without notice.
        if (event is CardViewItemEvent) {
            presenterRepository
                .presenterForCardConfig(event.cardConfig)
                .onViewEvent(event)
        }
    }

    /**
     * Every config must share the same `groupOwnerId`, which is simply the id of the group presenter.
     */
    private fun attachGroup(presenter: BasePresenter, config: CardConfig) {
        // This changes the config object itself, so any reference to it also sees this group as
        // its owner.
        config.transientConfig.groupOwnerId = groupOwnerId
    }

}
