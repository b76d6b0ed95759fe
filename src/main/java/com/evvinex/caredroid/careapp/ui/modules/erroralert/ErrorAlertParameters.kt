/*
 * Parcelable holder for an optional error alert and a sign-out flag, with KEY set to the class's
 * simple name.
 */
package com.evvinex.caredroid.careapp.ui.modules.erroralert

import android.os.Parcelable

import com.evvinex.caredroid.careapp.model.ErrorAlert

import kotlinx.android.parcel.Parcelize

@Parcelize
data class ErrorAlertParameters(
        var errorAlert: ErrorAlert? = null,
        val signOutAsked: Boolean = false
) : Parcelable {
    companion object {
        @JvmField
        val KEY: String = ErrorAlertParameters::class.java.simpleName
    }
}
