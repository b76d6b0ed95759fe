/*
 * Fills in a card button builder with a button type and a label read from Android resources,
 * picking the type and label by kind.
 */
package unnamed

import android.content.res.Resources

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType

// kind 0 builds the primary button, kind 1 the secondary one
class TrackersReminderButtons(val kind: Int, val source: Any) : Function1<CardButtonBuilder, Unit> {
    override fun invoke(it: CardButtonBuilder) {
        if (kind == 0) {
            it.type = CardButtonType.Primary
            // Source must be an Android Resources object, or the cast throws ClassCastException.
            // Kinds other than 0 and 1 throw NullPointerException.
            it.text = (source as Resources).getString(R.string.card_trackers_reminders_cta_add_data)
        } else if (kind == 1) {
            it.type = CardButtonType.Secondary
            it.text = (source as Resources).getString(R.string.card_trackers_reminders_cta_skip)
        } else throw NullPointerException()
    }
}
