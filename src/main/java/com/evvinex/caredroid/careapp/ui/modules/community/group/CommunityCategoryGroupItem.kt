/*
 * Wraps one CategoryGroup as a FastAdapter list entry that inflates the category group layout and
 * shows the group's title, description and logo. The adapter creates a ViewHolder for each
 * inflated row, and ButterKnife binds its three views when it is constructed. bindView then fills
 * those views from whichever item is assigned to that row.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.group

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.community.CategoryGroup
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

/**
 * Item class for a RecyclerView showing a community category group.
 */

class CommunityCategoryGroupItem(val categoryGroup: CategoryGroup) : AbstractItem<CommunityCategoryGroupItem, CommunityCategoryGroupItem.ViewHolder>() {
    /**
     * The adapter tracks the entry across updates by this number, so two groups with the same
     * categoryId share an identifier.
     */
    override fun getIdentifier(): Long {
        return categoryGroup.categoryId.toLong()
    }

    override fun getType(): Int {
        return R.id.list_item_community_category_group_root
    }

    override fun getLayoutRes(): Int {
        return R.layout.list_item_community_category_group
    }

    override fun getViewHolder(v: View): ViewHolder {
        return ViewHolder(v)
    }

    class ViewHolder(view: View) : FastAdapter.ViewHolder<CommunityCategoryGroupItem>(view) {
        @BindView(R.id.list_item_community_category_name)
        lateinit var name: TextView

        @BindView(R.id.list_item_community_category_description)
        lateinit var description: TextView

        @BindView(R.id.list_item_community_category_logo)
        lateinit var logo: ImageView

        /**
         * Binding in init sets the lateinit fields before bindView can run; reading them any
         * earlier would throw.
         */
        init {
            ButterKnife.bind(this, itemView)
        }

        override fun bindView(item: CommunityCategoryGroupItem, payloads: List<Any>?) {
            name.text = item.categoryGroup.title
            description.text = item.categoryGroup.description
            logo.setImageResource(item.categoryGroup.logo)
        }

        override fun unbindView(item: CommunityCategoryGroupItem) {

        }
    }
}
