/*
 * Collects the "errors" string list from a failed JSON response.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class ErrorResponse (
    @SerializedName("errors")
    var errors: List<String>? = null
)
