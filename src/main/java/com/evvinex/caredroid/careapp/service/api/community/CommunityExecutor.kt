/*
 * Holds the networking state that the community API interfaces share. Each field must be assigned
 * before it is first read, or the read throws.
 */
package com.evvinex.caredroid.careapp.service.api.community

import android.app.Application
import com.google.gson.Gson
import okhttp3.OkHttpClient
import retrofit2.Retrofit

object CommunityExecutor {
    lateinit var retrofit: Retrofit
    lateinit var baseUrl: String
    lateinit var client: OkHttpClient
    lateinit var context: Application
    lateinit var gson: Gson
}
