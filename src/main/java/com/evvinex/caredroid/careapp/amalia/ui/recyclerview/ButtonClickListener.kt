/*
 * Turns a click on a card row into a card event chosen by index: 0 is the primary button, 1 the
 * secondary button and 2 the content.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View

class ButtonClickListener(private val index: Int, private val viewHolder: Any) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The holder must be a CardRecyclerViewItem.ViewHolder whose adapter item is a
        // CardRecyclerViewItem, or the casts throw. Any other index pushes nothing.
        with(viewHolder as CardRecyclerViewItem.ViewHolder) {
            val cardConfig = (adapterItem as CardRecyclerViewItem).cardConfig
            when (index) {
                0 -> pushEvent(CardViewItemEvent.PrimaryButtonClicked(cardConfig))
                1 -> pushEvent(CardViewItemEvent.SecondaryButtonClicked(cardConfig))
                2 -> pushEvent(CardViewItemEvent.ContentClicked(cardConfig))
            }
        }
    }
}
