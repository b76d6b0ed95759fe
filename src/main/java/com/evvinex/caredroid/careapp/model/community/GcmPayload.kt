package com.evvinex.caredroid.careapp.model.community

import androidx.transition.ViewGroupUtilsApi14

import com.google.gson.annotations.SerializedName

/**
 * Push message body for community notifications; every field may be absent from the JSON.
 */
data class GcmPayload(
    @SerializedName("body") val body: String?,
    @SerializedName("title") val title: String?,
    @SerializedName("ciurl") val ciurl: String?
) {
    /**
     * Valid when either title or body is present; ciurl alone does not count. Returns the result
     * and reports an error when it fails.
     */
    fun ensureValid() = (ViewGroupUtilsApi14.isPresent(title) || ViewGroupUtilsApi14.isPresent(body)).also {
        if (!it) ViewGroupUtilsApi14.tacticalError("Received invalid GCM payload for community")
    }
}
