/*
 * Base body carrying "post_action_type_id", which each subclass fixes by passing its own value to
 * this constructor.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

open class PostAction(
    @SerializedName("post_action_type_id")
    val postActionTypeId: Long
)
