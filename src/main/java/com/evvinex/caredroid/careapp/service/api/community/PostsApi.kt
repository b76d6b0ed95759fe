/*
 * Declares calls that read a topic's posts, create a post, and like or unlike a post, all built
 * lazily from CommunityExecutor.retrofit. The reads return a Topic, the like actions return a
 * Post, and creation returns the raw body.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.model.community.Post
import com.evvinex.caredroid.careapp.model.community.Topic
import com.evvinex.caredroid.careapp.service.api.community.model.CreatePostBody
import com.evvinex.caredroid.careapp.service.api.community.model.LikePostAction
import com.evvinex.caredroid.careapp.service.api.community.model.UnlikePostAction
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PostsApi {

    @GET("/t/{id}.json")
    fun posts(@Path("id") topicId: Long): Call<Topic>

    /**
     * Each id becomes a repeated query parameter; for example, ids 3 and 7 give post_ids[]=3 and
     * post_ids[]=7.
     */
    @GET("/t/{id}/posts.json")
    fun postsByIds(@Path("id") topicId: Long, @Query("post_ids[]") ids: List<Long>): Call<Topic>

    @POST("posts.json")
    fun createPost(@Body body: CreatePostBody): Call<ResponseBody>

    @POST("/post_actions")
    fun likePost(@Body body: LikePostAction): Call<Post>

    @HTTP(method = "DELETE", path = "/post_actions/{post_id}.json", hasBody = true)
    fun unlikePost(@Path("post_id") postId: Long, @Body unlikePostAction: UnlikePostAction): Call<Post>

    companion object {
        val instance: PostsApi by lazy {
            CommunityExecutor.retrofit.create(PostsApi::class.java)
        }
    }
}
