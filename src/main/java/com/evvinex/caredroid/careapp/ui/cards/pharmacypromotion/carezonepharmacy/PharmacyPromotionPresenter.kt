/*
 * Builds a three-stage pharmacy promotion card for the current person, using one of two text sets
 * depending on whether the person's partner is exactly "sams_club". The stage is stored per person
 * in CardsPreferences, keyed by localId, and is clamped to 1..sequenceSize whenever it is read.
 * The secondary action moves the stage forward and stops at the last one, while the debug action
 * wraps back to 1. Both then call the inherited pushCurrentPromotionStage. refresh runs off the
 * caller's thread and either pushes the current stage or dismisses the card by cardOwnerId.
 */
package com.evvinex.caredroid.careapp.ui.cards.pharmacypromotion.carezonepharmacy

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.amalia.ui.recyclerview.CardViewItemState
import com.evvinex.caredroid.careapp.model.Person
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardType
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.cardConfig
import com.evvinex.caredroid.careapp.ui.cards.pharmacypromotion.base.BasePharmacyPromotionPresenter
import com.evvinex.caredroid.careapp.ui.cards.preferences.CardsPreferences
import com.evvinex.caredroid.careapp.ui.common.queryable.promotedPharmacy
import com.evvinex.caredroid.careapp.ui.modules.ModuleCallback
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.EvviNexPharmacy
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.SamsClubPharmacy
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import app.util.SharedHelpers
import unnamed.PharmacyPromotionStageOneButtons
import unnamed.PharmacyPromotionStageTwoButtons
import unnamed.SamsPharmacyPromotionStageTwoButtons
import unnamed.SamsPharmacyPromotionStageOneButtons

class PharmacyPromotionPresenter : BasePharmacyPromotionPresenter() {

    /**
     * Every card built here uses this id as its ownerId, and DismissCard uses it too, so the id
     * must stay the same for dismissal to reach the same card.
     */
    override val cardOwnerId: String = "PHARMACY_EVVINEX_PROMOTION_CARD"

    override val currentStage: Int get() {
        // A stored value outside the range is clamped rather than rejected. With sequenceSize 3, a
        // stored 0 reads as 1 and a stored 5 reads as 3. coerceIn needs sequenceSize to be at
        // least 1.
        return CardsPreferences.pharmacyPromotionStage(currentPerson.localId).coerceIn(1, sequenceSize)
    }

    override fun invalidShowDate(): Boolean {
        // The start date is compared with System.currentTimeMillis, so it is epoch milliseconds,
        // and a start time still in the future makes the show date invalid.
        return CardsPreferences.pharmacyPromotionStartDate(currentPerson.localId) > System.currentTimeMillis()
    }

    override fun buildCardForStage(stage: Int): CardConfig {
        val partner = currentPerson.partner

        // Any partner value other than exactly "sams_club", null included, gets the standard card
        // set.
        if (partner != "sams_club") {
            return when (stage) {
                1 -> buildFirstCard()
                2 -> buildSecondCard()
                3 -> buildThirdCard()
                else -> throw IllegalStateException("Unknown stage")
            }
        } else {
            return when (stage) {
                1 -> buildFirstSamsCard()
                2 -> buildSecondSamsCard()
                3 -> buildThirdSamsCard()
                else -> throw IllegalStateException("Unknown stage")
            }
        }
    }

