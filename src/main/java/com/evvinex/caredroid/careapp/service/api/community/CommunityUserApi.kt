/*
 * Declares Retrofit calls that read the current community session and pick a user's avatar. It
 * also holds a JSON handler, used by the HttpRequest executor, that stores the community API key
 * from a join reply. The handler reads the response into a JoinResponse. When that yields an
 * object, it saves the community user's apiKey through AccountServiceHelper. The Retrofit service
 * is built lazily from CommunityExecutor.retrofit.
 */
package com.evvinex.caredroid.careapp.service.api.community

import android.content.Context
import com.evvinex.caredroid.ktx.deserialize
import com.evvinex.caredroid.careapp.content.Content
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.api.community.model.CurrentSessionResponse
import com.evvinex.caredroid.careapp.service.api.community.model.JoinResponse
import com.evvinex.caredroid.careapp.service.api.community.model.UpdateAvatarBody
import com.evvinex.caredroid.careapp.service.executor.HttpRequest
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.handler.BaseJsonHandler
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.PUT
import retrofit2.http.Path

interface CommunityUserApi {

    @GET("/session/current.json")
    fun currentUser(): Call<CurrentSessionResponse>

    /**
     * The username fills the path segment, and the body is serialized by the shared converter.
     */
    @PUT("/u/{username}/preferences/avatar/pick")
    fun updateAvatar(
            @Path("username") username: String,
            @Body body: UpdateAvatarBody): Call<ResponseBody>

    class JoinHandler : BaseJsonHandler() {

        override fun parse(context: Context, networkHttpRequest: HttpRequest, httpResponse: HttpResponse?, content: Content) {
            // If httpResponse is null, a null reader is passed on.
            val response = deserialize(httpResponse?.mReader, JoinResponse::class.java)
            if (response != null) {
                // The !! throws a NullPointerException when the parsed response has no
                // communityUser, so the key is stored only if one is present.
                AccountServiceHelper.setCommunityApiKey(context, response.communityUser!!.apiKey)
            }
        }
    }

    companion object {
        val instance: CommunityUserApi by lazy {
            CommunityExecutor.retrofit.create(CommunityUserApi::class.java)
        }
    }
}
