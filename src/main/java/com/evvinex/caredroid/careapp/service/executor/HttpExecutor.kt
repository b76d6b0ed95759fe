/*
 * Builds one OkHttp client with user-agent, gzip and logging interceptors, 60-second timeouts and
 * a size-limited disk cache, and runs requests through it one at a time per instance. execute
 * starts a performance metric keyed by the request URI, sends the request, and gives cookies and
 * the body to the request's handler. Unsuccessful responses the handler does not claim go to
 * getServerException, which maps them to typed exceptions that handleHttpError throws. The metric
 * is stopped and the response closed however the call ends. The companion keeps one shared
 * instance: createInstance must run before getInstance.
 */
package com.evvinex.caredroid.careapp.service.executor

import android.content.Context
import android.content.pm.PackageManager
import android.os.StatFs
import android.text.TextUtils
import android.util.Log

import com.jalvibex.library.Jalvibex
import com.jalvibex.library.events.JalvibexLogLevel
import com.evvinex.caredroid.CareDroidBugReport
import com.evvinex.caredroid.careapp.CareAppException
import com.evvinex.caredroid.careapp.controller.PerformanceController
import com.evvinex.caredroid.careapp.model.base.RestStatus
import com.evvinex.caredroid.careapp.model.factory.GsonFactory
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException
import com.evvinex.caredroid.careapp.service.executor.exception.ConflictException
import com.evvinex.caredroid.careapp.service.executor.exception.ForbiddenException
import com.evvinex.caredroid.careapp.service.executor.exception.NotAcceptableException
import com.evvinex.caredroid.careapp.service.executor.exception.NotFoundException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerTimeoutException
import com.evvinex.caredroid.careapp.service.executor.exception.ServerUnavailableException
import com.evvinex.caredroid.careapp.service.executor.exception.UnauthorizedException
import com.evvinex.caredroid.careapp.service.executor.exception.UnknownServerException
import com.evvinex.caredroid.careapp.service.executor.exception.UnprocessableEntityException
import com.evvinex.caredroid.careapp.service.executor.handler.LinkedItems
import com.evvinex.caredroid.careapp.service.executor.interceptor.GzipInterceptor
import com.evvinex.caredroid.careapp.service.executor.interceptor.LoggingInterceptor
import com.evvinex.caredroid.careapp.service.executor.interceptor.UserAgentInterceptor
import com.evvinex.caredroid.careapp.utils.PlatformUtils
import com.google.firebase.perf.FirebasePerformance

import java.io.File
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit

import okhttp3.Cache
import okhttp3.OkHttpClient
import okhttp3.Response

import org.apache.commons.io.IOUtils

open class HttpExecutor(context: Context) {
    @JvmField
    val mContext: Context = context.applicationContext
    @JvmField
    val mClient: OkHttpClient
    @JvmField
    val mUserAgent: String

    /**
     * Returns a separate client made from mClient's configuration, so callers can change its
     * settings without affecting mClient.
     */
    open fun getClient(): OkHttpClient = mClient.newBuilder().build()

    init {
        // Computed before the builder because UserAgentInterceptor needs the finished string.
        mUserAgent = getHttpUserAgent(context)
        if (Log.isLoggable("CZDebug", Log.DEBUG)) {
            Log.d("CZDebug", TAG + "init USER_AGENT : " + mUserAgent)
        }

        val builder =
            OkHttpClient.Builder().addInterceptor(UserAgentInterceptor(mUserAgent))
                .addInterceptor(
                    GzipInterceptor()
                ).addInterceptor(LoggingInterceptor(mContext))
                .connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS)
                .retryOnConnectionFailure(false)
                .readTimeout(READ_TIMEOUT, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS)

        val cacheDir = getCacheDir(context)
        var maxSize = CACHE_SIZE.toLong() // cache limited to 5 MiB by default

        try {
            val stat = StatFs(cacheDir.absolutePath)
            // Total filesystem size (block count times block size, not free space) divided by 50;
            // if StatFs fails, maxSize stays at 5 MiB.
            maxSize =
                java.lang.Long.valueOf(stat.blockCount.toLong() * stat.blockSize / 50).toLong() // cache limited to 50th of the storage
        } catch (e: Exception) {
        }

        // Clamps the size to between 5 MiB and 10 MiB: 16 GiB of storage gives about 327 MiB, cut
        // to 10 MiB; 200 MiB of storage gives 4 MiB, raised to 5 MiB.
        maxSize = Math.max(Math.min(maxSize, (10 * 1024 * 1024).toLong()), CACHE_SIZE.toLong())
        builder.cache(Cache(cacheDir, maxSize))

