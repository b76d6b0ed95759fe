/*
 * Each subclass instance opens a private preference file and, unless told not to, first records
 * the file's name in a shared sanitizer file. clearAll later reads that record and wipes every
 * listed file, so files made with sanitize=false survive it.
 */
package com.evvinex.caredroid.careapp.content.sharedpreferences

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import com.evvinex.caredroid.ktx.appendStringSet
import com.evvinex.caredroid.CareDroidAuthorities
import com.evvinex.caredroid.ContextHolder

abstract class ManagedSharedPreferences(
    prefName: String,
    sanitize: Boolean = true
) {
    /**
     * The raw prefName is registered, and clearAll runs it through createPrefsConst again, so it
     * reaches the same file opened here.
     */
    public val prefs: SharedPreferences = run {
        // Remember the preference file so clearAll() can wipe it later
        when (sanitize) {
            true -> sanitizerPref.appendStringSet(PREFS_TO_SANITIZE, prefName)
            false -> Unit
        }
        ContextHolder.application.getSharedPreferences(
            CareDroidAuthorities.createPrefsConst(prefName), Context.MODE_PRIVATE
        )!!
    }

    /**
     * Clears only this file, asynchronously; its name stays in the sanitizer record.
     */
    fun clear() {
        prefs.edit().clear().apply()
    }

    companion object {

        private const val PREFS_TO_SANITIZE = "prefs_to_sanitize"

        private val sanitizerPref: SharedPreferences = ContextHolder.application
            .getSharedPreferences(CareDroidAuthorities.createPrefsConst("sanitizer"), Context.MODE_PRIVATE)!!


        @JvmStatic
        @SuppressLint("ApplySharedPref")
        fun clearAll() {
            (sanitizerPref.getStringSet(PREFS_TO_SANITIZE, HashSet()) as HashSet<String>).forEach { prefName ->
                ContextHolder.application.getSharedPreferences(
                    CareDroidAuthorities.createPrefsConst(prefName), Context.MODE_PRIVATE
                )!!.edit().clear().commit()
            }
        }
    }
}
