/*
 * Gson-mapped sound entry whose resource names a raw resource, turned into an android.resource URI
 * for playback; "default" marks the default choice.
 */
package com.evvinex.caredroid.careapp.ui.modules.settings.notifications

import android.content.Context
import android.net.Uri
import com.google.gson.annotations.SerializedName

open class NotificationTrack(@SerializedName("title") var title: String = "",
                                      @SerializedName("resource") val resource: String = "") {

    fun getResourceUri(context: Context): Uri {
        // getIdentifier returns 0 when no raw resource has that name, and the URI is still built
        // with 0.
        val identifier = context.resources.getIdentifier(resource, "raw", context.packageName)

        return Uri.parse("android.resource://${context.packageName}/$identifier")
    }

    val isDefault: Boolean
        get() = resource == "default"
}
