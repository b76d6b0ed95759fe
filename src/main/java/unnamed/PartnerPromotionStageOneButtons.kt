/*
 * Sets up one button of the partner promotion card's first stage as a (CardButtonBuilder) -> Unit
 * function object. Index 0 is the primary yes button and index 1 the secondary no button, both
 * labelled from stage-one string resources through the presenter.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class PartnerPromotionStageOneButtons(private val index: Int, private val host: BaseCareDroidPresenter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // An index outside 0 and 1 is caught only here, when invoke throws NullPointerException.
        when (index) {
            0 -> builder.apply {
                setType(CardButtonType.Primary)
                setText(host.getString(R.string.card_humana_promotion_button_yes_stage_1))
            }
            1 -> builder.apply {
                setType(CardButtonType.Secondary)
                setText(host.getString(R.string.card_humana_promotion_button_no_stage_1))
            }
            else -> throw NullPointerException()
        }
    }
}
