/*
 * Configures one button of the pharmacy promotion card at stage 1, with the id choosing which
 * button. Label text is resolved by the owner cast to BaseCareDroidPresenter, so a different owner
 * type fails with ClassCastException.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// id 0 configures the primary button, id 1 the secondary one.
class SamsPharmacyPromotionStageOneButtons(@JvmField val id: Int, @JvmField val owner: Any) : (CardButtonBuilder) -> Unit {
    override fun invoke(cardButtonBuilder: CardButtonBuilder) {
        // Sets type and text on the passed builder in place. Any other id throws
        // NullPointerException.
        when (id) {
            0 -> {
                cardButtonBuilder.type = CardButtonType.Primary
                cardButtonBuilder.text =
                    (owner as BaseCareDroidPresenter).getString(R.string.card_sams_pharmacy_promotion_button_yes_stage_1)
            }
            1 -> {
                cardButtonBuilder.type = CardButtonType.Secondary
                cardButtonBuilder.text =
                    (owner as BaseCareDroidPresenter).getString(R.string.card_sams_pharmacy_promotion_button_no_stage_1)
            }
            else -> throw NullPointerException()
        }
    }
}
