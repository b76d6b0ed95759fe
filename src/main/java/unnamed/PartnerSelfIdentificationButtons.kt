package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the secondary button, kind 1 the primary one
class PartnerSelfIdentificationButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Kind 0 needs a BaseCareDroidPresenter as source, and so does kind 1.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Any other kind throws NullPointerException, and the builder is left unchanged.
        if (kind == 0) {
            it.type = CardButtonType.Secondary
            // The label is read from the scope's owner each time, so it follows the current
            // locale.
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_humana_self_identification_button_no)
        } else if (kind == 1) {
            it.type = CardButtonType.Primary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_humana_self_identification_button_yes)
        } else throw NullPointerException()
    }
}
