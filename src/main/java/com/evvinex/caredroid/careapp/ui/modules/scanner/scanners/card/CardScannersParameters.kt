/*
 * Holds an ordered list of card scanner parameter sets that callers can iterate or fetch by index,
 * and sends it through a Parcel. The list is written as a count followed by each element, and read
 * back in the same order through CardScannerParameters.CREATOR. The Builder appends to one shared
 * instance and returns that same object from build.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card

import android.os.Parcel
import android.os.Parcelable

data class CardScannersParameters(val cardScannerParametersList: MutableList<CardScannerParameters> = ArrayList()) : Iterable<CardScannerParameters>, Parcelable {
    /**
     * Index must be within 0 until the list size, otherwise the list lookup throws.
     */
    fun getScannerParameters(index: Int): CardScannerParameters {
        return cardScannerParametersList[index]
    }

    override fun iterator(): Iterator<CardScannerParameters> {
        return cardScannerParametersList.iterator()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many elements to read back; element
        // order must match on both sides.
        parcel.writeInt(cardScannerParametersList.size)
        for (parameters in cardScannerParametersList) {
            parameters.writeToParcel(parcel, 0)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<CardScannersParameters> {
            override fun createFromParcel(parcel: Parcel): CardScannersParameters {
                val size = parcel.readInt()
                val cardParameters = ArrayList<CardScannerParameters>(size)
                // With size 0 the range 0..-1 is empty, so an empty list is rebuilt.
                for (i in 0..size - 1) {
                    cardParameters.add(CardScannerParameters.CREATOR.createFromParcel(parcel) as CardScannerParameters)
                }
                return CardScannersParameters(cardParameters)
            }

            override fun newArray(size: Int): kotlin.Array<CardScannersParameters?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun builder(): Builder = Builder()
    }

    /**
     * Calling with after build still changes the object already returned, since no copy is made.
     */
    class Builder(val parameters: CardScannersParameters = CardScannersParameters()) {
        fun with(cardScannerParameters: CardScannerParameters): Builder {
            parameters.cardScannerParametersList.add(cardScannerParameters)
            return this
        }

        fun build(): CardScannersParameters {
            return parameters
        }
    }
}
