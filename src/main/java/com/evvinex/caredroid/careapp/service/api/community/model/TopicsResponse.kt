/*
 * Parses a topic listing into the "users" array and a "topic_list" object, each left null when its
 * key is absent.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.evvinex.caredroid.careapp.model.community.CommunityUser
import com.evvinex.caredroid.careapp.model.community.Topic
import com.google.gson.annotations.SerializedName

data class TopicsResponse(
    @SerializedName("users")
    var users: List<CommunityUser>? = null,

    @SerializedName("topic_list")
    var topicList: TopicList? = null
) {
  /**
   * Nested shape of "topic_list", holding its topics plus the "more_topics_url" string.
   */
  data class TopicList(
      @SerializedName("topics")
      var topics: List<Topic>? = null,

      @SerializedName("more_topics_url")
      var moreTopicsUrl: String? = null
  )
}
