/*
 * Holds the body, title and ciurl fields of a community push payload parsed by Gson, and checks
 * that the payload carries text.
 */
package com.evvinex.caredroid.careapp.model.community

import com.evvinex.caredroid.ktx.isPresent
import com.evvinex.caredroid.ktx.tacticalError

import com.google.gson.annotations.SerializedName

data class GcmPayload(
    @SerializedName("body") val body: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("ciurl") val ciurl: String?
) {
    /**
     * Yields true when the title or the body is present; ciurl is not checked. When both are
     * absent, it reports the problem through tacticalError.
     */
    fun ensureValid() = (title.isPresent() || body.isPresent()).also {
        if (!it) tacticalError("Received invalid GCM payload for community")
    }
}
