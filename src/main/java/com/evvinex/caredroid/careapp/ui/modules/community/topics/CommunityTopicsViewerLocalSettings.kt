/*
 * Stores, per topic id, the last viewed post number in module-scoped settings, defaulting to 1;
 * topic 42 uses key last_viewed_post_for_topic_id_42.
 */
package com.evvinex.caredroid.careapp.ui.modules.community.topics

import android.content.Context
import com.evvinex.caredroid.careapp.ui.modules.ModuleLocalSettings

class CommunityTopicsViewerLocalSettings(context : Context, moduleName : String) : ModuleLocalSettings(context, moduleName) {

    fun getLastViewedPostNumber(topicId : Long) : Int
            = getInt("last_viewed_post_for_topic_id_$topicId", 1)

    fun setLastViewedPostNumber(topicId : Long, postNumber : Int)
            = putInt("last_viewed_post_for_topic_id_$topicId", postNumber)
}
