/*
 * Null-safe string helpers for presence checks, URI and HTML parsing, and integer detection.
 */
package com.evvinex.caredroid.ktx

import android.net.Uri
import android.text.Spanned
import androidx.core.text.HtmlCompat

/**
 * Whitespace counts as present, so " " gives true.
 */
internal fun CharSequence?.isPresent(): Boolean =
    !(this == null || isEmpty())

internal fun CharSequence?.isNotPresent(): Boolean =
    !isPresent()

internal inline fun CharSequence?.ifNotPresent(block: () -> Unit) {
    if (isNotPresent()) { block() }
}

internal fun String.toUri(): Uri = Uri.parse(this)

internal fun String?.toSpannedHtml(flags: Int = 0): Spanned? =
    this?.let { HtmlCompat.fromHtml(it, flags) }

/**
 * "12" gives true; "1.5", overflowing values and null give false.
 */
fun String?.isInt(): Boolean = this?.toIntOrNull() != null
