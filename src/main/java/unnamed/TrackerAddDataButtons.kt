/*
 * Configures one button of a tracker card from an owner cast to _buildCardConfigLambda, with the
 * id choosing the button. Any other id throws NullPointerException.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType

// id 0 configures the primary button, id 1 the secondary one.
class TrackerAddDataButtons(@JvmField val id: Int, @JvmField val owner: Any) : (CardButtonBuilder) -> Unit {
    override fun invoke(cardButtonBuilder: CardButtonBuilder) {
        when (id) {
            0 -> {
                cardButtonBuilder.type = CardButtonType.Primary
                // The primary label is resolved through the owner's host, using the same add-data
                // string as the recommended tracker card.
                cardButtonBuilder.text = (owner as _buildCardConfigLambda).host
                    .getString(R.string.card_recommended_tracker_button_add_data)
            }
            1 -> {
                cardButtonBuilder.type = CardButtonType.Secondary
                // The secondary label is copied as-is from the owner's secondaryButtonText instead
                // of being looked up as a string resource.
                cardButtonBuilder.text = (owner as _buildCardConfigLambda).secondaryButtonText
            }
            else -> throw NullPointerException()
        }
    }
}
