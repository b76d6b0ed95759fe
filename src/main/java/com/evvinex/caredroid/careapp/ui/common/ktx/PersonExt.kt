/*
 * Picks the self-care string, or the other string filled with the contact's name.
 */
package com.evvinex.caredroid.careapp.ui.common.ktx

import android.content.Context
import androidx.annotation.StringRes
import com.evvinex.caredroid.careapp.model.Person

fun Person.personalizeString(context: Context, @StringRes selfCareStringRes: Int, @StringRes nonSelfCareStringRes: Int): String {
    return if (isSelfCareBeloved) {
        context.getString(selfCareStringRes)
    } else {
        // If contact is null, null is passed as the format argument.
        context.getString(nonSelfCareStringRes, contact?.bestFitName)
    }
}
