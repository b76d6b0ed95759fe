/*
 * Holds two parcelable flags, address submission and pharmacy contact update, each defaulting to
 * false.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.common

import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@Parcelize
data class SyncReason(
    val addressSubmission: Boolean = false,
    val pharmacyContactUpdate: Boolean = false
) : Parcelable
