package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidBugReport;
import com.evvinex.caredroid.careapp.model.base.RestStatus;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

/**
 * This exception will be thrown if the client could not reach the server within a reasonable amount
 * of time.
 */
public class ServerTimeoutException extends ServerException implements CareDroidBugReport.IgnorableBugReport {

    public ServerTimeoutException(final HttpRequest httpRequest, final RestStatus restStatus) {
        super(httpRequest.getUriAsString(), httpRequest.getHttpMethodAsString(), restStatus,
                "The server could not be reached within a reasonable amount of time.");
    }
}
