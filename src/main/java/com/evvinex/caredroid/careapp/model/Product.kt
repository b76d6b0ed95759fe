/*
 * Models a product record whose fields are filled from JSON keys through Gson's SerializedName
 * annotations, and which can be written into an Android Parcel and rebuilt from one. Product holds
 * Pages, which holds a Marketing section (with an optional list of Content items) and a Summary
 * section. Each level writes its own fields, then calls its children's writeToParcel. Each Parcel
 * constructor reads the values back in exactly that order. Nested objects are written inline with
 * no presence marker, so the reading side calls the child's CREATOR directly, and any change to
 * one side's order must be mirrored on the other.
 */
package com.evvinex.caredroid.careapp.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

data class Product(
        @SerializedName("analytics_name")
        var analyticsName: String,
        @SerializedName("ciurl_name")
        var ciurlName: String,
        @SerializedName("image_url")
        var imageUrl: String,
        @SerializedName("name")
        var name: String,
        @SerializedName("sku")
        var sku: String,
        @SerializedName("pages")
        var pages: Pages) : Parcelable {

    /**
     * Reads the five strings in the same order writeToParcel below writes them, then rebuilds
     * Pages from the bytes that follow. The !! makes a null string in the parcel throw rather than
     * reach these non-null fields.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            parcel.readString()!!,
            Pages.CREATOR.createFromParcel(parcel)
    )

    /**
     * The parcel layout of Pages is all of Marketing's values followed immediately by all of
     * Summary's, with nothing between them.
     */
    data class Pages(
            @SerializedName("marketing")
            var marketing: Marketing,
            @SerializedName("summary")
            var summary: Summary) : Parcelable {
        constructor(parcel: Parcel) : this(
                Marketing.CREATOR.createFromParcel(parcel),
                Summary.CREATOR.createFromParcel(parcel)
        )

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Written with no null flag, so the constructor above assumes both sections are
            // present and reads Marketing first, then Summary.
            marketing.writeToParcel(parcel, 0)
            summary.writeToParcel(parcel, 0)
        }

        override fun describeContents(): Int = 0

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Pages> = object : Parcelable.Creator<Pages> {
                override fun createFromParcel(parcel: Parcel): Pages = Pages(parcel)

                override fun newArray(size: Int): Array<Pages?> = arrayOfNulls(size)
            }
        }

        // Only contents, contentsTitle, externalDescriptionTitle and externalDescriptionUrl may be
        // null; every other field is non-null and is read back with !!.
        data class Marketing(
                @SerializedName("carousel_aspect_ratio")
                var carouselAspectRatio: Float,
                @SerializedName("carousel_banner_text")
                var carouselBannerText: String,
                @SerializedName("carousel_image_urls")
                var carouselImageUrls: List<String>,
                @SerializedName("contents")
                var contents: List<Content>?,
                @SerializedName("contents_title")
                var contentsTitle: String?,
                @SerializedName("description")
                var description: String,
                @SerializedName("disclaimer")
                var disclaimer: String,
                @SerializedName("external_description_title")
                var externalDescriptionTitle: String?,
                @SerializedName("external_description_url")
                var externalDescriptionUrl: String?,
                @SerializedName("subtitle")
                var subtitle: String,
                @SerializedName("subtitle2")
                var subtitle2: String,
                @SerializedName("title")
                var title: String) : Parcelable {
            /**
             * The order here is float, banner text, image URL list, optional contents, then the
             * seven strings from contentsTitle to title, matching writeToParcel.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readFloat(),
                    parcel.readString()!!,
                    parcel.createStringArrayList()!!,
                    if (parcel.readInt() != 0) {
                        val size = parcel.readInt()
                        // A negative size from a malformed parcel makes the ArrayList constructor
                        // throw IllegalArgumentException.
                        val contentList = ArrayList<Content>(size)
                        // Counts down from size, so a stored size of 0 yields an empty list rather
                        // than null.
                        var i = size
                        while (i != 0) {
                            contentList.add(Content.CREATOR.createFromParcel(parcel))
                            i--
                        }
                        contentList
                    } else null,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with (parcel) {
                    writeFloat(carouselAspectRatio)
                    writeString(carouselBannerText)
                    // Paired with createStringArrayList in the constructor; the list is non-null
                    // here, and the read side enforces that with !!.
                    writeStringList(carouselImageUrls)
                    // Presence flag, then size and items, for the nullable contents list
                    val contentList = contents
                    if (contentList != null) {
                        writeInt(1)
                        writeInt(contentList.size)
                        for (content in contentList) {
                            content.writeToParcel(this, 0)
                        }
                    } else {
                        writeInt(0)
                    }
                    // writeString accepts null for the nullable fields, and readString gives null
                    // back, so those values round-trip without extra flags.
                    writeString(contentsTitle)
                    writeString(description)
                    writeString(disclaimer)
                    writeString(externalDescriptionTitle)
                    writeString(externalDescriptionUrl)
                    writeString(subtitle)
                    writeString(subtitle2)
                    writeString(title)
                }
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Marketing> = object : Parcelable.Creator<Marketing> {
                    override fun createFromParcel(parcel: Parcel): Marketing = Marketing(parcel)

                    override fun newArray(size: Int): Array<Marketing?> = arrayOfNulls(size)
                }
            }

            /**
             * Content is three non-null strings written and read in field order: imageUrl,
             * subtitle, title.
             */
            data class Content(
                    @SerializedName("image_url")
                    var imageUrl: String,
                    @SerializedName("subtitle")
                    var subtitle: String,
                    @SerializedName("title")
                    var title: String) : Parcelable {

                constructor(parcel: Parcel) : this(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString()!!
                )

                override fun writeToParcel(parcel: Parcel, flags: Int) {
                    with (parcel) {
                        writeString(imageUrl)
                        writeString(subtitle)
                        writeString(title)
                    }
                }

                override fun describeContents(): Int = 0

                companion object {
                    @JvmField
                    val CREATOR: Parcelable.Creator<Content> = object : Parcelable.Creator<Content> {
                        override fun createFromParcel(parcel: Parcel): Content = Content(parcel)

                        override fun newArray(size: Int): Array<Content?> = arrayOfNulls(size)
                    }
                }
            }
        }

        // promo is the only nullable field in Summary; all prices and texts are kept as strings,
        // not numbers.
        data class Summary(
                @SerializedName("title")
                var title: String,
                @SerializedName("subtitle")
                var subtitle: String,
                @SerializedName("image_url")
                var imageUrl: String,
                @SerializedName("subtotal_text")
                var subtotalText: String,
                @SerializedName("subtotal_price")
                var subtotalPrice: String,
                @SerializedName("promo")
                var promo: String?,
                @SerializedName("total")
                var total: String,
                @SerializedName("disclaimer")
                var disclaimer: String) : Parcelable {
            /**
             * promo is read without !!, so a missing promo comes back as null, while a null in any
             * other position throws.
             */
            constructor(parcel: Parcel) : this(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readString(),
                    parcel.readString()!!,
                    parcel.readString()!!
            )

            override fun writeToParcel(parcel: Parcel, flags: Int) {
                with (parcel) {
                    writeString(title)
                    writeString(subtitle)
                    writeString(imageUrl)
                    writeString(subtotalText)
                    writeString(subtotalPrice)
                    writeString(promo)
                    writeString(total)
                    writeString(disclaimer)
                }
            }

            override fun describeContents(): Int = 0

            companion object {
                @JvmField
                val CREATOR: Parcelable.Creator<Summary> = object : Parcelable.Creator<Summary> {
                    override fun createFromParcel(parcel: Parcel): Summary = Summary(parcel)

                    override fun newArray(size: Int): Array<Summary?> = arrayOfNulls(size)
                }
            }
        }
    }

    /**
     * Writes five strings, then the nested Pages, matching the order the Parcel constructor reads
     * them.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with (parcel) {
            writeString(analyticsName)
            writeString(ciurlName)
            writeString(imageUrl)
            writeString(name)
            writeString(sku)
            pages.writeToParcel(this, 0)
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Product> = object : Parcelable.Creator<Product> {
            override fun createFromParcel(parcel: Parcel): Product = Product(parcel)

            // Returns an array of nulls of the requested size, which the parcel framework fills
            // when reading arrays of Product.
            override fun newArray(size: Int): Array<Product?> = arrayOfNulls(size)
        }
    }
}
