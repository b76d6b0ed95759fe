package com.evvinex.caredroid.ktx

import android.content.Context
import android.graphics.Typeface
import android.widget.TextView

/** The app font in the given style: 0 regular, 2 bold. */
fun Context.getFont(style: Int): Typeface =
    Typeface.create(Typeface.SANS_SERIF, if (style == 2) Typeface.BOLD else Typeface.NORMAL)

/** Sets the typeface on the text view, by default the regular app font. */
@JvmOverloads
fun Context.applyFont(textView: TextView, typeface: Typeface = getFont(0)) {
    textView.typeface = typeface
}
