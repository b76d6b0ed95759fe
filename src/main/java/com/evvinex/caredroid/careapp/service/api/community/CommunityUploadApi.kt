/*
 * Declares multipart uploads of an image or an avatar to the same uploads endpoint, each parsed
 * into an UploadResponse. The service is built lazily from CommunityExecutor.retrofit.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.UploadResponse
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface CommunityUploadApi {

    @Multipart
    @POST("/uploads.json")
    fun uploadImage(@Part file: MultipartBody.Part,
                    @Part("type") type: String,
                    @Part("synchronous") synchronous: Boolean): Call<UploadResponse>

    /**
     * Works like uploadImage, with an extra user_id part.
     */
    @Multipart
    @POST("/uploads.json")
    fun uploadAvatar(@Part file: MultipartBody.Part,
                    @Part("user_id") userId: Long,
                    @Part("type") type: String,
                    @Part("synchronous") synchronous: Boolean): Call<UploadResponse>

    companion object {
        val instance: CommunityUploadApi by lazy {
            CommunityExecutor.retrofit.create(CommunityUploadApi::class.java)
        }
    }
}
