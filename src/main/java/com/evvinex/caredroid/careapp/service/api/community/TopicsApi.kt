package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.CreateTopicBody
import com.evvinex.caredroid.careapp.service.api.community.model.TopicsResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/** GETs and creates topics */
interface TopicsApi {

    /** Category is a required argument; use CategoriesApi to get available categories */
    @GET("/c/{id}.json?order=activity")
    fun topics(
            @Path("id") categoryId: Long,
            @Query("page") pageNumber: Int): Call<TopicsResponse>

    /** Get latest topics across all categories except the excluded ones */
    @GET("/latest.json")
    fun latestTopics(
            @Query("page") pageNumber: Int,
            @Query("exclude_category_ids[]") excludeCategoryIds: List<Long>): Call<TopicsResponse>

    /**
     * Topics are created through the posts endpoint, with the topic fields in CreateTopicBody.
     */
    @POST("posts.json")
    fun createTopic(@Body body: CreateTopicBody): Call<ResponseBody>

    companion object {
        // Created on first access; CommunityExecutor.retrofit must be set before then.
        val instance: TopicsApi by lazy {
            CommunityExecutor.retrofit.create(TopicsApi::class.java)
        }
    }
}
