package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.humana

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

/**
 * Describes one transfer offer screen; the string and drawable fields hold resource ids.
 */
@Parcelize
open class TransferPharmacyConfig constructor(
    val eligible: Boolean,
    @StringRes val title: Int,
    @StringRes val subHeading: Int,
    @DrawableRes val bannerImage: Int,
    val offerName: String,
    val offerType: String = "Pharmacy",
    @StringRes val doneSubTitle: Int = 0,
    @StringRes val doneCallBtn: Int = 0,
    @StringRes val phoneNumber: Int = 0
) : Parcelable

const val TRANSFER_PHARMACY_HUMANA_OFFER_NAME = "Humana lead - App"
