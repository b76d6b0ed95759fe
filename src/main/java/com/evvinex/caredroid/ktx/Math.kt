package com.evvinex.caredroid.ktx

/** The value limited to the range [min, max]. */
fun clamp1(value: Int, min: Int, max: Int): Int = value.coerceIn(min, max)

/** Parcel/SQLite style int flag: anything but 0 is true. */
fun toBool(value: Int): Boolean = value != 0
