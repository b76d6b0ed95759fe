package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

// kind 0 builds the primary button, kind 1 the secondary one
class BestAdherenceStreakButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    /**
     * Source must be a BaseCareDroidPresenter for either kind, or the cast throws ClassCastException.
     */
    override fun invoke(it: CardButtonBuilder) {
        // Kind 0 gives the primary "yes" button. Any kind other than 0 or 1 throws
        // NullPointerException.
        if (kind == 0) {
            it.type = CardButtonType.Primary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_new_best_adherence_streak_button_yes)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            it.text = (source as BaseCareDroidPresenter).getString(R.string.card_new_best_adherence_streak_button_no)
        } else throw NullPointerException()
    }
}
