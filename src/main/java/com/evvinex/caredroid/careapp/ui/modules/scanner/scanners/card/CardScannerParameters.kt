/*
 * Carries the settings for one card-scanning run: card label, sides, titles, notice and insurance
 * flags. The Builder edits a single instance in place, and build returns that same object. The
 * title getters fall back to localized strings built from the card label, and the Parcelable
 * methods write and read the fields in one fixed order.
 */
package com.evvinex.caredroid.careapp.ui.modules.scanner.scanners.card

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils

import com.evvinex.caredroid.careapp.R
import com.evvinex.caredroid.careapp.ui.modules.common.CardsResolver

data class CardScannerParameters(var cardLabel : String = "",
                                 var scannerSide : ScannerSide = ScannerSide.BOTH_SIDES, // Default to all
                                 var frontTitle : String = "",
                                 var backTitle : String = "",
                                 var noticeText : String = "",
                                 var insurancePlanLocalId : Long? = null,
                                 var requireInsuranceScan : Boolean = false,
                                 var requireInsuranceDetails : Boolean = true) : Parcelable {


    /**
     * True for an empty label or the exact value "unknown"; any other label, including other
     * casing, gives false.
     */
    fun showCardDialogSelector() : Boolean {
        return TextUtils.isEmpty(cardLabel) || "unknown" == cardLabel
    }
    /**
     * Only BACK_ONLY starts on the back; FRONT_ONLY and BOTH_SIDES both map to FRONT.
     */
    fun getCardSide() : CardScanInfo.Side {
        return when(scannerSide) {
            ScannerSide.BACK_ONLY -> CardScanInfo.Side.BACK
            else -> CardScanInfo.Side.FRONT
        }
    }

    /**
     * A non-empty custom frontTitle wins; otherwise the card's resolved title is formatted into
     * the front-title string resource.
     */
    fun getFrontTitle(context : Context) : String {
        return if (!TextUtils.isEmpty(frontTitle)) {
            frontTitle
        } else {
            context.getString(R.string.scan_card_front_title_part, CardsResolver(context).getTitle(cardLabel))
        }
    }

    /**
     * Checked in order: a custom backTitle, then a wallet-card string that takes the raw label
     * plus a fixed part, then the resolved title in the generic back string.
     */
    fun getBackTitle(context : Context) : CharSequence {
        val resolver = CardsResolver(context)
        return if (!TextUtils.isEmpty(backTitle)) {
            backTitle
        } else if (resolver.isWalletCard(cardLabel)) {
            context.getString(R.string.scan_card_driver_license_back, cardLabel, context.getString(R.string.scan_card_driver_license_back_part))
        } else {
            context.getString(R.string.scan_card_back_title_part, resolver.getTitle(cardLabel))
        }
    }
    /**
     * Builder(this) works on this very object, so the label change is visible to every holder of
     * it and the returned value is this.
     */
    fun withCardLabel(cardLabel:String) : CardScannerParameters {
        return Builder(this).cardLabel(cardLabel).build()
    }

    /** Which sides should be scanned? */
    enum class ScannerSide {
        FRONT_ONLY, BACK_ONLY, BOTH_SIDES
    }

    override fun describeContents():Int { return 0 }

    /**
     * Field order here must match createFromParcel exactly; the enum goes as its name, the
     * nullable insurancePlanLocalId as a 1/0 presence flag followed by the value only when
     * present, and booleans as 1 or 0.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.cardLabel)
        dest.writeString(this.scannerSide.name)
        dest.writeString(this.frontTitle)
        dest.writeString(this.backTitle)
        dest.writeString(this.noticeText)
        this.insurancePlanLocalId?.let {
            dest.writeInt(1)
            dest.writeLong(it)
        } ?: dest.writeInt(0)
        dest.writeInt(if (this.requireInsuranceScan) 1 else 0)
        dest.writeInt(if(this.requireInsuranceDetails) 1 else 0)

    }

    companion object {
        @JvmField
        val CREATOR : Parcelable.Creator<CardScannerParameters> = object : Parcelable.Creator<CardScannerParameters> {
            override fun newArray(size:Int):Array<CardScannerParameters?> {
                return arrayOfNulls(size)
            }

            // Reads in the order writeToParcel wrote; for example a parcel holding flag 0 yields a
            // null insurancePlanLocalId with no long consumed. valueOf throws if the stored side
            // name matches no ScannerSide constant.
            override fun createFromParcel(source:Parcel):CardScannerParameters {
                return CardScannerParameters(
                        source.readString(),
                        ScannerSide.valueOf(source.readString()),
                        source.readString(),
                        source.readString(),
                        source.readString(),
                        if (source.readInt() != 0) source.readLong() else null,
                        source.readInt() != 0,
                        source.readInt() != 0
                )
            }
        }

        /**
         * Starts a builder on fresh default parameters, so unset fields keep the constructor
         * defaults such as BOTH_SIDES and requireInsuranceDetails true.
         */
        @JvmStatic
        fun builder(cardLabel: String) : Builder {
            return Builder().cardLabel(cardLabel)
        }
    }

    class Builder(
            /** The parameters we are acting on */
            val parameters : CardScannerParameters = CardScannerParameters()
    ) {
        /** Set which sides of the card to scan */
        fun scannerSide(scannerSide: CardScannerParameters.ScannerSide) : CardScannerParameters.Builder {
            parameters.scannerSide = scannerSide
            return this
        }

        /** Set the card label */
        fun cardLabel(cardLabel:String) : CardScannerParameters.Builder {
            parameters.cardLabel = cardLabel
            return this
        }

        /** Specify a custom title for the front of the card */
        fun frontTitle(frontTitle:String ) : CardScannerParameters.Builder {
            parameters.frontTitle = frontTitle
            return this
        }

        /** Specify a custom title for the back of the card  */
        fun backTitle(backTitle : String) : CardScannerParameters.Builder {
            parameters.backTitle = backTitle
            return this
        }

        /** Set a custom message */
        fun noticeText(noticeText:String) : CardScannerParameters.Builder {
            parameters.noticeText = noticeText
            return this
        }

        /** Set which insurance plan this card belongs to */
        fun insurancePlan(leid:Long) : CardScannerParameters.Builder {
            parameters.insurancePlanLocalId = leid
            return this
        }

        fun requireInsuranceScan(require:Boolean) : CardScannerParameters.Builder {
            parameters.requireInsuranceScan = require
            return this
        }

        fun requireInsuranceDetails(require:Boolean) : CardScannerParameters.Builder{
            parameters.requireInsuranceDetails = require
            return this
        }

        /**
         * Returns the held instance itself, so further setter calls on this builder still change
         * the object already returned.
         */
        fun build() : CardScannerParameters {
            return parameters
        }
    }
}
