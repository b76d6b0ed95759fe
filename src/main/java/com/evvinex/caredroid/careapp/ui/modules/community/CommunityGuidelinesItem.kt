/*
 * Adds a static community guidelines row to a FastAdapter list. The item supplies only a view type
 * and a layout, and its ViewHolder binds and unbinds nothing, so the row shows just what the
 * layout itself contains.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View
import com.evvinex.caredroid.careapp.R
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class CommunityGuidelinesItem : AbstractItem<CommunityGuidelinesItem, CommunityGuidelinesItem.ViewHolder>() {

    // region =========================================================================================
    //  Item overrides
    // endregion

    override fun getType(): Int {
        // A layout-derived id resource serves as the unique view type. No identifier is
        // overridden, so the item keeps whatever AbstractItem provides by default.
        return R.id.item_community_guidelines
    }

    override fun getLayoutRes(): Int {
        return R.layout.item_community_guidelines
    }

    // region =========================================================================================
    //  Item ViewHolder
    // endregion

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityGuidelinesItem>(view) {

        // region =========================================================================================
        //  Item.ViewHolder overrides
        // endregion

        override fun bindView(item: CommunityGuidelinesItem, payloads: MutableList<Any>) {

        }

        override fun unbindView(item: CommunityGuidelinesItem) {

        }
    }
}
