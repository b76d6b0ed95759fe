/*
 * Signals a fatal synchronization error; it carries only a message and can be caught as a
 * CareAppException.
 */
package com.evvinex.caredroid.careapp.service.sync;

import com.evvinex.caredroid.careapp.CareAppException;

/**
 * A fatal synchronization error.
 * 
 * @see CareAppException
 */
public class SyncFatalException extends CareAppException {

    /**
     * Fixed version identifier for Java serialization of this exception.
     */
    public static final long serialVersionUID = 2938245663825716052L;

    public SyncFatalException(final String message) {
        super(message);
    }
}
