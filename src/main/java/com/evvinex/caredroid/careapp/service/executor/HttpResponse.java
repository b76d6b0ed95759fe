/*
 * Copies the fields that later handling needs from an OkHttp or Retrofit response: URL, method,
 * status code, body streams and MIME type. When the response did not come from the network,
 * networkResponse() is null and the code is recorded as 304, whatever status the cached response
 * had. The Retrofit constructor reads only errorBody, so for a successful call the stream, reader
 * and MIME type stay null.
 */
package com.evvinex.caredroid.careapp.service.executor;

import androidx.annotation.Nullable;

import java.io.InputStream;
import java.io.Reader;
import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Contains the relevant response of a request.
 */
public class HttpResponse {

    public String mUri;

    public String mHttpMethod;

    public int mHttpCode;

    @Nullable
    public InputStream mStream;

    @Nullable
    public Reader mReader;

    @Nullable
    public String mMimeType;

    public HttpResponse(final Response response) {
        final ResponseBody body = response.body();
        final Response networkResponse = response.networkResponse();
        final Request request = response.request();
        mUri = request.url().toString();
        mHttpMethod = request.method();
        if (networkResponse != null) {
            mHttpCode = networkResponse.code();
        } else {
            mHttpCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }
        if (body != null) {
            // Both fields read from the same body, so consuming one takes data the other would
            // see.
            mStream = body.byteStream();
            mReader = body.charStream();

            final MediaType mediaType = body.contentType();
            if (mediaType != null) {
                // Keeps only type and subtype, so "application/json; charset=utf-8" becomes
                // "application/json".
                mMimeType = String.format("%s/%s", mediaType.type(), mediaType.subtype());
            }
        }
    }

    public HttpResponse(final retrofit2.Response response) {
        final Request request = response.raw().request();
        mUri = request.url().toString();
        mHttpMethod = request.method();
        if (response.raw().networkResponse() != null) {
            mHttpCode = response.code();
        } else {
            mHttpCode = HttpURLConnection.HTTP_NOT_MODIFIED;
        }
        final ResponseBody body = response.errorBody();
        if (body != null) {
            mStream = body.byteStream();
            mReader = body.charStream();

            final MediaType mediaType = body.contentType();
            if (mediaType != null) {
                mMimeType = String.format("%s/%s", mediaType.type(), mediaType.subtype());
            }
        }
    }

    public int getHttpCode() {
        return mHttpCode;
    }

    @Nullable
    public Reader getReader() {
        return mReader;
    }
}
