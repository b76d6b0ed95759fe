package com.evvinex.caredroid.careapp.service.executor;

import android.content.Context;
import android.util.Log;

import com.evvinex.caredroid.careapp.service.executor.exception.ClientException;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;
import com.evvinex.caredroid.careapp.service.executor.exception.ServerException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;

import org.apache.commons.io.IOUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs the {@link ClientRequest}s (full URL, verb, body or parts, basic authorization) on the
 * client of the {@link HttpExecutor}, so they share its interceptors, timeouts and cache, and hands
 * the response body to the request's handler. Errors are turned into the same exceptions as the
 * {@link HttpExecutor} throws.
 */
public final class ClientExecutor {

    private static final String TAG = ClientExecutor.class.getSimpleName();

    private static ClientExecutor sInstance;

    private final HttpExecutor mHttpExecutor;

    private ClientExecutor(final HttpExecutor httpExecutor) {
        mHttpExecutor = httpExecutor;
    }

    /**
     * The HttpExecutor must have been created first.
     */
    public static synchronized ClientExecutor getInstance() {
        if (sInstance == null || sInstance.mHttpExecutor != HttpExecutor.getInstance()) {
            sInstance = new ClientExecutor(HttpExecutor.getInstance());
        }
        return sInstance;
    }

    /**
     * The User-Agent the app sends, also given to its web views.
     */
    public static String getUserAgent(final Context context) {
        return HttpExecutor.getHttpUserAgent(context);
    }

    /**
     * Runs the request; its callers (the sync APIs) carry on with the next request, so a failure is
     * logged instead of thrown.
     */
    public void execute(final ClientRequest request) {
        try {
            executeOrThrow(request);
        } catch (ServerException | ClientException e) {
            Log.w(TAG, "execute(): " + request.getUriString() + " failed", e);
        }
    }

    private void executeOrThrow(final ClientRequest request) throws ServerException, ClientException {
        if (Log.isLoggable("CZHttp", Log.DEBUG)) {
            Log.d(TAG, "execute(): request=" + request);
        }
        Response response = null;
        try {
            response = mHttpExecutor.mClient.newCall(buildRequest(request)).execute();
            final HttpResponse httpResponse = new HttpResponse(response);
            if (response.isSuccessful() || httpResponse.mHttpCode == 304) {
                for (final String cookie : response.headers("set-cookie")) {
                    request.getHandler().setCookie(cookie);
                }
                if (request.hasBody() && httpResponse.mStream != null && httpResponse.mHttpCode != 304) {
                    request.getHandler().handle(mHttpExecutor.mContext, request, new InputStreamReader(httpResponse.mStream, "UTF-8"));
                }
            } else {
                mHttpExecutor.handleHttpError(httpResponse);
                throw new ClientException("Unexpected http code " + httpResponse.mHttpCode + " for " + request.getUriString(), null);
            }
        } catch (UnknownHostException | SocketTimeoutException e) {
            // Also raised with the network switched off.
            throw new ServerException(request.getUriString(), request.getMethodName(), RestStatus.create(),
                    "The server is currently unavailable.");
        } catch (HandlerException e) {
            throw new ClientException("Handler failed", e);
        } catch (IOException e) {
            throw new ClientException("Exception", e);
        } finally {
            IOUtils.closeQuietly(response);
        }
    }

    private static Request buildRequest(final ClientRequest request) throws IOException {
        final String contentType = request.getHandler().getContentType();
        RequestBody body = null;
        if (request.isMultipart()) {
            final MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (request.getParts() != null) {
                for (final ClientRequest.Part part : request.getParts()) {
                    final ByteArrayOutputStream out = new ByteArrayOutputStream();
                    part.body.writeTo(out);
                    multipart.addFormDataPart(part.name, part.body.getFilename(),
                            RequestBody.create(MediaType.parse(part.body.getMimeType()), out.toByteArray()));
                }
            }
            body = multipart.build();
        } else if (request.getBodyContent() != null) {
            body = RequestBody.create(MediaType.parse(contentType != null ? contentType : "application/json"), request.getBodyContent());
        } else if (request.getMethod() == ClientRequest.Method.POST || request.getMethod() == ClientRequest.Method.PUT) {
            body = RequestBody.create(null, new byte[0]);
        }

        final Request.Builder builder = new Request.Builder()
                .url(request.getUriString())
                .method(request.getMethodName(), body);
        if (request.isAuthorizationRequired()) {
            builder.header("Authorization", "Basic " + request.getEncodedAuthToken());
        }
        if (!request.isMultipart() && contentType != null) {
            builder.header("Content-Type", contentType);
        }
        return builder.build();
    }
}
