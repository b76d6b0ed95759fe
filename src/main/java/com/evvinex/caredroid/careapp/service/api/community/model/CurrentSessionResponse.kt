/*
 * Parses the "current_user" field of a session response into a nullable CommunityUser.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.google.gson.annotations.SerializedName

data class CurrentSessionResponse(
    @SerializedName("current_user")
    var user: CommunityUser? = null
)
