/*
 * Holds the data for one REST call and turns it into an OkHttp Request. A Builder collects the
 * endpoint, path segments, session, method and etag flag. build() passes them to the private
 * constructor, which joins endpoint and path into mFullUri and sets the authorization flag from
 * the session. Callers then set content, person id, parts or handler before calling buildRequest.
 * That method picks the body by method, adds headers and appends query parameters through getUrl.
 * The query-parameter map is the Builder's own instance, not a copy, so both objects share it.
 */
package com.evvinex.caredroid.careapp.service.executor;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evvinex.caredroid.careapp.controller.SettingsController;
import com.evvinex.caredroid.careapp.model.base.Session;
import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.handler.BaseHandler;
import com.evvinex.caredroid.careapp.service.executor.handler.VoidHandler;
import com.evvinex.caredroid.careapp.utils.Base64Utils;
import com.evvinex.caredroid.careapp.utils.PairCompat;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * Contains all required data to build a {@link Request}.
 */
public class HttpRequest {

    /**
     * Filled by String.format with VERSION; with VERSION 1 the Accept header value is
     * "vnd.evvinex.v1".
     */
    private static final String VERSION_CONTENT_TYPE = "vnd.evvinex.v%s";

    /**
     * Formatted into VERSION_CONTENT_TYPE, so changing it changes the API version that every
     * request with an Accept header asks for.
     */
    private static final int VERSION = 1;

    /**
     * Name/value pair; buildRequest reads first as the header name and second as its value.
     */
    public static class Header extends PairCompat<String, String> {

        public Header(final String name, final String value) {
            super(name, value);
        }
    }

    /**
     * Builder.method must be called before build, because buildRequest switches on this value and
     * a null method throws NullPointerException there.
     */
    public enum Method {
        GET, POST, PUT, DELETE, HEAD
    }

    public static final class Builder {

        @NonNull
        public final String mEndpoint;

        /**
         * Empty at construction; the built request holds this same map, so later addQueryParameter
         * calls land here too.
         */
        @NonNull
        public final Map<String, String> mQueryParams = new HashMap<>();

        /**
         * Path after the endpoint, starting empty and grown only by append.
         */
        @NonNull
        public StringBuilder mUri;

        @Nullable
        public Session mSession;

        public Method mMethod;

        public boolean mSkipEtag;

        public boolean mIsAcceptRequired;

        /**
         * The Accept header is on by default; no builder method turns it off, only the public
         * field.
         */
        public Builder(@NonNull String endpoint) {
            mEndpoint = endpoint;
            mIsAcceptRequired = true;
            mUri = new StringBuilder();
        }

        /**
         * Reads the endpoint from the SettingsController singleton at call time, so later settings
         * changes do not reach builders already created.
         */
        public static Builder newUri() {
            return new Builder(SettingsController.getInstance().getEndpoint());
        }

        /**
         * Example: with an empty path, append("visits") gives "/visits", then append("42") gives
         * "/visits/42". Only this buffer is checked for a trailing slash, so a segment starting
         * with "/" yields "//".
         */
        public final void append(@NonNull String v) {
            if (!mUri.toString().endsWith("/")) {
                mUri.append('/');
            }
            mUri.append(v);
        }

        public Builder session(final Session session) {
            mSession = session;
            return this;
        }

        public Builder method(final Method method) {
            mMethod = method;
            return this;
        }

        public Builder segment(@NonNull final String v) {
            append(v);
            return this;
        }

        public Builder id(@NonNull final String id) {
            append(id);
            return this;
        }

        /**
         * When true, buildRequest forces the response to come from the network instead of the
         * cache.
         */
        public Builder skipEtag(final boolean skipEtag) {
            mSkipEtag = skipEtag;
            return this;
        }

        public HttpRequest build() {
            return new HttpRequest(this);
        }
    }

    /**
     * One multipart form-data field; the two-argument constructor leaves mFileName null, so that
     * part is sent without a filename.
     */
    public static class Part {

