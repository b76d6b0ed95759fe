/*
 * ServerException with a fixed generic message for server errors not matched by a more specific
 * subtype.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Thrown for an unknown server error.
 */
public class UnknownServerException extends ServerException {

    public static final long serialVersionUID = -1750208428142184244L;

    public UnknownServerException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "Unknown server error.");
    }
}
