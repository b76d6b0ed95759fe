/*
 * Configures a status button as a (CardButtonBuilder) -> Unit function object. Index 0 yields a
 * primary "Active" button and index 1 a secondary "Inactive" button, and both labels are fixed
 * literals.
 */
package unnamed

import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonBuilder
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardButtonType

class ActiveStatusButtons(private val index: Int) : (CardButtonBuilder) -> Unit {

    /**
     * One shared instance per valid index; each holds only its immutable index.
     */
    companion object {
        val activeStatusInstance = ActiveStatusButtons(0)
        val inactiveStatusInstance = ActiveStatusButtons(1)
    }

    override fun invoke(builder: CardButtonBuilder) {
        when (index) {
            0 -> {
                builder.setType(CardButtonType.Primary)
                builder.setText("Active")
            }
            1 -> {
                builder.setType(CardButtonType.Secondary)
                builder.setText("Inactive")
            }
            else -> throw NullPointerException()
        }
    }
}
