/*
 * Reads a Humana insurance card from OCR results. detect() accepts the card when the recognized
 * text mentions humana in any letter case. extract() loads the Humana provider record by its code,
 * then scans every recognized line for each labeled field.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

class HumanaOcrProvider(ocrMetadata: OcrMetadata) : OcrProvider(ocrMetadata) {
    /**
     * Keys must match the label strings passed to extractHorizontalField below, and each value
     * holds the lowercase words for that label.
     */
    private val fieldMap = OcrProvider.FieldsMap().apply {
        put("Member ID", ArrayList(listOf("member", "id")))
        put("RxBIN", ArrayList(listOf("rx", "bin")))
        put("RxGRP", ArrayList(listOf("rx", "grp")))
        put("RxPCN", ArrayList(listOf("rx", "pcn")))
        put("CARD ISSUED", ArrayList(listOf("card", "issued")))
        put("cms", ArrayList(listOf("cms")))
    }

    override fun providerDebugName(): String = "Humana"

    override fun detect(): Boolean {
        // Matches the word anywhere in the full text, so a longer word containing it also passes.
        // ocrMetadata must not be null here because of the !!.
        return ocrMetadata!!.text.contains("humana", ignoreCase = true)
    }

    override fun extract() {
        // Finds the provider row whose code column equals humana; its id and name are set before
        // any field is read.
        val humanaProvider = OrmLiteUtils.queryById(InsuranceProviders::class.java, "code", "humana")
        providerId = humanaProvider.id
        providerName.value = humanaProvider.name

        // Each line is offered to all six fields in turn, so a field can be filled from whichever
        // line carries its label.
        ocrMetadata!!.textRegion.forEach { region ->
            region.lines.forEach { line ->
                extractHorizontalField(fieldMap, cardIssued, line, "CARD ISSUED")
                extractHorizontalField(fieldMap, memberId, line, "Member ID")
                extractHorizontalField(fieldMap, rxBin, line, "RxBIN")
                extractHorizontalField(fieldMap, rxGrp, line, "RxGRP")
                extractHorizontalField(fieldMap, rxPcn, line, "RxPCN")
                extractHorizontalField(fieldMap, cms, line, "cms")
            }
        }
    }
}
