/*
 * Holds OCR output as a tree of regions, lines and elements, each with an integer bounding box,
 * built from a Firebase ML vision text result and serialized both to JSON through Gson keys and to
 * Android Parcels. The secondary constructors carry recognition data downward: the root maps
 * blocks to regions, regions map lines, and lines map elements. Parcel writing is hand-rolled:
 * each level writes its own fields, then a child count, then each child. The matching
 * createFromParcel must read the same fields in exactly that order, or every later value shifts.
 */
package com.evvinex.caredroid.careapp.model

import android.graphics.Rect
import android.os.Parcel
import android.os.Parcelable
import com.google.firebase.ml.vision.text.FirebaseVisionText
import com.google.gson.annotations.SerializedName

data class OcrMetadata(@SerializedName(value = "text") var text: String = "",
                       @SerializedName(value = "text_regions") var textRegion: List<TextRegion>) : Parcelable {

    /**
     * Keeps the combined recognized text and converts each text block into a TextRegion, which in
     * turn converts its own lines and elements.
     */
    constructor(visionText: FirebaseVisionText) : this(visionText.text, visionText.textBlocks.map { TextRegion(it) })

    /**
     * Layout is text, region count, then each region in list order; for two regions that is a
     * string, the int 2, and the bytes of region 0 followed by region 1.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(text)
        val size = textRegion.size
        parcel.writeInt(size)
        textRegion.forEach { it.writeToParcel(parcel, 0) }
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Naming the companion CREATOR makes Kotlin emit a static field of that name, which is where
     * the Parcelable framework looks for the creator.
     */
    companion object CREATOR : Parcelable.Creator<OcrMetadata> {
        override fun createFromParcel(parcel: Parcel): OcrMetadata {
            val text = parcel.readString()
            val size = parcel.readInt()
            val items = mutableListOf<TextRegion>()
            // Each TextRegion read consumes its box, line count and lines, leaving the parcel
            // positioned at the start of the next region.
            for (i in 0 until size) {
                items.add(TextRegion.CREATOR.createFromParcel(parcel))
            }
            return OcrMetadata(text, items)
        }

        override fun newArray(size: Int): Array<OcrMetadata?> {
            return arrayOfNulls(size)
        }
    }

    data class TextRegion(@SerializedName(value = "bounding_box") var boundingBox: BoundingBox, @SerializedName(value = "lines") var lines: List<TextLine>) : Parcelable {

        /**
         * The !! operator throws NullPointerException for a block without a bounding box, which
         * aborts conversion of the whole result.
         */
        constructor(textBlock: FirebaseVisionText.TextBlock) : this(BoundingBox(textBlock.boundingBox!!), textBlock.lines.map { TextLine(it) })

        /**
         * Layout is four box ints, a line count, then each line; createFromParcel below reads it
         * back in the same order.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            val size = lines.size
            parcel.writeInt(size)
            lines.forEach { it.writeToParcel(parcel, 0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextRegion> {
            override fun createFromParcel(parcel: Parcel): TextRegion {
                val box = BoundingBox.CREATOR.createFromParcel(parcel)
                val size = parcel.readInt()
                val lines = mutableListOf<TextLine>()
                for (i in 0 until size) {
                    lines.add(TextLine.CREATOR.createFromParcel(parcel))
                }
                return TextRegion(box, lines)
            }

            override fun newArray(size: Int): Array<TextRegion?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TextLine(@SerializedName(value = "bounding_box") var boundingBox: BoundingBox,
                        @SerializedName(value = "line") var text: String = "",
                        @SerializedName(value = "elements") var elements: List<TextElement>) : Parcelable {

        constructor(line: FirebaseVisionText.Line) : this(BoundingBox(line.boundingBox!!), line.text, line.elements.map { TextElement(it) })

        /**
         * Layout is box, text, element count, then elements, which is the order the reader below
         * expects.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            parcel.writeString(text)
            val size = elements.size
            parcel.writeInt(size)
            elements.forEach { it.writeToParcel(parcel, 0) }
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextLine> {
            override fun createFromParcel(parcel: Parcel): TextLine {
                val box = BoundingBox.CREATOR.createFromParcel(parcel)
                val text = parcel.readString()
                val size = parcel.readInt()
                val elements = mutableListOf<TextElement>()
                for (i in 0 until size) {
                    elements.add(TextElement.CREATOR.createFromParcel(parcel))
                }
                return TextLine(box, text, elements)
            }

            override fun newArray(size: Int): Array<TextLine?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class TextElement(@SerializedName(value = "bounding_box") var boundingBox: BoundingBox,
                           @SerializedName(value = "text") var text: String = "") : Parcelable {

        constructor(textBlock: FirebaseVisionText.Element) : this(BoundingBox(textBlock.boundingBox!!), textBlock.text)

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            boundingBox.writeToParcel(parcel, 0)
            parcel.writeString(text)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<TextElement> {
            override fun createFromParcel(parcel: Parcel): TextElement {
                // Kotlin evaluates arguments left to right, so the box's four ints are consumed
                // before the string, matching writeToParcel.
                return TextElement(BoundingBox.CREATOR.createFromParcel(parcel), parcel.readString())
            }

            override fun newArray(size: Int): Array<TextElement?> {
                return arrayOfNulls(size)
            }
        }
    }

    data class BoundingBox(@SerializedName(value = "x") var x: Int,
                           @SerializedName(value = "y") var y: Int,
                           @SerializedName(value = "width") var width: Int,
                           @SerializedName(value = "height") var height: Int) : Parcelable {

        /**
         * Converts edge coordinates to origin plus size; for example, Rect(10, 20, 50, 80) gives
         * x=10, y=20, width=40, height=60.
         */
        constructor(rect: Rect) : this(rect.left, rect.top, rect.width(), rect.height())

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(x)
            parcel.writeInt(y)
            parcel.writeInt(width)
            parcel.writeInt(height)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<BoundingBox> {
            override fun createFromParcel(parcel: Parcel): BoundingBox {
                // Left-to-right argument evaluation assigns the four sequential reads to x, y,
                // width and height, mirroring the write order.
                return BoundingBox(parcel.readInt(),parcel.readInt(),parcel.readInt(),parcel.readInt())
            }

            override fun newArray(size: Int): Array<BoundingBox?> {
                return arrayOfNulls(size)
            }
        }
    }
}
