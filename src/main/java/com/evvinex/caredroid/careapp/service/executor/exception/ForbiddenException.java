/*
 * ServerException with a fixed "Forbidden." message; the parent stores just the RestStatus and
 * that text.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class ForbiddenException extends ServerException {

    public static final long serialVersionUID = -5202867898321631837L;

    public ForbiddenException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "Forbidden.");
    }
}
