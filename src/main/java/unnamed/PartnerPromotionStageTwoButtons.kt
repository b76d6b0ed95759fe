package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the primary button, kind 1 the secondary one
class PartnerPromotionStageTwoButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Source must be a BaseCareDroidPresenter for both kinds, and the labels are the stage 2
     * strings.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Kind 0 is the primary "yes" button. Any kind other than 0 or 1 throws
        // NullPointerException.
        if (kind == 0) {
            it.type = CardButtonType.Primary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_humana_promotion_button_yes_stage_2)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_humana_promotion_button_no_stage_2)
        } else throw NullPointerException()
    }
}
