package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the primary button, kind 1 the secondary one
class ReferralProgramButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Kind 0 is the call to action and kind 1 the dismiss button. Both need a BaseCareDroidPresenter as
     * source.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Any kind other than 0 or 1 throws NullPointerException.
        if (kind == 0) {
            it.type = CardButtonType.Primary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_referral_program_cta)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            // This uses the generic not_now string.
            it.text = (source as BaseCareDroidPresenter).getString(R.string.not_now)
        } else throw NullPointerException()
    }
}
