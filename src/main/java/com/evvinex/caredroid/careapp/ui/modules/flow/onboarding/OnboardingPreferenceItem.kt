/*
 * Holds one onboarding option as resource ids plus an untyped args value; a zero description or an
 * empty subImages hides that part.
 */
package com.evvinex.caredroid.careapp.ui.modules.flow.onboarding

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

data class OnboardingPreferenceItem @JvmOverloads constructor(
        @StringRes val title: Int = 0,
        @StringRes val description: Int = 0,
        @DrawableRes val image: Int = 0,
        @DrawableRes val subImages: IntArray = IntArray(0),
        val args: Any? = null)
