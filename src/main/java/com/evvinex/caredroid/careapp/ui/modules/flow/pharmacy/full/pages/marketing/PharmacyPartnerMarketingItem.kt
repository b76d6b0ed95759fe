/*
 * Describes one marketing entry as a string resource and an icon, plus a color tint that stays
 * null unless given.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.pharmacy.full.pages.marketing

import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class PharmacyPartnerMarketingItem(
        @StringRes val stringRes: Int,
        @DrawableRes val iconRes: Int,
        @ColorInt val optionalTint: Int? = null
)
