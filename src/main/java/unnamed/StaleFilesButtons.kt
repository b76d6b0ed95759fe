/*
 * Configures one button of the stale files promotion card, picked by id. Labels are read through
 * the owner's context, so the owner must be a ModulePromoter or the cast throws
 * ClassCastException.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter

// id 0 configures the secondary button, id 1 the primary one.
class StaleFilesButtons(@JvmField val id: Int, @JvmField val owner: Any) : (CardButtonBuilder) -> Unit {
    override fun invoke(cardButtonBuilder: CardButtonBuilder) {
        // Both cases overwrite the builder's type and text. Ids other than 0 and 1 throw
        // NullPointerException.
        when (id) {
            0 -> {
                cardButtonBuilder.type = CardButtonType.Secondary
                cardButtonBuilder.text =
                    (owner as ModulePromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> {
                cardButtonBuilder.type = CardButtonType.Primary
                // The primary label is the stale-files string, and the secondary label reuses the
                // common not-now text.
                cardButtonBuilder.text =
                    (owner as ModulePromoter).context.getString(R.string.card_stale_use_promotion_files_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
