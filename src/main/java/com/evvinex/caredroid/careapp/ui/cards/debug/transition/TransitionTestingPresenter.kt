/*
 * Presenter for a debug card that sets a user transition debug flag. Once the person is
 * initialized, it pushes a card with two buttons. A primary button click sets the flag to true and
 * a secondary click sets it to false. Each click writes the change through the user_transition
 * module settings.
 */
package com.evvinex.caredroid.careapp.ui.cards.debug.transition

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.pushDisplayCardState

import com.evvinex.caredroid.careapp.amalia.BasePersonCareDroidPresenter
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemEvent
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigAnalyticsProvider
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfigEmitter
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.modules.user_transition.UserTransitionLocalSettings
import com.talmetec.amalia.core.ViewEvent

import app.util.SharedHelpers

import unnamed.ActiveStatusButtons

internal class TransitionTestingPresenter : BasePersonCareDroidPresenter(), CardConfigEmitter {

	/**
	 * Used as the ownerId of the card built below.
	 */
	override val cardOwnerId: String = "TRANSITION_TESTING_CARD"

	override val analyticsProvider: CardConfigAnalyticsProvider? = null

	/**
	 * Read when the presenter is constructed; the cast throws if that module's settings are not
	 * UserTransitionLocalSettings.
	 */
	val settings = SharedHelpers.getModuleSettingsByName("user_transition") as UserTransitionLocalSettings

	override fun onPersonInitialized(person: Person) {
		// The card is pushed each time a person is initialized, not at construction.
		pushDisplayCardState(buildCard())
	}

	private fun buildCard() = cardConfig {
		ownerId = cardOwnerId
		type = CardType.DebugOnly
		subheading = "Debug - User Transition"
		body = "Set virtual careful debug active"
		button(ActiveStatusButtons.activeStatusInstance)
		button(ActiveStatusButtons.inactiveStatusInstance)
	}

	override fun onViewEvent(event: ViewEvent) {
		when (event) {
			is CardViewItemEvent.PrimaryButtonClicked -> {
				updateUserTransitionState(true)
			}
			is CardViewItemEvent.SecondaryButtonClicked -> {
				updateUserTransitionState(false)
			}
		}
	}

	private fun updateUserTransitionState(debugCarefulActive: Boolean) {
		// If no debug transition status exists yet, the click has no effect.
		settings.debugTransitionStatus?.apply {
			debugIsCarefulActive = debugCarefulActive
			// The same status object, now changed, is passed back to the settings for updating.
			settings.updateDebugTransitionStatus(this)
		}
	}
}