    /**
     * Stage 1 is the only card with a banner. It shows the delivery icon and picks its body from
     * two resources through the inherited personalizeString.
     */
    private fun buildFirstCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_pharmacy_promotion_subheading)
        headline = getString(R.string.card_pharmacy_promotion_headline_stage_1)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
        }

        bannerVectorId = R.drawable.flow_bottles_banner
        body = personalizeString(
            R.string.card_pharmacy_promotion_body_stage_1,
            R.string.card_pharmacy_promotion_body_stage_1_someone_else
        )

        // The button added first is shown first, so the button built with 1 comes before the one
        // built with 0. The presenter is passed in so each button can refer back to it.
        button(PharmacyPromotionStageOneButtons(1, this@PharmacyPromotionPresenter))
        button(PharmacyPromotionStageOneButtons(0, this@PharmacyPromotionPresenter))
    }

    private fun buildFirstSamsCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_sams_pharmacy_promotion_subheading)
        headline = getString(R.string.card_sams_pharmacy_promotion_headline_stage_1)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
        }

        bannerVectorId = R.drawable.flow_bottles_banner
        body = personalizeString(
            R.string.card_sams_pharmacy_promotion_body_stage_1,
            R.string.card_sams_pharmacy_promotion_body_stage_1_someone_else
        )

        button(SamsPharmacyPromotionStageOneButtons(1, this@PharmacyPromotionPresenter))
        button(SamsPharmacyPromotionStageOneButtons(0, this@PharmacyPromotionPresenter))
    }

    /**
     * Stage 2 switches to the pharmacy icon, has no banner, and uses one fixed body string instead
     * of a personalized pair.
     */
    private fun buildSecondCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_pharmacy_promotion_subheading)
        headline = getString(R.string.card_pharmacy_promotion_headline_stage_2)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary)
        }

        body = getString(R.string.card_pharmacy_promotion_body_stage_2)

        button(PharmacyPromotionStageTwoButtons(1, this@PharmacyPromotionPresenter))
        button(PharmacyPromotionStageTwoButtons(0, this@PharmacyPromotionPresenter))
    }

    private fun buildSecondSamsCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_sams_pharmacy_promotion_subheading)
        headline = getString(R.string.card_sams_pharmacy_promotion_headline_stage_2)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary)
        }

        body = getString(R.string.card_sams_pharmacy_promotion_body_stage_2)

        button(SamsPharmacyPromotionStageTwoButtons(1, this@PharmacyPromotionPresenter))
        button(SamsPharmacyPromotionStageTwoButtons(0, this@PharmacyPromotionPresenter))
    }

    /**
     * Stage 3 has a single primary button, and no action is attached to it in this builder.
     */
    private fun buildThirdCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_pharmacy_promotion_subheading)
        headline = getString(R.string.card_pharmacy_promotion_headline_stage_3)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary)
        }

        body = personalizeString(
            R.string.card_pharmacy_promotion_body_stage_3,
            R.string.card_pharmacy_promotion_body_stage_3_someone_else
        )

        button {
            type = CardButtonType.Primary
            text = getString(R.string.card_pharmacy_promotion_button_yes_stage_3)
        }
    }

    private fun buildThirdSamsCard(): CardConfig = cardConfig {
        ownerId = cardOwnerId
        type = CardType.Standard

        subheading = getString(R.string.card_sams_pharmacy_promotion_subheading)
        headline = getString(R.string.card_sams_pharmacy_promotion_headline_stage_3)
        icon {
            SharedHelpers.setCardIconIds(R.drawable.icon_pharmacy, this, R.color.colorPrimary)
        }

        body = personalizeString(
            R.string.card_sams_pharmacy_promotion_body_stage_3,
            R.string.card_sams_pharmacy_promotion_body_stage_3_someone_else
        )

        button {
            type = CardButtonType.Primary
            text = getString(R.string.card_sams_pharmacy_promotion_button_yes_stage_3)
        }
    }

    override fun onDebugForceNextCard() {
        // The stage wraps instead of stopping. With sequenceSize 3, stage 2 becomes 3 and stage 3
        // becomes 1.
        val updateStageTo = if (currentStage >= sequenceSize) 1
        else currentStage + 1

        CardsPreferences.updatePharmacyPromotionStage(currentPerson.localId, updateStageTo, true)
        pushCurrentPromotionStage()
    }

    override fun onSecondaryActionRequested(moduleCallback: ModuleCallback) {
        // The getter is read once into a local, so the bound check and the stored increment use
        // the same stage value.
        val currentStage = this.currentStage

        // At the last stage nothing is written, so the same final card is pushed again. With
        // sequenceSize 3, stage 2 stores 3, and stage 3 stays at 3.
        if (currentStage < sequenceSize) {
            CardsPreferences.updatePharmacyPromotionStage(currentPerson.localId, currentStage + 1)
        }

        pushCurrentPromotionStage()
    }

    override fun refresh(person: Person) {
        // A new scope is created on the IO pool for each call, so refresh returns before the card
        // is pushed or dismissed.
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // An obsolete refresh exits without pushing or dismissing, which leaves the card as it
            // was.
            if (refreshObsolete(person)) return@launch
            val promotedPharmacy = person.promotedPharmacy()

            // Because of &&, eligibleForOrders is only checked when the promoted pharmacy is one
            // of the two supported pharmacies.
            if ((promotedPharmacy == EvviNexPharmacy || promotedPharmacy == SamsClubPharmacy)
                    && eligibleForOrders(person)) {
                pushCurrentPromotionStage()
            } else {
                // Any other pharmacy, or an ineligible person, removes the card by its owner id.
                pushState(CardViewItemState.DismissCard(cardOwnerId))
            }
        }
    }
}
