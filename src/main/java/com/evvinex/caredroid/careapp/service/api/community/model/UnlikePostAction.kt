package com.evvinex.caredroid.careapp.service.api.community.model

/**
 * Action body with the same fixed type id 2 as LikePostAction but no post id field.
 */
class UnlikePostAction() : PostAction(2L)
