package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter

// kind 0 builds the secondary button, kind 1 the primary one
class TodosFirstUseButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Both kinds cast source to ModulePromoter and read strings through the promoter's context.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Any kind other than 0 or 1 throws NullPointerException before the builder is touched.
        if (kind == 0) {
            it.type = CardButtonType.Secondary
            // This uses the shared "not now" label, not a string specific to this card.
            it.text = (source as ModulePromoter).context.getString(R.string.common_card_button_not_now)
        } else if (kind == 1) {
            it.type = CardButtonType.Primary
            it.text = (source as ModulePromoter).context.getString(R.string.card_first_use_promotion_todos_primary_button)
        } else throw NullPointerException()
    }
}
