/*
 * Configures one button of the insurance promotion card, picked by the constructor id. Labels are
 * resolved via the owner's context, so the owner has to be a ModulePromoter or the cast fails.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.ui.cards.modulepromoter.ModulePromoter

// id 0 configures the secondary button, id 1 the primary one.
class InsurancePromotionButtons(@JvmField val id: Int, @JvmField val owner: Any) : (CardButtonBuilder) -> Unit {
    override fun invoke(cardButtonBuilder: CardButtonBuilder) {
        // The builder is changed in place, with both type and text replaced. Any id besides 0 or 1
        // throws NullPointerException.
        when (id) {
            0 -> {
                cardButtonBuilder.type = CardButtonType.Secondary
                cardButtonBuilder.text =
                    (owner as ModulePromoter).context.getString(R.string.common_card_button_not_now)
            }
            1 -> {
                cardButtonBuilder.type = CardButtonType.Primary
                // The primary label uses the insurance first-use string, while the secondary label
                // shares the common not-now text.
                cardButtonBuilder.text =
                    (owner as ModulePromoter).context.getString(R.string.card_first_use_promotion_insurance_primary_button)
            }
            else -> throw NullPointerException()
        }
    }
}
