/*
 * Configures one button of the medication scan error card as a (CardButtonBuilder) -> Unit
 * function object. Index 0 makes the primary try-again button and index 1 the secondary dismiss
 * button, both labelled through the presenter's getString.
 */
package unnamed

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType
import com.evvinex.caredroid.careapp.amalia.BaseCareDroidPresenter

class MedicationScanErrorButtons(private val index: Int, private val host: BaseCareDroidPresenter) : (CardButtonBuilder) -> Unit {

    // The index selects which of the card's two buttons is configured.
    override fun invoke(builder: CardButtonBuilder) {
        // Any index besides 0 and 1 makes invoke throw NullPointerException.
        when (index) {
            0 -> with(builder) {
                setType(CardButtonType.Primary)
                setText(host.getString(R.string.medication_scan_status_error_try_again))
            }
            1 -> with(builder) {
                setType(CardButtonType.Secondary)
                setText(host.getString(R.string.medication_scan_status_error_dismiss))
            }
            else -> throw NullPointerException()
        }
    }
}
