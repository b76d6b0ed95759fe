/*
 * Sets up one button of the pharmacy promotion card's second stage as a (CardButtonBuilder) ->
 * Unit function object. Index 0 produces the primary yes button and index 1 the secondary no
 * button, with labels read from stage-two resources through the presenter.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class SamsPharmacyPromotionStageTwoButtons(private val index: Int, private val host: BaseCareDroidPresenter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // Any other index throws NullPointerException on invoke, since the constructor accepts
        // every Int.
        when (index) {
            0 -> builder.apply {
                setType(CardButtonType.Primary)
                setText(host.getString(R.string.card_sams_pharmacy_promotion_button_yes_stage_2))
            }
            1 -> builder.apply {
                setType(CardButtonType.Secondary)
                setText(host.getString(R.string.card_sams_pharmacy_promotion_button_no_stage_2))
            }
            else -> throw NullPointerException()
        }
    }
}
