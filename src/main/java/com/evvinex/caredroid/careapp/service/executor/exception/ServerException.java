/*
 * Base type for errors from the server side, storing the caller's RestStatus in mRestStatus, which
 * may be null. One constructor takes a response and the other only a URI and method string, for
 * callers that have no response.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidException;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class ServerException extends CareDroidException {

    public static final long serialVersionUID = 3580990430658441354L;

    /**
     * May be null; UnprocessableEntityException allows a null status.
     */
    public final RestStatus mRestStatus;

    public ServerException(final HttpResponse httpResponse,
                           final RestStatus restStatus,
                           final String detailMessage) {
        super(detailMessage);
        mRestStatus = restStatus;
    }

    public ServerException(final String uri,
                           final String httpMethod,
                           final RestStatus restStatus,
                           final String detailMessage) {
        super(detailMessage);
        mRestStatus = restStatus;
    }
}
