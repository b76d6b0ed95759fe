/*
 * Interceptor that logs the request before passing it on and the response after it returns, when
 * the CZHttp tag is loggable at DEBUG. It also adds a note when the status is 304 (Not Modified).
 * The request and response pass through unchanged.
 */
package com.evvinex.caredroid.careapp.service.executor.interceptor;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.CareDroidAuthorities;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class LoggingInterceptor implements Interceptor {
    public static final String LOG_PREFS = CareDroidAuthorities.createPrefsConst("http_log");

    public LoggingInterceptor(Context context) {
        context.getSharedPreferences(LOG_PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "=============================================");
            Log.d("CZHttp", "HTTP REQUEST: " + request);
        }

        Response response = chain.proceed(request);
        // The status is read on every call, but it is used only for the 304 note, which sits
        // inside its own DEBUG check.
        int statusCode = response.code();

        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d("CZHttp", "=============================================" + " " + response);
            Log.d("CZHttp", "HTTP RESPONSE: " + response);
        }
        if (statusCode == 304) {
            if (Log.isLoggable("CZHttp", Log.DEBUG)) {
                Log.d("CZHttp", "Resource has not been modified.");
            }
        }
        return response;
    }
}
