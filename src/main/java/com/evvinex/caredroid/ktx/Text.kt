package com.evvinex.caredroid.ktx

import android.widget.TextView

/** Sets the text only while the view shows none, so text the user typed is kept. */
fun TextView.setTextIfEmpty(text: CharSequence?) {
    if (this.text.isNullOrEmpty()) setText(text)
}
