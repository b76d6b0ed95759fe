/*
 * Shows a three-stage Humana pharmacy promotion card and moves the person through its stages.
 * refresh runs on the IO dispatcher and stops early if refreshObsolete says so. It then pushes the
 * card for the current stage if the person's promoted pharmacy is HumanaPharmacy and they are
 * eligible for orders, and dismisses the card otherwise. The stage is stored in CardsPreferences
 * under the person's localId and clamped on every read. The secondary action and the debug hook
 * each write a new stage and then re-push, and buildCardForStage maps stage 1, 2 or 3 to its card
 * config.
 */
package com.evvinex.caredroid.careapp.ui.cards.pharmacypromotion.humanapharmacy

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
import com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common.HumanaPharmacy
import com.evvinex.caredroid.ktx.IO_POOL_DISPATCHER
import app.util.SharedHelpers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import unnamed.PartnerPromotionStageTwoButtons
import unnamed.PartnerPromotionStageOneButtons

class HumanaPharmacyPromotionPresenter : BasePharmacyPromotionPresenter() {

    /**
     * Every stage's card uses this owner id, and the dismiss state targets it, so a dismissal
     * removes whichever stage is currently shown.
     */
    override val cardOwnerId = "PHARMACY_HUMANA_PROMOTION_CARD"
    override val analyticsPartner = "Humana"

    override fun refresh(person: Person) {
        CoroutineScope(IO_POOL_DISPATCHER).launch {
            // When this refresh is judged obsolete for the given person, nothing is pushed or
            // dismissed.
            if (refreshObsolete(person)) return@launch
            // Both conditions must hold to show a card; failing either one pushes a dismissal
            // instead.
            if (person.promotedPharmacy() == HumanaPharmacy && eligibleForOrders(person)) {
                pushCurrentPromotionStage()
            } else {
                pushState(CardViewItemState.DismissCard(cardOwnerId))
            }
        }
    }

    override fun onSecondaryActionRequested(moduleCallback: ModuleCallback) {
        // Increment stage index
        val stage = currentStage
        // The stage only advances while it is below sequenceSize. At the last stage the preference
        // is left as it is, and the same card is pushed again.
        if (stage < sequenceSize) {
            // Increase the promotion stage.
            CardsPreferences.updateHumanaPromotionStage(currentPerson.localId, stage + 1)
        }
        pushCurrentPromotionStage()
    }

    override fun onDebugForceNextCard() {
        // Increment stage index with rollover
        val nextStage = if (currentStage >= sequenceSize) 1 else currentStage + 1
        CardsPreferences.updateHumanaPromotionStage(currentPerson.localId, nextStage)
        pushCurrentPromotionStage()
    }

    /**
     * A stage outside 1 to 3 throws IllegalStateException through error.
     */
    override fun buildCardForStage(stage: Int) =
            when (stage) {
                1 -> buildFirstCard()
                2 -> buildSecondCard()
                3 -> buildThirdCard()
                else -> error("Unknown stage")
            }

    /**
     * The stored value is clamped before use. A stored 0 reads as 1, and a value above
     * sequenceSize reads as sequenceSize.
     */
    override val currentStage: Int
        get() = CardsPreferences.humanaPromotionStage(currentPerson.localId).coerceIn(1, sequenceSize)

    override fun invalidShowDate(): Boolean {
        // Check the expected start date
        val expectedStartDate = CardsPreferences.humanaPromotionStartDate(currentPerson.localId)
        // Both sides are epoch milliseconds. The result is true while the stored start date is
        // still ahead of the current time.
        return expectedStartDate > System.currentTimeMillis()
    }

    private fun buildFirstCard() =
            cardConfig {
                ownerId = cardOwnerId
                type = CardType.Standard
                subheading = getString(R.string.card_humana_promotion_subheading)
                headline = getString(R.string.card_humana_promotion_headline_stage_1)
                icon {
                    SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
                }
                bannerVectorId = R.drawable.humana_logo_white_on_green_pharm
                body = personalizeString(R.string.card_humana_promotion_body_stage_1, R.string.card_humana_promotion_body_stage_1_someone_else)
                // Each stage-one button gets its index and this presenter, which exposes the
                // promotion callbacks.
                button(PartnerPromotionStageOneButtons(0, this@HumanaPharmacyPromotionPresenter))
                button(PartnerPromotionStageOneButtons(1, this@HumanaPharmacyPromotionPresenter))
            }

    private fun buildSecondCard() =
            cardConfig {
                ownerId = cardOwnerId
                type = CardType.Standard
                subheading = getString(R.string.card_humana_promotion_subheading)
                headline = getString(R.string.card_humana_promotion_headline_stage_2)
                icon {
                    SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
                }
                bannerVectorId = R.drawable.humana_logo_white_on_green_pharm
                body = personalizeString(R.string.card_humana_promotion_body_stage_2, R.string.card_humana_promotion_body_stage_2_someone_else)
                // Stage two uses its own button helper with the same index 0 and 1 pattern.
                button(PartnerPromotionStageTwoButtons(0, this@HumanaPharmacyPromotionPresenter))
                button(PartnerPromotionStageTwoButtons(1, this@HumanaPharmacyPromotionPresenter))
            }

    private fun buildThirdCard() =
            cardConfig {
                ownerId = cardOwnerId
                type = CardType.Standard
                subheading = getString(R.string.card_humana_promotion_subheading)
                headline = getString(R.string.card_humana_promotion_headline_stage_3)
                icon {
                    SharedHelpers.setCardIconIds(R.drawable.icon_delivery, this, R.color.colorPrimary)
                }
                bannerVectorId = R.drawable.humana_logo_white_on_green_pharm
                body = personalizeString(R.string.card_humana_promotion_body_stage_3, R.string.card_humana_promotion_body_stage_3_someone_else)
                // The final stage builds a single primary button inline with the DSL instead of
                // using a stage button helper.
                button {
                    type = CardButtonType.Primary
                    text = getString(R.string.card_humana_promotion_button_yes_stage_3)
                }
            }
}
