/*
 * Parses a vote result into the updated Poll and the "vote" field as a StringList, each of which
 * is null when absent.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.StringList
import com.evvinex.caredroid.careapp.model.community.Poll
import com.google.gson.annotations.SerializedName

data class PollVoteResponse(
    @SerializedName("poll")
    var poll: Poll? = null,

    @SerializedName("vote")
    var votes: StringList? = null
)