        mClient = builder.build()
    }

    @Throws(ServerException::class, ClientException::class)
    @Synchronized
    open fun execute(request: HttpRequest): LinkedItems {
        if (Log.isLoggable(TAG_HTTP, Log.DEBUG)) {
            Log.d(TAG, "execute(): request=" + request.toString())
        }
        var response: Response? = null
        val call = mClient.newCall(request.buildRequest())
        var e: Exception? = null
        // -1 means no response was received; stopHttpMetric then skips setting a response code.
        var httpCode = -1
        // Started before the try so the finally block always finds a metric to stop under the same
        // URI key.
        startHttpMetric(request)

        try {
            response = call.execute()

            val httpResponse = HttpResponse(response)
            httpCode = httpResponse.mHttpCode
            val stream = httpResponse.mStream

            when {
                // Checked first because isSuccessful covers only 2xx, so a 304 would otherwise
                // reach handleError; nothing is handled, and a null handler throws an NPE that the
                // RuntimeException branch rethrows after cancelling.
                httpResponse.mHttpCode == 304 -> request.handler?: throw NullPointerException()
                response.isSuccessful -> {
                    // Each Set-Cookie header value goes to the handler before the body, so the
                    // handler holds the cookies when it parses.
                    val cookies = response.headers("set-cookie")
                    if (cookies != null && cookies.size > 0) {
                        for (c in cookies) {
                            request.handler.setCookie(c)
                        }
                    }
                    if (stream != null) {
                        request.handler.handleResponse(mContext, request, httpResponse)
                    } else if (Log.isLoggable(TAG_HTTP, Log.DEBUG)) {
                        Log.d(TAG, "executor(): stream is null")
                    }
                }
                // The handler gets the first chance at an error; when it returns false,
                // handleHttpError throws a typed exception for mapped codes, while an unmapped
                // code such as 400 throws nothing and execute returns normally.
                !request.handler.handleError(request, httpResponse) -> handleHttpError(httpResponse)
            }
        } catch (ex: IOException) {
            e = ex
            // Network failures become typed exceptions: an unknown host is treated as the server
            // being unavailable, a socket timeout as a server timeout, and any other IOException
            // is wrapped in ClientException.
            throw when (ex) {
                is UnknownHostException ->
                    //this case also occurs if wifi is switched off
                    ServerUnavailableException(request, RestStatus.create())
                is SocketTimeoutException -> ServerTimeoutException(request, RestStatus.create())
                else -> ClientException("Exception", ex)
            }
        } catch (ex: ServerUnavailableException) {
            // Kept in e so the metric records its class name, then rethrown unchanged.
            e = ex
            throw ex
        } catch (ex: RuntimeException) {
            e = ex
            // Cancels the call after a runtime failure so it is not left running.
            if (!call.isCanceled) {
                call.cancel()
            }
            throw ex
        } finally {
            stopHttpMetric(request, httpCode, e)
            // Runs on every path; closeQuietly does nothing when no response was received.
            IOUtils.closeQuietly(response)
        }
        // The handler has stored what it read; linked items are gathered by the handlers that
        // keep them, so the executor hands back an empty set.
        return LinkedItems()
    }

    open fun getServerException(response: HttpResponse): ServerException? {
        val httpCode = response.mHttpCode
        val mimeType = response.mMimeType
        // Falls back to a default RestStatus for a 500, a missing body, an HTML body, a read
        // failure, unparsable JSON or a null parse result; only other bodies are read as JSON.
        val status = run {
            val serverContent: String
            try {
                val stream = response.mStream
                val code = response.mHttpCode
                when {
                    // A 500 body is never read, but a 502 with a JSON body is parsed.
                    code == 500 -> return@run RestStatus.create()
                    // response content should be parsed only if status code is not 500
                    stream == null -> return@run RestStatus.create()
                    !TextUtils.isEmpty(mimeType) && MIME_HTML == mimeType -> return@run RestStatus.create()
                    else -> {
                        // Reads the whole body as UTF-8, which consumes the stream.
                        serverContent = IOUtils.toString(stream, "UTF-8")
                    }
                }
            } catch (ex: Exception) {
                Log.e(TAG, "Error while getting error content", ex)
                CareDroidBugReport.report("Error while getting error content", ex)
                return@run RestStatus.create()
            }

            try {
                // Body, URI and code are logged at debug level before parsing, so failed parses
                // can still be traced.
                Jalvibex.log("Error String: $serverContent", JalvibexLogLevel.Debug)
                Jalvibex.log("Uri: ${response.mUri}", JalvibexLogLevel.Debug)
                Jalvibex.log("Http Response code: ${response.mHttpCode}", JalvibexLogLevel.Debug)
                val result = GsonFactory.getInternalTypeFactory().fromJson(serverContent, RestStatus::class.java)
                if (result != null) {
                    result
                } else {
                    RestStatus.create()
                }
            } catch (exJson: Exception) { //can happen
                RestStatus.create()
            }
        }
        // Set on every path, so even the default status carries the real HTTP code.
        status.setHttpCode(httpCode)

        // For example, 502 gives UnknownServerException, 503 gives ServerUnavailableException, and
        // 400 gives null, so handleHttpError throws nothing.
        return when (httpCode) {
            401 -> UnauthorizedException(response, status)
            406 -> NotAcceptableException(response, status)
            422 -> UnprocessableEntityException(response, status)
            500, 502 -> UnknownServerException(response, status)
            403 -> ForbiddenException(response, status)
            404 -> NotFoundException(response, status)
            408, 503 -> ServerUnavailableException(response, status)
            409 -> ConflictException(response, status)
            else -> null
        }
    }

    /**
     * Handle an error response
     *
     * @param response the http response to handle as an error
     * @throws ServerException whenever the response is decoded into a specific exception
     */
    @Throws(ServerException::class)
    open fun handleHttpError(response: HttpResponse) {
        val exception = getServerException(response)

        // if server exception has been fetched
        if (exception != null) {
            // A 422 is also sent to the bug report before being thrown like the others.
            if (exception is UnprocessableEntityException) {
                // 422 error is a special case
                CareDroidBugReport.report("Unexpected unprocessable entity (422)", exception)
            }
            throw (exception)
        }
    }


    fun stopHttpMetric(request: HttpRequest, i: Int, exception: Exception?) {
        // Metrics are looked up by URI string, so startHttpMetric must have stored one under the
        // same key; otherwise this throws an NPE.
        val httpMetric = PerformanceController.httpMetrics.get(request.uriAsString) ?: throw NullPointerException()

        if (i != -1) {
            httpMetric.setHttpResponseCode(i)
        }

        if (exception != null) {
            httpMetric.putAttribute("exception", exception.javaClass.simpleName)
        }
        httpMetric.stop()
        // Removed after stopping, so the next request for the same URI starts a fresh metric.
        PerformanceController.httpMetrics.remove(request.uriAsString)
    }

    fun startHttpMetric(request: HttpRequest) {
        val httpMetrics = PerformanceController.httpMetrics
        val url = request.uriAsString
        val httpMethod = request.httpMethodAsString
        val httpMetric = FirebasePerformance.getInstance().newHttpMetric(url, httpMethod)
        // Replaces any metric already stored for this URL before starting the new one.
        httpMetrics.put(url, httpMetric)
        PerformanceController.httpMetrics.get(url)?.start() ?: throw NullPointerException()
    }

    /**
     * Deletes the cache directories of earlier versions, keeping the current one.
     */
    fun deleteLegacyCache() {
        val cacheDir = getCacheDir(mContext)
        // Deletes every entry under OkHttpResponseCache, files and directories alike, except the
        // current cache directory, which the live client uses.
        cacheDir.parentFile?.listFiles(CacheDirFileFilter(this, cacheDir))?.forEach { it.deleteRecursively() }
    }

    /**
     * Returns the cache directory.
     */
    fun getCacheDir(context: Context): File {
        var cacheDir = File(context.cacheDir, "OkHttpResponseCache")
        // A fixed numeric subdirectory; changing the number moves the cache to a new directory and
        // leaves the old one for deleteLegacyCache.
        cacheDir = File(cacheDir, 95200.toString())

        return cacheDir
    }

    companion object {
        private const val TAG = "HttpExecutor"
        private const val TAG_HTTP = "CZHttp"
        private const val CACHE_SIZE = 5 * 1024 * 1024 // 5 MiB
        private const val MIME_HTML = "text/html"

        /**
         * Connect, read and write timeouts, all in seconds.
         */
        private const val CONNECT_TIMEOUT: Long = 60
        private const val READ_TIMEOUT: Long = 60
        private const val WRITE_TIMEOUT: Long = 60
        @JvmField
        var sInstance: HttpExecutor? = null

        /**
         * Generate USER_AGENT
         */
        @JvmStatic
        fun getHttpUserAgent(context: Context): String {
            // Produces "CareDroidMedications/<version code>" plus " (<http.agent>)" when that
            // system property is set; if the version lookup fails, the error is reported and
            // "CareDroidMedications/" is returned, because the slash is appended before the lookup
            // runs.
            val userAgent = StringBuilder()

            try {
                userAgent.append("CareDroidMedications")
                userAgent.append("/").append(PlatformUtils.getVersionCode(context))
                val httpAgent = System.getProperty("http.agent")
                if (!TextUtils.isEmpty(httpAgent)) {
                    userAgent.append(" ($httpAgent)")
                }

            } catch (e: PackageManager.NameNotFoundException) {
                CareAppException.manageException(context, TAG, "Failed to generate user agent. Error while reading the version code.", e, null)
            }

            return userAgent.toString()
        }

        @JvmStatic
        @Synchronized
        fun createInstance(context: Context): HttpExecutor {
            // Only the first call creates the instance; later calls return it and ignore their
            // context.
            if (sInstance == null) {
                sInstance = HttpExecutor(context)
            }
            return sInstance!!
        }

        @JvmStatic
        fun getInstance(): HttpExecutor {
                // Throws until createInstance has run once.
                if (sInstance == null) {
                    throw IllegalStateException("Client Executor instance invalid")
                }
                return sInstance!!
            }
    }
}
