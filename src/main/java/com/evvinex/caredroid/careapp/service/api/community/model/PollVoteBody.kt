/*
 * Request body for a poll vote, naming the post, the poll and the chosen option strings.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

data class PollVoteBody(
    @SerializedName("post_id")
    val postId: Long,

    @SerializedName("poll_name")
    val pollName: String,

    @SerializedName("options")
    val options: ArrayList<String>
)
