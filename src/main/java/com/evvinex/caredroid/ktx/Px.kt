package com.evvinex.caredroid.ktx

import android.content.res.Resources

/** Density-independent pixels to pixels, using the system display density. */
val Int.px: Int
    get() = (this * Resources.getSystem().displayMetrics.density).toInt()

/** Same as [px], without rounding. */
val Int.pxAsFloat: Float
    get() = this * Resources.getSystem().displayMetrics.density
