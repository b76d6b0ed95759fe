package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter

// kind 0 builds the secondary button, kind 1 the primary one
class StaleUsePromotionNotesButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Kind 0 is the secondary button and kind 1 the primary one. Both cast source to ModulePromoter.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Any kind other than 0 or 1 throws NullPointerException before the builder changes.
        if (kind == 0) {
            it.type = CardButtonType.Secondary
            // This uses the shared "not now" label through the owner's context.
            it.text = (source as ModulePromoter).context.getString(R.string.common_card_button_not_now)
        } else if (kind == 1) {
            it.type = CardButtonType.Primary
            it.text = (source as ModulePromoter).context.getString(R.string.card_stale_use_promotion_notes_primary_button)
        } else throw NullPointerException()
    }
}
