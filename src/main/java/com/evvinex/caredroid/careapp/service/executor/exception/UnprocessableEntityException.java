/*
 * ServerException whose message is restStatus.toString(), or fixed text when the status is null,
 * so a null status never throws here.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

public class UnprocessableEntityException extends ServerException {


    public static final long serialVersionUID = -237930970856295324L;

    public UnprocessableEntityException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, restStatus == null ? "422 with null rest status" : restStatus.toString());
    }
}
