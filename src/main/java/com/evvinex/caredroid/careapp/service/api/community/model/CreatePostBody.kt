/*
 * Request body for adding a post to an existing topic, with the post text serialized under the
 * "raw" key.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class CreatePostBody(
    @SerializedName("topic_id")
    val topicId:Long,

    @SerializedName("raw")
    val body: String,

    @SerializedName("reply_to_post_number")
    val replyToPostNumber : Int?
)
