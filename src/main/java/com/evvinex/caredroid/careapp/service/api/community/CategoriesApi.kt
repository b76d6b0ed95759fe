/*
 * Declares the Retrofit calls that fetch community categories and set a category's notification
 * level. Each service object is built lazily from the shared retrofit in CommunityExecutor.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.model.community.Category
import com.evvinex.caredroid.careapp.service.api.community.model.CategoriesResponse
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path

/** GETs categories and updates their notification level */
interface CategoriesApi {

    @GET("/categories.json")
    fun categories(): Call<CategoriesResponse>

    /**
     * The level is sent as a form field, so the body is form-encoded rather than JSON.
     */
    @FormUrlEncoded
    @POST("category/{id}/notifications")
    fun updateNotificationLevel(
            @Path("id") categoryId: Long,
            @Field("notification_level") @Category.NotificationLevel level: Int
    ): Call<ResponseBody>

    companion object {
        // This is built on first access, so CommunityExecutor.retrofit must be assigned before
        // then or the lateinit read throws.
        val instance: CategoriesApi by lazy {
            CommunityExecutor.retrofit.create(CategoriesApi::class.java)
        }
    }
}
