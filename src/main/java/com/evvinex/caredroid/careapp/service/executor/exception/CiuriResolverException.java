/*
 * A ClientException subtype that adds only its own type, so callers can catch it apart from other
 * client errors; both constructors forward unchanged.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

public class CiuriResolverException extends ClientException {

    public CiuriResolverException(final String detailMessage) {
        super(detailMessage);
    }

    public CiuriResolverException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
