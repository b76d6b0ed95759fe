/*
 * Reads a United Health Care card from OCR results. detect() counts recognized elements containing
 * united or care, and accepts the card once that count reaches the number of provider words.
 * extract() then loads the united-health provider record and scans each line for six labeled
 * fields.
 */
package com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.providers

import com.evvinex.caredroid.careapp.content.utils.OrmLiteUtils
import com.evvinex.caredroid.careapp.model.InsuranceProviders
import com.evvinex.caredroid.careapp.model.OcrMetadata
import com.evvinex.caredroid.careapp.ui.modules.insurance.ocr.OcrProvider

class UnitedOcrProvider(ocrMetadata: OcrMetadata) : OcrProvider(ocrMetadata) {
    /**
     * These are the words checked in detect(), and the required match count equals this list's
     * size, which is two.
     */
    private val providerField = listOf("united", "care")
    private val fieldMap = OcrProvider.FieldsMap().apply {
        put("Member ID", ArrayList(listOf("member", "id")))
        put("RxBIN", ArrayList(listOf("rx", "bin")))
        put("RxGRP", ArrayList(listOf("rx", "grp")))
        put("RxPCN", ArrayList(listOf("rx", "pcn")))
        put("CARD ISSUED", ArrayList(listOf("card", "issued")))
        put("cms", ArrayList(listOf("cms")))
    }

    override fun providerDebugName(): String = "United Health Care"

    override fun detect(): Boolean {
        // Counts the text elements that contain any of the provider words
        var matches = 0
        // An element such as UnitedHealthcare contains both words but adds only one. Two separate
        // elements each reading care also reach two, so both distinct words need not appear.
        ocrMetadata!!.textRegion.forEach { region ->
            region.lines.forEach { line ->
                line.elements.forEach { element ->
                    if (matches == providerField.size) {
                        // Stops scanning as soon as enough elements have matched.
                        return true
                    }

                    if (providerField.any { element.text.contains(it, ignoreCase = true) }) {
                        matches++
                    }
                }
            }
        }
        // This catches a match on the very last element, which the check at the top of the loop
        // never sees.
        return matches == providerField.size
    }

    override fun extract() {
        // The code value united-health selects the provider row, and its id and name are set
        // before any fields are read.
        val unitedProvider = OrmLiteUtils.queryById(InsuranceProviders::class.java, "code", "united-health")
        providerId = unitedProvider.id
        providerName.value = unitedProvider.name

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
