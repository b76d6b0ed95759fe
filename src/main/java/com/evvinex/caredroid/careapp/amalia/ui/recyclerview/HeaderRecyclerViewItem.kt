/*
 * Shows a section header row whose title and subtitle come from a SectionConfig.
 */
package com.evvinex.caredroid.careapp.amalia.ui.recyclerview

import android.view.View
import android.widget.TextView
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.cards.cardbuilder.SectionConfig
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerItem
import com.talmetec.amalia.ui.recyclerview.adapter.BaseRecyclerViewHolder
import com.talmetec.amalia.ui.recyclerview.diff.ChangePayload
import com.talmetec.amalia.ui.recyclerview.diff.DiffItem

class HeaderRecyclerViewItem(val sectionConfig: SectionConfig) :
    BaseRecyclerItem<BaseRecyclerViewHolder>(sectionConfig) {
    override val layoutRes: Int = R.layout.list_item_card_system_header

    /**
     * Returns the nested ViewHolder, which bind relies on when it casts.
     */
    override fun createViewHolder(view: View): BaseRecyclerViewHolder {
        return ViewHolder(
            view
        )
    }

    /**
     * The cast holds for holders made by createViewHolder. Payloads are ignored, so both texts are
     * set on every bind.
     */
    override fun bind(holder: BaseRecyclerViewHolder, list: MutableList<ChangePayload<DiffItem>>) {
        (holder as ViewHolder).apply {
            title.text = sectionConfig.title
            subTitle.text = sectionConfig.subtitle
        }
    }

    class ViewHolder(view: View) : BaseRecyclerViewHolder(view) {
        /**
         * Both views are looked up once when the holder is created, so each bind only sets text.
         */
        val title: TextView = view.findViewById(R.id.list_item_card_system_header_title)
        val subTitle: TextView = view.findViewById(R.id.list_item_card_system_header_subtitle)
    }

}
