/*
 * Adds the community API key to each request's URL as an api_key query parameter, forwards the
 * rewritten request and then checks the result. An unsuccessful response is copied and passed to
 * the shared HttpExecutor error handler. A ServerException from that handler is logged unless it
 * is a ForbiddenException. Either way, the response itself is returned unchanged.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor.community

import android.content.Context
import com.evvinex.caredroid.ktx.consumeClone
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.service.AccountServiceHelper
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Interceptor adding the community API key to the requests and reporting the responses that aren't in the successful range.
 *
 */
internal class CommunityInterceptor(private val context: Context) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // The key is fetched from AccountServiceHelper on every call, so a changed key takes
        // effect on the next request.
        val url = request.url().newBuilder()
                .addQueryParameter("api_key", AccountServiceHelper.getCommunityApiKey(context))
                .build()
        val response = chain.proceed(request.newBuilder().url(url).build())

        if (!response.isSuccessful) {
            try {
                response.consumeClone() { responseCopy ->
                    HttpExecutor.getInstance().handleHttpError(HttpResponse(responseCopy))
                }

            } catch (exception: ServerException) {
                // A forbidden response passes through silently; only other server errors are
                // logged.
                if (exception !is ForbiddenException) {
                    // The URL without the API key is logged.
                    CareAppException.manageException(context, TAG, "Network request failed for community: ${request.url()}", exception, null)
                }
            }
        }

        return response
    }

    companion object {

        /**
         * TAG used to log.
         */
        private val TAG = CommunityInterceptor::class.java.canonicalName
    }
}
