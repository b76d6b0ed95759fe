/*
 * Interceptor that forwards the request unchanged and checks the response's Content-Encoding
 * headers for a "gzip" value. When none matches, it logs a warning, but only if the CZHttp tag is
 * loggable at DEBUG. The response is always returned as received.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GzipInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        request.header("Accept-Encoding");

        Response response = chain.proceed(request);
        boolean gzipped = false;
        List<String> contentEncoding = response.headers("Content-Encoding");
        if (contentEncoding != null) {
            for (String header : contentEncoding) {
                // TextUtils.equals compares exactly, so a value such as "GZIP" or "gzip, br" does
                // not count as gzipped.
                if (TextUtils.equals("gzip", header)) {
                    gzipped = true;
                    break;
                }
            }
        }
        if (!gzipped) {
            if (Log.isLoggable("CZHttp", Log.DEBUG)) {
                Log.w(GzipInterceptor.class.getSimpleName(), "Ask for gzip but not an encoded response.");
            }
        }
        return response;
    }
}
