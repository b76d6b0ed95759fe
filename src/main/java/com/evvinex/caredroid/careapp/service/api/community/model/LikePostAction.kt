/*
 * Post action body that fixes the action type id at 2 and adds the post's "id".
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

class LikePostAction(
    @SerializedName("id")
    val postId: Long
) : PostAction(2L)
