/*
 * Wraps the "notifications" JSON array as a list of CommunityNotification, which is null rather
 * than empty when the key is missing.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityNotification
import com.google.gson.annotations.SerializedName

data class CommunityNotificationsResponse(
    @SerializedName("notifications")
    var notifications: List<CommunityNotification>? = null
)
