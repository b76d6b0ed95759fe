/*
 * Declares one GET for recent community notifications, with its service built lazily from
 * CommunityExecutor.retrofit.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.CommunityNotificationsResponse
import retrofit2.Call
import retrofit2.http.GET

interface CommunityNotificationsApi {

    /**
     * The recent=true query is fixed inside the path, so callers cannot change it.
     */
    @GET("notifications.json?recent=true")
    fun notifications(): Call<CommunityNotificationsResponse>

    companion object {
        val instance: CommunityNotificationsApi by lazy {
            CommunityExecutor.retrofit.create(CommunityNotificationsApi::class.java)
        }
    }
}
