/*
 * ServerException marked as an ignorable bug report, built either from a response or, when none
 * exists, from the request.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpResponse;

/**
 * Thrown when the server is currently unavailable.
 */
public class ServerUnavailableException extends ServerException implements CareDroidBugReport.IgnorableBugReport {

    public static final long serialVersionUID = 560977338981876589L;

    public ServerUnavailableException(final HttpResponse httpResponse, final RestStatus restStatus) {
        super(httpResponse, restStatus, "The server is currently unavailable.");
    }

    /**
     * getUriAsString builds the full URL with query parameters and throws IllegalArgumentException
     * if URI.create rejects it.
     */
    public ServerUnavailableException(final HttpRequest httpRequest, final RestStatus restStatus) {
        super(httpRequest.getUriAsString(), httpRequest.getHttpMethodAsString(), restStatus, "The server is currently unavailable.");
    }
}
