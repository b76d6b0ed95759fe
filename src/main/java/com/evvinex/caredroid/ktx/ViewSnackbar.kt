package com.evvinex.caredroid.ktx

import android.view.View
import androidx.annotation.StringRes
import com.google.android.material.snackbar.Snackbar

/** Shows a snackbar on the view: message wins over resId. */
fun View.snackbar(message: String? = null, @StringRes resId: Int = 0, duration: Int = Snackbar.LENGTH_LONG) =
    attachSnackbar(resId, message, duration).show()
