package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the primary button, kind 1 the secondary one
class PharmacyPromotionStageOneButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Here kind 0 is the primary button, the opposite order to the first-use cards.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Source must be a BaseCareDroidPresenter for both kinds. Any other kind throws
        // NullPointerException.
        if (kind == 0) {
            it.type = CardButtonType.Primary
            // Both labels are the stage 1 strings, which match the first-card scope.
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_pharmacy_promotion_button_yes_stage_1)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_pharmacy_promotion_button_no_stage_1)
        } else throw NullPointerException()
    }
}
