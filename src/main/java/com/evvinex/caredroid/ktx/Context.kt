/*
 * Small Context helpers for density conversions, loading and tinting vector drawables, resolving
 * colors, showing alert toasts and getting the app's themed inflater.
 */
package com.evvinex.caredroid.ktx

import android.content.Context
import android.util.DisplayMetrics
import android.view.LayoutInflater
import androidx.annotation.ColorInt
import androidx.annotation.ColorRes
import androidx.annotation.Dimension
import androidx.annotation.Dimension.DP
import androidx.annotation.DrawableRes
import androidx.annotation.Px
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat
import com.evvinex.caredroid.CareDroidTheme
import com.evvinex.caredroid.CareDroidToast
import com.evvinex.caredroid.careapp.R

fun Context.dp2PxF(@Dimension(unit = DP) dp: Float): Float {
  // Scales by densityDpi over the 160 dpi baseline, e.g. 10 dp at 480 dpi gives 30 px.
  return dp * (resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
}

@Px
fun Context.dp2Px(@Dimension(unit = DP) dp: Int): Int {
  // toInt truncates toward zero, e.g. 1 dp at 420 dpi is 2.625 px and returns 2.
  return dp2PxF(dp.toFloat()).toInt()
}

fun Context.px2dpF(@Px px: Int): Float {
  return px / resources.displayMetrics.density
}

@Dimension(unit = DP)
fun Context.px2dp(@Px px: Int): Int {
  return px2dpF(px).toInt()
}

fun Context.createVectorDrawable(@DrawableRes resId: Int): VectorDrawableCompat {
  return VectorDrawableCompat.create(resources, resId, theme)!!
}

/**
 * The tint defaults to colorAccent when no color resource is passed.
 */
fun Context.createVectorTintedDrawable(@DrawableRes resId: Int, @ColorRes tintRes: Int = R.color.colorAccent): VectorDrawableCompat {
  val drawable = this.createVectorDrawable(resId)
  drawable.setTint(this.getCompatColor(tintRes))
  return drawable
}

@ColorInt
fun Context.getCompatColor(@ColorRes id: Int): Int {
  return ContextCompat.getColor(this, id)
}

fun Context.longToast(message: String? = null, @StringRes textRes: Int = 0) {
  // An explicit message wins over textRes. A textRes of 0 means none, and with neither given
  // nothing is shown. Both paths use the ALERT style.
  if (message != null) {
    CareDroidToast.showText(this, message, CareDroidToast.Style.ALERT)
  } else if (textRes != 0) {
    CareDroidToast.showText(this, getString(textRes), CareDroidToast.Style.ALERT)
  }
}

fun Context.inflater(): LayoutInflater = CareDroidTheme.from(this)

fun Context.toastNoInternet() {
  this.longToast(null, R.string.error_check_internet)
}
