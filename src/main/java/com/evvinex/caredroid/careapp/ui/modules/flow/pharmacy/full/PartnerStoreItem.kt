/*
 * Renders one partner store as a FastAdapter list row. The item holds the store and supplies its
 * layout and view type, and its view holder writes the store's name and address into a single text
 * view.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full

import android.view.View

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.PartnerStore
import com.evvinex.caredroid.careapp.ui.common.adapter.base.BaseFastAdapterViewHolder
import com.evvinex.caredroid.careapp.ui.view.SpannableTextView
import com.mikepenz.fastadapter.items.AbstractItem

//ktlint-disable parameter-list-wrapping
class PartnerStoreItem(val store: PartnerStore) : AbstractItem<PartnerStoreItem, PartnerStoreItem.ViewHolder>() {

    class ViewHolder(view: View) : BaseFastAdapterViewHolder<PartnerStoreItem>(view) {
        val description: SpannableTextView = view.findViewById(R.id.list_item_partner_store_description)
        override fun bindView(item: PartnerStoreItem, payloads: List<Any>) {
            // The store name with its colon is shown in bold.
            val storeName = item.store.name + ":"
            // The store name, with its colon, and the address fill the resource string's format
            // arguments, so a store named Main passes "Main:" as the first argument.
            description.text = description.context.getString(R.string.module_pharmacy_partner_store_selector_list_item, storeName, item.store.address)
            // This runs after the text is set because it bolds the name already placed in that
            // text.
            description.boldify(listOf(storeName))
        }
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    override fun getType(): Int {
        // The row's root view id doubles as the view type, so all rows of this item share recycled
        // holders.
        return R.id.list_item_partner_store_root
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_partner_store
    }
}
