/*
 * Renders a category's name as a section header row in a FastAdapter list. The item gives a fixed
 * view type and the header layout, and the adapter wraps each inflated view in a ViewHolder. The
 * holder binds its title view in its constructor, and bindView writes the item's category name
 * into it.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.view.View
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Category
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class DrugstoreRetailCategoryHeaderItem(val category: Category) :
    AbstractItem<DrugstoreRetailCategoryHeaderItem, DrugstoreRetailCategoryHeaderItem.ViewHolder>() {

    override fun getType(): Int {
        return TYPE_ID
    }

    /**
     * The adapter calls this once for each inflated view, and the holder is then reused across
     * items.
     */
    override fun getViewHolder(v: View): DrugstoreRetailCategoryHeaderItem.ViewHolder {
        return ViewHolder(v)
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_header_vitamin_pack
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<DrugstoreRetailCategoryHeaderItem>(view) {
        @BindView(R.id.list_item_header_vitamin_pack_title)
        lateinit var title: TextView
        init {
            // Binding runs in init so that title is set before the first bindView. Accessing the
            // lateinit property earlier would throw.
            ButterKnife.bind(this, itemView)
        }
        override fun bindView(item: DrugstoreRetailCategoryHeaderItem, payloads: List<Any>) {
            title.text = item.category.name
        }

        /**
         * Nothing is cleared here, because the next bindView overwrites the title text.
         */
        override fun unbindView(item: DrugstoreRetailCategoryHeaderItem) {}
    }

    companion object {
        /**
         * The id is computed once when the companion is initialized, so every header item reports
         * the same view type and their holders can be recycled for one another.
         */
        val TYPE_ID = Authorities.createItemId()
    }
}
