package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * All response handler should extends one of this class.
 */
public abstract class BaseHandler {

    /**
     * Lazily created by setCookie, so stays null until the first cookie is set; duplicates are
     * kept in insertion order.
     */
    public ArrayList<String> mCookies = null;

    /**
     * Handle service response
     *
     * @throws HandlerException
     */
    public abstract void handleResponse(Context context,
                                        HttpRequest request,
                                        HttpResponse response) throws HandlerException;

    /**
     * Handle the body of a {@link ClientRequest}'s response (run by the ClientExecutor). Handlers
     * that read it override this; the others leave the body unread.
     *
     * @throws HandlerException
     * @throws IOException
     */
    public void handle(Context context, ClientRequest request, InputStreamReader in) throws HandlerException, IOException {
    }

    /**
     * @return Resource type to return
     */
    public abstract String getContentType();

    /**
     * Called when error happened in executor. This need to be override by subclass if they can recover for some status code.
     *
     * @param request  {@link HttpRequest} request that was executed
     * @param response {@link HttpResponse} response associated with previous request
     * @return {@link boolean} True if we were able to recover, false if the failure
     * need to be publish to listeners.
     */
    public boolean handleError(HttpRequest request, HttpResponse response) {
        // Default never recovers, so every failure reaches the listeners unless a subclass
        // overrides this.
        return false;
    }

    /**
     * Set cookie to attach with the request.
     *
     * @param cookie
     */
    public void setCookie(String cookie) {
        // Creates the list on first use; each call appends, so the same cookie set twice appears
        // twice.
        if (null == mCookies) {
            mCookies = new ArrayList<String>();
        }
        mCookies.add(cookie);
    }
}
