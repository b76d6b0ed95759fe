/*
 * Configures one button of the recommended tracker card, with the id choosing which. Labels are
 * resolved by the owner cast to BaseCareDroidPresenter.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// id 0 configures the secondary button, id 1 the primary one.
class RecommendedTrackerButtons(@JvmField val id: Int, @JvmField val owner: Any) : (CardButtonBuilder) -> Unit {
    override fun invoke(cardButtonBuilder: CardButtonBuilder) {
        // Any id other than 0 or 1 throws NullPointerException.
        when (id) {
            0 -> {
                cardButtonBuilder.type = CardButtonType.Secondary
                cardButtonBuilder.text =
                    (owner as BaseCareDroidPresenter).getString(R.string.card_recommended_tracker_button_not_now)
            }
            1 -> {
                cardButtonBuilder.type = CardButtonType.Primary
                cardButtonBuilder.text =
                    (owner as BaseCareDroidPresenter).getString(R.string.card_recommended_tracker_button_add_data)
                // Only the primary button gets an icon. The secondary branch never assigns icon,
                // so that button keeps whatever icon value the builder already held.
                cardButtonBuilder.icon = R.drawable.icon_add
            }
            else -> throw NullPointerException()
        }
    }
}
