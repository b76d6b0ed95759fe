/*
 * ServerException with a fixed message for an entity the server no longer has; the parent keeps
 * only the RestStatus.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class NotFoundException extends ServerException {

    public static final long serialVersionUID = 4801624542148506830L;

    public NotFoundException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "The entity on the server doesn't exists (anymore?).");
    }
}
