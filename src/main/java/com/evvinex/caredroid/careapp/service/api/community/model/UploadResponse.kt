/*
 * Parses an upload result, where id stays 0 and both URLs stay null when the response omits them.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class UploadResponse (
    @SerializedName("id")
    var id: Long = 0,

    @SerializedName("url")
    var url: String? = null,

    @SerializedName("short_url")
    var shortUrl: String? = null
)
