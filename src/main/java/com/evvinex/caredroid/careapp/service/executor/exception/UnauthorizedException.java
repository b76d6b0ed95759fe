/*
 * ServerException with a fixed "not authorized" message; the parent stores only the RestStatus and
 * this text.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class UnauthorizedException extends ServerException {

    public static final long serialVersionUID = -7325060391918601829L;

    public UnauthorizedException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "Client is not authorized.");
    }
}
