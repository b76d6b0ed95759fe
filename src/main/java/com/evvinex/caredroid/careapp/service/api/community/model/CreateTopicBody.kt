/*
 * Request body for opening a new topic in a category, with the text serialized under "raw".
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class CreateTopicBody(
  @SerializedName("category")
  val categoryId: Long,

  @SerializedName("title")
  val title: String,

  @SerializedName("raw")
  val body: String
)
