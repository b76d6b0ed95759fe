/*
 * Holds a module name with its title string and icon drawable resource ids as one value that can
 * be passed in a Bundle.
 */
package com.evvinex.caredroid.careapp.ui.modules.more

import android.os.Parcelable
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MoreItem(
        val moduleName: String,
        @param:StringRes @get:StringRes val titleRes: Int,
        @param:DrawableRes @get:DrawableRes val  iconRes: Int
) : Parcelable
