/*
 * Holds a feature's availability flag with an optional message and URL, read by Gson under the
 * keys declared in FeatureKt.
 */
package com.evvinex.caredroid.careapp.model

import com.google.gson.annotations.SerializedName

data class Feature(

        @SerializedName(AVAILABLE)
        var available: Boolean,

        @SerializedName(MESSAGE)
        var message: String?,

        @SerializedName(URL)
        var url: String?
)
