/*
 * Holds the display settings for a pharmacy transfer offer: eligibility, resource ids for the
 * title, sub-heading and banner, the offer name and type, and optional done-screen resources. It
 * is open so subclasses can override its properties, and Parcelable so it can be passed between
 * components.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

@Parcelize
open class TransferPharmacyConfig constructor(
    open val eligible: Boolean,
    @StringRes open val title: Int,
    @StringRes open val subHeading: Int,
    @DrawableRes open val bannerImage: Int,
    open val offerName: String,
    val offerType: String = "Pharmacy",
    @StringRes open val doneSubTitle: Int = 0,
    @StringRes open val doneCallBtn: Int = 0,
    @StringRes open val phoneNumber: Int = 0
) : Parcelable

const val TRANSFER_PHARMACY_HUMANA_OFFER_NAME = "Humana lead - App"
