/*
 * Holds a category's analytics names, banner text, display name and its products, mapped from
 * snake_case JSON keys. Parcelling writes the four strings, then the product count, then each
 * product through its own writeToParcel. createFromParcel reads them back in the same order and
 * uses the count to know how many products to rebuild through the Product creator. Any change to
 * the write order has to be mirrored on the read side.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

/**
 * Model for Category
 *
 *
 * Houses all saved fields and business logic on a Category object
 *
 */
data class Category(
        @field:SerializedName("af_event_name")
        var afEventName: String,

        @field:SerializedName("analytics_name")
        var analyticsName: String,

        @field:SerializedName("banner_text")
        var bannerText: String,

        @field:SerializedName("name")
        var name: String,

        @field:SerializedName("products")
        var products: List<com.evvinex.caredroid.careapp.model.Product>) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(afEventName)
        parcel.writeString(analyticsName)
        parcel.writeString(bannerText)
        parcel.writeString(name)
        // The count goes before the products so the reader knows how many product blocks follow.
        // For two products the parcel holds 2, then two product blocks.
        parcel.writeInt(products.size)
        for (temp in products) {
            // Flags 0 is passed to each product, not the caller's flags.
            temp.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Category> = object : Parcelable.Creator<Category> {
            override fun newArray(size: Int): Array<Category?> {
                return arrayOfNulls(size)
            }

            override fun createFromParcel(source: Parcel): Category {
                val afEventName = source.readString()
                val analyticsName = source.readString()
                val bannerText = source.readString()
                val name = source.readString()
                // Read at the same position it was written, right after the name string.
                val productsSize = source.readInt()

                // Sized with the count up front so the list does not need to grow while it is
                // filled.
                val products = ArrayList<com.evvinex.caredroid.careapp.model.Product>(productsSize)
                for (i in 0 until productsSize) {
                    // Each call consumes one product's block, so reading stops where the product
                    // data ends. With a count of 0 the loop is skipped and the category keeps an
                    // empty list.
                    products.add(com.evvinex.caredroid.careapp.model.Product.Companion.CREATOR.createFromParcel(source))
                }

                return Category(afEventName, analyticsName, bannerText,
                                              name, products)
            }
        }
    }
}
