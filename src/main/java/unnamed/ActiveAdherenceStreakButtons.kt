/*
 * Configures one button of the active adherence streak card as a (CardButtonBuilder) -> Unit
 * function object. Index 0 makes the primary yes button and index 1 the secondary no button, each
 * labelled from a string resource read through the presenter.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class ActiveAdherenceStreakButtons(private val index: Int, private val host: BaseCareDroidPresenter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // An index outside 0 and 1 is accepted by the constructor and fails only here, when
        // invoked, with NullPointerException.
        when (index) {
            0 -> with(builder) {
                setType(CardButtonType.Primary)
                setText(host.getString(R.string.card_active_adherence_streak_button_yes))
            }
            1 -> with(builder) {
                setType(CardButtonType.Secondary)
                setText(host.getString(R.string.card_active_adherence_streak_button_no))
            }
            else -> throw NullPointerException()
        }
    }
}
