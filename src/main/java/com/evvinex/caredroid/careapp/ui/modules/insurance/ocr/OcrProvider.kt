/*
 * Parses recognized insurance-card text into a fixed set of card fields, such as member ID and Rx
 * numbers. The companion's obtain builds a provider for each class in providersClazz, in list
 * order, passing it the OCR metadata, and returns the first whose detect reports a match;
 * otherwise it returns InvalidOcrProvider. Subclasses fill the Field properties in extract, which
 * can use extractHorizontalField to read a label and the words after it on one text line. Each
 * Field keeps its source line and the bounding boxes of its label and value words.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr

import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.HumanaOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.InvalidOcrProvider
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers.UnitedOcrProvider

abstract class OcrProvider(val ocrMetadata: OcrMetadata? = null) {

    var name: String = ""
    var providerId: String = ""
    var providerName : Field = Field()

    var cardIssued : Field = Field()

    var memberId : Field = Field()

    var rxBin : Field = Field()

    var rxPcn : Field = Field()

    var rxGrp : Field = Field()

    var cms : Field = Field()

    abstract fun detect(): Boolean

    abstract fun extract()

    abstract fun providerDebugName(): String

    class FieldsMap: HashMap<String, List<String>>()

    data class Field(
            var line: OcrMetadata.TextLine? = null,
            var name: String? = null,
            var value: String? = null,
            var fieldNameBoundingBoxes: ArrayList<OcrMetadata.BoundingBox> = ArrayList(),
            var fieldValueBoundingBoxes: ArrayList<OcrMetadata.BoundingBox> = ArrayList()
    ) {

        companion object {
            const val CARD_ISSUED : String = "CARD ISSUED"
            const val MEMBER_ID : String = "Member ID"
            const val RX_GROUP : String = "RxGRP"
            const val RX_PCN : String = "RxPCN"
            const val RX_BIN : String = "RxBIN"
            const val CMS : String = "cms"
        }

        fun isSet() = value.isPresent()
    }

    fun extractHorizontalField(fieldsMap : FieldsMap,
                               field: Field,
                               line: OcrMetadata.TextLine,
                               fieldName : String) : Field {

        val value = StringBuilder()

        // A field that already has a value is returned untouched, so calling this for every line
        // keeps the first line that matched.
        if (field.isSet()) {
            return field
        }

        // getValue throws if fieldName is not a key of fieldsMap, so every field name passed in
        // needs an entry of label spellings.
        if (fieldsMap.getValue(fieldName).any { line.text.contains(it, true) }) {
            // Find the correct element
            var isNameFound = false


            // Once a label word is seen, every later word that is not a label goes into the value.
            // For example, with the label "ID" and the words "ID:", "A1", "B2", the value is built
            // as " A1 B2" and trimmed to "A1 B2".
            textLoop@ for (element in line.elements) {
                if (fieldsMap.getValue(fieldName).any { element.text.contains(it, true) }) {
                    field.fieldNameBoundingBoxes.add(element.boundingBox)
                    isNameFound = true
                }
                else if(isNameFound) {
                    value.append(" ")
                    value.append(element.text)

                    field.fieldValueBoundingBoxes.add(element.boundingBox)
                }
            }

            field.line = line
            field.name = fieldName
            // Colons are replaced only after trimming, so a value ending in ":" keeps a trailing
            // space.
            field.value = value.toString().trim().replace(":", " ")
        }

        return field
    }

    companion object {

        // Providers
        private val providersClazz = listOf(
                HumanaOcrProvider::class
        )

        fun obtain(ocrMetadata: OcrMetadata?): OcrProvider {
            // With null metadata, no provider is tried.
            ocrMetadata?.let {
                providersClazz.forEach { kClass ->
                    val provider = when (kClass) {
                        HumanaOcrProvider::class -> HumanaOcrProvider(it)
                        UnitedOcrProvider::class -> UnitedOcrProvider(it)
                        else -> throw IllegalStateException("Unknown provider clazz: $kClass")
                    }
                    // detect runs on each new instance, and the first match wins.
                    if (provider.detect()) {
                        return provider
                    }
                }
            }

            return InvalidOcrProvider
        }
    }
}
