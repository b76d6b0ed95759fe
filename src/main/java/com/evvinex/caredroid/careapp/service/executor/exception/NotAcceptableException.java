/*
 * ServerException with a fixed message saying the client is too old; only the RestStatus and
 * message are kept.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class NotAcceptableException extends ServerException {

    public static final long serialVersionUID = -7325060391918601829L;

    public NotAcceptableException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "Client is too old.");
    }
}
