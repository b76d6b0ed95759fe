/*
 * Builds one button of the first-use journal promotion card as a (CardButtonBuilder) -> Unit
 * function object. Unlike the presenter-based cards, index 0 is the secondary button with the
 * shared "not now" label and index 1 the primary journal call to action, both resolved through the
 * promoter's context.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter

class FirstUseJournalPromotionButtons(private val index: Int, private val host: ModulePromoter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // Indexes other than 0 and 1 throw NullPointerException here, not at construction.
        when (index) {
            0 -> with(builder) {
                setType(CardButtonType.Secondary)
                setText(host.context.getString(R.string.common_card_button_not_now))
            }
            1 -> with(builder) {
                setType(CardButtonType.Primary)
                setText(host.context.getString(R.string.card_first_use_promotion_journal_primary_button))
            }
            else -> throw NullPointerException()
        }
    }
}
