/*
 * Declares the poll vote call. It is a PUT whose PollVoteBody is serialized by the shared
 * converter and whose reply is parsed into a PollVoteResponse. The service is built lazily from
 * CommunityExecutor.retrofit.
 */
package com.evvinex.caredroid.careapp.service.api.community

import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteBody
import com.evvinex.caredroid.careapp.service.api.community.model.PollVoteResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.PUT

interface PollsApi {

    @PUT("polls/vote")
    fun vote(@Body body: PollVoteBody): Call<PollVoteResponse>

    companion object {
        val instance: PollsApi by lazy {
            CommunityExecutor.retrofit.create(PollsApi::class.java)
        }
    }
}
