/*
 * Shows one CardConfig as a list row. Its holder attaches click and expansion listeners once, when
 * it is created. Each bind applies the config, runs the custom-content hook and prompts overlays
 * if there are any. Clicks and expansion toggles become CardViewItemEvents built from the holder's
 * current adapter item.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardConfig
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.CardViewItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

open class CardRecyclerViewItem(val cardConfig: CardConfig) : BaseRecyclerItem<CardRecyclerViewItem.ViewHolder>(cardConfig) {

    override val layoutRes: Int = R.layout.list_item_card_system

    override fun createViewHolder(view: View): ViewHolder {
        return ViewHolder(view, cardConfig)
    }

    /**
     * Payloads are ignored, so every bind reapplies the whole config.
     */
    override fun bind(holder: ViewHolder, list: MutableList<ChangePayload<DiffItem>>) {
        holder.bind(cardConfig)
    }

    open class ViewHolder(view: View, config: CardConfig) : BaseRecyclerViewHolder(view) {

        /**
         * The listeners read the config from adapterItem at click time, so a recycled holder
         * reports the item it currently shows rather than the one it was created with.
         */
        val cardViewItem = CardViewItem(config, view).apply {
            primaryBtn.setOnClickListener(ButtonClickListener(0, this@ViewHolder))
            secondaryBtn.setOnClickListener(ButtonClickListener(1, this@ViewHolder))
            cardRootClickable.setOnClickListener(ButtonClickListener(2, this@ViewHolder))
            setOnToggleExpansionListener(object : CardViewItem.OnToggleExpansionListener {
                override fun onExpansionToggled(shown: Boolean) {
                    pushEvent(CardViewItemEvent.ExpansionToggled((adapterItem as CardRecyclerViewItem).cardConfig, shown))
                }
            })
        }

        fun bind(config: CardConfig) {
            cardViewItem.applyNewConfig(config)
            bindCustomContent()
            // This is skipped when there are no overlays. The done event carries the config from
            // this bind, not from adapterItem.
            if (config.overlays.isNotEmpty()) {
                cardViewItem.promptOverlay {
                    pushEvent(CardViewItemEvent.OverlayIsDone(config))
                }
            }
        }

        /**
         * Empty hook that subclasses override to fill extra content after the config is applied.
         */
        open fun bindCustomContent() {

        }
    }
}
