package com.evvinex.caredroid.ktx

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/** A plain toast: message wins over textRes; with neither given nothing is shown. */
fun Context.toast(message: String? = null, @StringRes textRes: Int = 0, duration: Int = Toast.LENGTH_SHORT) {
    val text = message ?: if (textRes != 0) getString(textRes) else return
    Toast.makeText(this, text, duration).show()
}
