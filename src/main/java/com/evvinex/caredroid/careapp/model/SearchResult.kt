/*
 * Holds one search hit parsed by Gson, with a content URI, an HTML excerpt and optional date-time
 * text. Every parameter has a default, so Kotlin also generates a no-argument constructor.
 * CURSOR_ID reuses the BaseColumns._ID column name.
 */
package com.evvinex.caredroid.careapp.model

import android.provider.BaseColumns
import com.evvinex.caredroid.careapp.model.base.BaseModel
import com.google.gson.annotations.SerializedName

data class SearchResult(
        @SerializedName(CI_URI) val ciUri: String = "",
        @SerializedName(EXCERPT_HTML) val excerptHtml: String = "",
        @SerializedName(DATE_TIME) val dateTime: String? = null
) : BaseModel() {

    companion object {

        const val CURSOR_ID = BaseColumns._ID
        const val CI_URI = "ciurl"
        const val EXCERPT_HTML = "excerpt_html"
        const val DATE_TIME = "date_time"
    }
}
