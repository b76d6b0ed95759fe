/*
 * Base type for errors raised on the client side, such as buildRequest's default branch; both
 * constructors only forward the message and optional cause.
 */
package com.evvinex.caredroid.careapp.service.executor.exception;

import com.evvinex.caredroid.CareDroidException;

public class ClientException extends CareDroidException {

    public static final long serialVersionUID = -8384699052353767502L;

    public ClientException(final String detailMessage) {
        super(detailMessage);
    }

    public ClientException(final String detailMessage, final Throwable throwable) {
        super(detailMessage, throwable);
    }
}
