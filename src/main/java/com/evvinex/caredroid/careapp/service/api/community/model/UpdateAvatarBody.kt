/*
 * Request body naming an upload by id, where type defaults to "uploaded" unless a caller passes
 * another value.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class UpdateAvatarBody(
    @SerializedName("upload_id")
    val uploadId: Long,

    @SerializedName("type")
    val type: String = "uploaded"
)
