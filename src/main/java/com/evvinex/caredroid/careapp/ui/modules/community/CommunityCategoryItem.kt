/*
 * Displays one community category as a FastAdapter list row. The item wraps a Category and
 * supplies its id, view type and layout, and it creates a ViewHolder whose ButterKnife-bound views
 * are filled from the category. The adapter inflates getLayoutRes, wraps the view through
 * getViewHolder, then calls bindView each time the row shows an item. For that reason bindView
 * writes both the name and the favorite state on every bind.
 */
package com.evvinex.caredroid.careapp.ui.modules.community

import android.view.View
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.ui.view.ToggleButtonExt
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class CommunityCategoryItem(val category: Category) : AbstractItem<CommunityCategoryItem, CommunityCategoryItem.ViewHolder>() {

    // region =========================================================================================
    //  Item overrides
    // endregion

    override fun getIdentifier(): Long {
        // The category id doubles as the adapter identifier, so with stable ids the same category
        // keeps its row across list updates.
        return category.id.toLong()
    }

    override fun getType(): Int {
        // A view id resource serves as the view type because it is an int that is unique in the
        // app; every row of this type shares the category layout.
        return R.id.list_item_community_category_root
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_community_category
    }

    // region =========================================================================================
    //  Item ViewHolder
    // endregion

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityCategoryItem>(view) {

        // region =========================================================================================
        //  Binding
        // endregion

        @BindView(R.id.list_item_community_category_name)
        lateinit var name: TextView
        @BindView(R.id.list_item_community_category_favorite)
        lateinit var favorite: ToggleButtonExt

        // region =========================================================================================
        //  Construction
        // endregion

        init {
            // Binding happens in init, so name and favorite are set before bindView can run;
            // ButterKnife fails here at construction if the layout lacks one of the bound ids.
            ButterKnife.bind(this, itemView)
        }

        // region =========================================================================================
        //  Item.ViewHolder overrides
        // endregion

        override fun bindView(item: CommunityCategoryItem, payloads: MutableList<Any>?) {
            name.text = item.category.name
            // A recycled holder still carries the previous category's state, so the toggle is
            // reset from this category on each bind through setCheckedSilently.
            favorite.setCheckedSilently(item.category.isFavorite)
        }

        override fun unbindView(item: CommunityCategoryItem) {
        }
    }
}
