/*
 * Background task that makes sure the SDK has a session. It reuses the stored access token unless
 * the token is empty or forceNew is set; otherwise it calls createSession synchronously and stores
 * the response. Failures, including OutOfMemoryError, come back inside the AsyncTaskResult rather
 * than being thrown. onPostExecute logs them unless they are classed as network unavailable. Some
 * server error codes also shut the SDK down or mark the stored session invalid.
 */
package com.jalvibex.library.task.bundle;

import android.os.AsyncTask;
import android.util.Log;

import com.jalvibex.library.Jalvibex;
import com.jalvibex.library.c_2;
import com.jalvibex.library.d_2;
import com.jalvibex.library.send.b;
import com.jalvibex.library.serverapi.JalvibexService;
import com.jalvibex.library.serverapi.data.CreateSessionRequest;
import com.jalvibex.library.serverapi.data.CreateSessionResponse;
import com.jalvibex.library.task.AsyncTaskResult;
import com.jalvibex.library.util.StringUtils;
import com.jalvibex.library.util.g;

import java.text.MessageFormat;

import retrofit2.Response;

public class CreateSessionTask extends AsyncTask<Void, Void, AsyncTaskResult<Boolean>>
{
    public static final String TAG = CreateSessionTask.class.getSimpleName();

    public final String appToken;
    public final boolean  forceNew;

    public CreateSessionTask(String appToken, boolean forceNew) {
        this.appToken = appToken;
        this.forceNew = forceNew;
    }

    @Override
    public AsyncTaskResult<Boolean> doInBackground(final Void... params) {
        try {
            final c_2 jalvibex = c_2.a();
            String accessToken;

            final CreateSessionResponse session = jalvibex.B().A();
            if ((session != null) && (session.result != null)) {
                accessToken = session.result.access_token;
            } else {
                accessToken = "";
            }

            // With forceNew, the existing token is still sent in the request; when no session is
            // stored, an empty string is sent.
            if (StringUtils.isNullOrEmpty(accessToken) || this.forceNew) {
                final CreateSessionRequest request = new CreateSessionRequest();
                request.app_token    = this.appToken;
                request.access_token = accessToken;
                request.environment  = jalvibex.a(jalvibex.w());

                final retrofit2.Response<CreateSessionResponse> response = b.a()
                        .g()
                        .create(JalvibexService.class)
                        .createSession(request)
                        .execute();
                if (!response.isSuccessful() || !response.body().ok || (response.body().error != null)) {
                    return new AsyncTaskResult<Boolean>(this.toError(response));
                }

                // Reached only on success; the stored session is replaced by the new response.
                jalvibex.B().a(response.body());
            }
        } catch (Exception | OutOfMemoryError e) {
            return new AsyncTaskResult<Boolean>(e);
        }

        return new AsyncTaskResult<Boolean>(true);
    }

    @Override
    public void onPostExecute(AsyncTaskResult<Boolean> result) {
        super.onPostExecute(result);

        // logging any error except network errors
        if (result.hasError() && d_2.a.a(result.getError()) != d_2.a.NetworkUnavailable) {
            g.a(TAG, "CreateSessionTask failed", result.getError());
        }
    }

    /**
     * This builds the error returned to the caller. As side effects it may shut down the SDK
     * through jalvibex.i() and mark the stored session invalid.
     */
    private d_2 toError(retrofit2.Response<CreateSessionResponse> response) {
        final c_2  jalvibex = c_2.a();
        final d_2  exc    = new d_2("CreateSessionTask failed with error: " + response.body().error);

        if (response.body().error != null) {
            final int errorCode = response.body().error.code;

            // Codes not listed cause no side effect; the error is still returned with its message.
            switch (errorCode) {
                case 99098: // unsupported SDK version
                    CreateSessionTask.handleUnsupportedVersion();
                    break;

                case 11004: // application type mismatch
                    g.a(TAG, "Got APPLICATION_TYPE_MISMATCH_CODE for the app token " + this.appToken, true);

                    Log.w(Jalvibex.a_3, MessageFormat.format("It seems that application token {0} belongs to an application of another type (iOS or Web)", this.appToken));

                    jalvibex.i();

                    break;

                case 99099: // server asked to kill the SDK
                    g.b(TAG, "Server asked to kill SDK");

                    jalvibex.i();

                    break;

                case 14019: // invalid app token
                    g.a(TAG, "Invalid app token, kill SDK.", true);

                    jalvibex.i();

                    break;
            }

            // The codes 11004, 99098 and 14019 mark the error as InvalidAppToken and store an
            // invalid-session marker. 99099 only shuts the SDK down and leaves the stored session
            // and the error kind unchanged.
            if (errorCode == 11004 ||
                errorCode == 99098 ||
                errorCode == 14019) {
                exc.a(d_2.a.InvalidAppToken);

                jalvibex.B().a(new CreateSessionResponse().withIsInvalid(true));
            }
        }

        return exc;
    }

    /**
     * Logs the stored version and records 99098 through B().a, then returns. Unlike the other
     * shutdown codes, it does not call jalvibex.i() itself.
     */
    public static void handleUnsupportedVersion() {
        final c_2 jalvibex = c_2.a();
        final String version = jalvibex.B().f();

        g.a(TAG, "Got UNSUPPORTED_SDK_TOKEN_CODE for the version " + version, true);

        Log.w(Jalvibex.a_3, MessageFormat.format("Jalvibex version {0} is too old. Please, update Jalvibex to a newer version.", version));
        jalvibex.B().a(99098);
    }
}