        @Nullable
        public final String mFileName;
        public final String mName;
        public final RequestBody mContentBody;

        public Part(final String name, final RequestBody contentBody) {
            mName = name;
            mContentBody = contentBody;
            mFileName = null;
        }

        public Part(final String name, final String fileName, final RequestBody contentBody) {
            mName = name;
            mContentBody = contentBody;
            mFileName = fileName;
        }

    }

    @NonNull
    public final Method mHttpMethod;

    /**
     * Sent as the CZ-Person-Id header, only when non-empty.
     */
    public String mPersonId;

    /**
     * Endpoint plus path without a query string; getUrl adds the parameters.
     */
    public String mFullUri;

    /**
     * String body for POST, PUT and DELETE, typed with the handler's content type; not read for
     * GET, HEAD or multipart POST.
     */
    @Nullable
    public String mContent;

    /**
     * False after construction; set it together with mParts for a multipart POST. It also stops
     * buildRequest from adding the handler's Content-Type header.
     */
    public boolean mIsMultipart;

    /**
     * Read only for a multipart POST; null is treated as a form with no parts.
     */
    public List<Part> mParts;

    /**
     * True exactly when the Builder had a session; if set true while mSession is null,
     * buildRequest throws NullPointerException reading the token.
     */
    public boolean mIsAuthorizationRequired;
    public boolean mIsAcceptRequired;

    @NonNull
    public BaseHandler mHandler = new VoidHandler();

    @Nullable
    public final Session mSession;

    public Map<String, String> mQueryParams;

    public boolean mSkipEtag;

    /**
     * Builds an HttpRequest from the specified HttpRequest.Builder object
     *
     * @param builder The HttpRequest.Builder object that specifies request parameters.
     */
    private HttpRequest(@NonNull final Builder builder) {
        mHttpMethod = builder.mMethod;
        mSession = builder.mSession;
        mFullUri = builder.mEndpoint + builder.mUri.toString();
        mIsAcceptRequired = builder.mIsAcceptRequired;
        mIsAuthorizationRequired = builder.mSession != null;
        mIsMultipart = false;
        mQueryParams = builder.mQueryParams;
        mSkipEtag = builder.mSkipEtag;
    }

