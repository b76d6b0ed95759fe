package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the primary button, kind 1 the secondary one
class PharmacyPromotionStageTwoButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Source must be a BaseCareDroidPresenter, and the labels are the stage 2 strings.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Kind 0 is the primary button. Any kind other than 0 or 1 throws NullPointerException.
        if (kind == 0) {
            it.type = CardButtonType.Primary
            // The string ids have to stay paired with the stage this scope builds.
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_pharmacy_promotion_button_yes_stage_2)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_pharmacy_promotion_button_no_stage_2)
        } else throw NullPointerException()
    }
}
