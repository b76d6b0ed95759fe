/*
 * Adds headers to each Chimera request before passing it down the OkHttp chain: the session person
 * id, a Basic authorization header built from the Base64-encoded auth token, a JSON content type
 * and a versioned Accept header. When the response is unsuccessful, a copy of it goes to the
 * shared HttpExecutor error handler. A ServerException thrown by that handler is logged through
 * CareAppException together with the server's error text. In every case that reaches the end, the
 * caller gets the chain's response unchanged, whether it failed or not.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor

import android.content.Context
import com.evvinex.caredroid.ktx.consumeClone
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.controller.SessionController
import com.evvinex.caredroid.careapp.service.executor.HttpExecutor
import com.evvinex.caredroid.careapp.service.executor.HttpResponse
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.utils.Base64Utils
import okhttp3.Interceptor

/**
 * Interceptor adding the session headers to the Chimera requests and reporting the responses that aren't in the successful range.
 *
 */
internal class ApolloChimeraInterceptor(private val context: Context) : Interceptor {
    /**
     * Session values are read from SessionController on every request, so a new token applies at
     * once. The Accept header formats to vnd.evvinex.v1.
     */
    override fun intercept(chain: Interceptor.Chain) = chain.request().newBuilder()
            // CZ Headers
            .addHeader("CZ-Person-Id", SessionController.getInstance().personId)
            // Authentication header
            .addHeader("Authorization", "Basic " + Base64Utils.encodeBytes(SessionController.getInstance().authToken.toByteArray()))
            // Content type header
            .addHeader("Content-Type", "application/json; charset=utf-8")
            // Media type
            .addHeader("Accept", String.format("vnd.evvinex.v%s", 1.toString()))
            .let { requestBuilder ->
                chain.proceed(requestBuilder.build()).let {
                    if (!it.isSuccessful) {
                        try {
                            it.consumeClone() { responseCopy ->
                                HttpExecutor.getInstance().handleHttpError(HttpResponse(responseCopy))
                            }

                        } catch (exception: ServerException) {
                            // Only ServerException is caught, so the response is still returned
                            // after this report. Other exceptions from the handler propagate to
                            // the caller.
                            CareAppException.manageException(context, TAG, "Network" + " request failed: " + exception.mRestStatus.errorsAsString, exception, null)
                        }
                    }

                    it
                }
            }

    companion object {

        /**
         * TAG used to log.
         */
        private val TAG = ApolloChimeraInterceptor::class.java.canonicalName!!
    }
}