    /**
     * Call this to get okhttp-specific request.
     *
     * @return the built okhttp-specific request
     */
    public Request buildRequest() throws ClientException {
        Request.Builder okhttpRequestBuilder;
        switch (mHttpMethod) {
            case GET:
                okhttpRequestBuilder = new Request.Builder()
                        .get();
                break;
            case DELETE:
                okhttpRequestBuilder = new Request.Builder()
                        .delete();
                // DELETE carries a body only when mContent is non-empty.
                if (!TextUtils.isEmpty(mContent)) {
                    final RequestBody requestBody =
                            RequestBody.create(MediaType.parse(getHandler().getContentType()),
                                    mContent);
                    okhttpRequestBuilder = okhttpRequestBuilder.delete(requestBody);
                }
                break;
            case POST:
                Request.Builder postRequestBuilder = new Request.Builder();
                if (!mIsMultipart) {
                    // A null mContent is sent as an empty body.
                    final RequestBody requestBody =
                            RequestBody.create(MediaType.parse(getHandler().getContentType()),
                                    mContent == null ? "" : mContent);
                    okhttpRequestBuilder = postRequestBuilder.post(requestBody);
                } else {
                    MultipartBody.Builder multipartBody =
                            new MultipartBody.Builder().setType(MultipartBody.FORM);
                    if (mParts != null) {
                        for (final Part part : mParts) {
                            multipartBody.addFormDataPart(part.mName, part.mFileName, part.mContentBody);
                        }
                    }
                    okhttpRequestBuilder = postRequestBuilder.post(multipartBody.build());
                }
                break;
            case PUT:
                // A null mContent is sent as an empty body.
                final RequestBody requestBody = RequestBody.create(MediaType.parse(getHandler().getContentType()),
                        mContent == null ? "" : mContent);
                okhttpRequestBuilder = new Request.Builder().put(requestBody);
                break;
            case HEAD:
                okhttpRequestBuilder = new Request.Builder().head();
                break;
            default:
                throw new ClientException("Http method is not specified for this request. " + this.toString());
        }

        // Add headers
        final List<Header> headers = new ArrayList<>();
        if (mIsAuthorizationRequired) {
            // The token's bytes use the platform default charset and are Base64-encoded after the
            // "Basic " prefix.
            headers.add(new Header("Authorization",
                    "Basic " + Base64Utils.encodeBytes(mSession.getAuthToken().getBytes())));
        }
        if (mIsAcceptRequired) {
            headers.add(new Header("Accept", String.format(VERSION_CONTENT_TYPE, VERSION)));
        }

        // Added for every non-multipart method, including GET and HEAD, whenever the handler
        // reports a non-null type.
        if (!mIsMultipart) {
            final String contentType = getHandler().getContentType();
            if (contentType != null) {
                headers.add(new Header("Content-Type", contentType));
            }
        }

        if (!TextUtils.isEmpty(mPersonId)) {
            headers.add(new Header("CZ-Person-Id", mPersonId));
        }

        for (final Header header : headers) {
            okhttpRequestBuilder.addHeader(header.first, header.second);
        }
        // FORCE_NETWORK marks the request no-cache, so OkHttp neither serves a stored response nor
        // sends a conditional request with a stored ETag.
        if (mSkipEtag) {
            okhttpRequestBuilder.cacheControl(CacheControl.FORCE_NETWORK);
        }

        return okhttpRequestBuilder.url(getUrl()).build();
    }

    /**
     * Falls back to a VoidHandler if mHandler was set to null directly, so callers never receive
     * null.
     */
    public BaseHandler getHandler() {
        if (mHandler == null) {
            mHandler = new VoidHandler();
        }
        return mHandler;
    }

    public String getHttpMethodAsString() {
        return mHttpMethod.toString();
    }

    /**
     * URI.create throws IllegalArgumentException if the built URL is not a valid URI.
     */
    public URI getUri() {
        return URI.create(getUrl());
    }

    public String getUriAsString() {
        return getUri().toString();
    }

    public String getUrl() {
        final Uri.Builder uriBuilder =  Uri.parse(mFullUri).buildUpon();
        if (mQueryParams != null) {
            for (final Map.Entry<String, String> queryStringEntry : mQueryParams.entrySet()) {
                uriBuilder.appendQueryParameter(queryStringEntry.getKey(), queryStringEntry.getValue());
            }
        }
        return uriBuilder
                .build()
                .toString();
    }

    public void setHandler(BaseHandler handler) {
        mHandler = handler == null ? new VoidHandler() : handler;
    }

    @Override
    public String toString() {
        // Leaves out the session, person id and headers, so the auth token never appears in this
        // text.
        final StringBuilder sb = new StringBuilder("Request{");
        sb.append("mHttpMethod=").append(mHttpMethod);
        sb.append(", mFullUri='").append(mFullUri).append('\'');
        sb.append(", mContent='").append(mContent).append('\'');
        sb.append(", mIsMultipart=").append(mIsMultipart);
        sb.append(", mQueryParams=").append(mQueryParams).append('}');
        return sb.toString();
    }

    public Method getHttpMethod() {
        return mHttpMethod;
    }

    /**
     * A repeated name replaces the earlier value, so each name is sent once.
     */
    public void addQueryParameter(final String name, final String value) {
        mQueryParams.put(name, value);
    }

    public void setContent(final String content) {
        mContent = content;
    }

    public String getPersonId() {
        return mPersonId;
    }

    public void setPersonId(final String personId) {
        mPersonId = personId;
    }
}
