package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post

/**
 * What a like runs with in the background: the post to like.
 */
class LikePostBackground(val post: Post)
