package com.evvinex.caredroid.careapp.ui.modules.community.topics

import com.evvinex.caredroid.careapp.model.community.Post

/**
 * What an unlike runs with in the background: the post to unlike.
 */
class UnlikePostBackground(val post: Post)
