package com.evvinex.caredroid.careapp.service.executor.handler;

import android.content.Context;

import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;
import com.evvinex.caredroid.careapp.service.executor.exception.HandlerException;

/**
 * This handler simply does nothing with the response.
 * <p/>
 * Use this handler for requests that doesn't require parsing response, for example
 * requests that produce an empty body response.
 */
public class HttpHeadHandler extends BaseHandler {
    /**
     * Leaves the body unread, which suits responses whose body is empty or irrelevant.
     */
    @Override
    public void handleResponse(Context context, HttpRequest request, HttpResponse response) throws HandlerException {
        // Nothing currently
    }

    /**
     * Returns null, so no content type is declared for these requests.
     */
    @Override
    public String getContentType() {
        return null;
    }

}
