/*
 * Parses a join response whose "community_user" object carries an API key and username, using the
 * nested CommunityUser class rather than the model one.
 */
package com.evvinex.caredroid.careapp.service.api.community.model

import com.google.gson.annotations.SerializedName

class JoinResponse {

  @SerializedName("community_user")
  var communityUser: CommunityUser? = null

  class CommunityUser {
    @SerializedName("api_key")
    var apiKey: String? = null

    @SerializedName("username")
    var username: String? = null
  }
}
