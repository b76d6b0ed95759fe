/*
 * Sets up one of the adherence progress card's two buttons as a (CardButtonBuilder) -> Unit
 * function object. Index 0 gives the primary view button and index 1 the secondary dismiss button,
 * with labels taken from the presenter's string resources.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class AdherenceProgressCardButtons(private val index: Int, private val host: BaseCareDroidPresenter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // Any other index reaches the else branch on invoke and throws NullPointerException.
        when (index) {
            0 -> builder.apply {
                setType(CardButtonType.Primary)
                setText(host.getString(R.string.card_adherence_progress_cta_view))
            }
            1 -> builder.apply {
                setType(CardButtonType.Secondary)
                setText(host.getString(R.string.card_adherence_progress_cta_dismiss))
            }
            else -> throw NullPointerException()
        }
    }
}
