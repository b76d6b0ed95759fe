/*
 * ServerException with a fixed conflict message; the parent keeps only the RestStatus and this
 * message.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class ConflictException extends ServerException {

    public ConflictException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "The request could not be completed as a conflict arose.");
    }
}
