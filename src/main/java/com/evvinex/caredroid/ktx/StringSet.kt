package com.evvinex.caredroid.ktx

import android.content.SharedPreferences

/** Adds the value to the string set stored under key (a copy is written, as the API requires). */
fun SharedPreferences.appendStringSet(key: String, value: String) {
    val set = HashSet(getStringSet(key, emptySet()) ?: emptySet())
    set.add(value)
    edit().putStringSet(key, set).apply()
}

/** Removes the value from the string set stored under key. */
fun SharedPreferences.removeFromStringSet(key: String, value: String) {
    val set = HashSet(getStringSet(key, emptySet()) ?: emptySet())
    set.remove(value)
    edit().putStringSet(key, set).apply()
}
