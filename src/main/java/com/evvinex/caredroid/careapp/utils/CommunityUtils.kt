/*
 * Builds a community avatar URL from the base URL, with "{size}" replaced by the size.
 */
package com.evvinex.caredroid.careapp.utils

import com.evvinex.caredroid.careapp.service.api.community.CommunityExecutor

fun communityAvatarUrl(avatarUrl: String, size: Int): String {
    return (CommunityExecutor.baseUrl
            + avatarUrl.replace("{size}", size.toString()))
}
