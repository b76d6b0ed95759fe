/*
 * Shows one drugstore Product as a FastAdapter list row. Each item holds a product and its
 * category. Its ViewHolder binds its ButterKnife views when it is created, then on each bind it
 * sets the title to the product name and loads the product's image URL through CareDroidPicasso.
 */
package com.evvinex.caredroid.careapp.ui.modules.drugstore

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import butterknife.BindView
import butterknife.ButterKnife

import com.evvinex.caredroid.Authorities
import com.evvinex.caredroid.CareDroidPicasso
import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.model.Category
import com.evvinex.caredroid.careapp.model.Product
import com.evvinex.caredroid.careapp.ui.view.PillButton
import com.mikepenz.fastadapter.FastAdapter
import com.mikepenz.fastadapter.items.AbstractItem

class DrugstoreRetailProductItem(
        val product: Product,
        val category: Category
) : AbstractItem<DrugstoreRetailProductItem, DrugstoreRetailProductItem.ViewHolder>() {
    /**
     * TYPE_ID is created once in the companion, so every instance reports the same type and the
     * adapter can reuse their view holders.
     */
    override fun getType(): Int = TYPE_ID

    override fun getLayoutRes(): Int = R.layout.list_item_drugstore_retail_product

    override fun getViewHolder(v: View): ViewHolder = ViewHolder(v)

    class ViewHolder(view: View) : FastAdapter.ViewHolder<DrugstoreRetailProductItem>(view) {

        @BindView(R.id.list_item_drugstore_retail_product_title)
        lateinit var title: TextView

        @BindView(R.id.list_item_drugstore_retail_product_image)
        lateinit var image: ImageView

        @BindView(R.id.list_item_drugstore_retail_product_cta)
        lateinit var cta: PillButton

        init {
            // Binding in init fills the lateinit fields before bindView runs; reading them earlier
            // would throw UninitializedPropertyAccessException.
            ButterKnife.bind(this, itemView)
        }

        // The payloads are not used, so every bind sets the whole row again.
        override fun bindView(item: DrugstoreRetailProductItem, payloads: List<Any>) {
            val product = item.product
            title.text = product.name
            CareDroidPicasso.with(itemView.context)
                    .load(product.imageUrl)
                    .into(image)
        }

        override fun unbindView(item: DrugstoreRetailProductItem) {
        }
    }

    companion object {
        /**
         * This value is computed once, when the companion object is first initialized.
         */
        val TYPE_ID: Int = Authorities.createItemId()
    }
}
