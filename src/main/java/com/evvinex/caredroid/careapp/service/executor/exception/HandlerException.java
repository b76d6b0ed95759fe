/*
 * ClientException raised while mapping a response to a model, from either an HttpRequest or a
 * ClientRequest; every constructor passes only the message and optional cause to the parent.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.careapp.service.executor.ClientRequest;
import com.evvinex.caredroid.careapp.service.executor.HttpRequest;

/**
 * Exception when handling or mapping HttpResponse to entity model
 */
public class HandlerException extends ClientException {

    public static final long serialVersionUID = -3367000679485625333L;

    public HandlerException(final HttpRequest httpRequest,
                            final String detailMessage) {
        super(detailMessage);

        // httpRequest must be non-null with a URL that URI.create accepts, or construction fails
        // with NullPointerException or IllegalArgumentException.
        httpRequest.getUri();
        httpRequest.getHttpMethodAsString();
    }

    public HandlerException(final HttpRequest httpRequest,
                            final String detailMessage,
                            final Throwable throwable) {
        super(detailMessage, throwable);

        httpRequest.getUri();
        httpRequest.getHttpMethodAsString();
    }

    public HandlerException(final ClientRequest clientRequest,
                            final String detailMessage,
                            final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
