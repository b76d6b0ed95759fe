/*
 * Checked exception for the app that can wrap any other exception. convert avoids wrapping twice,
 * and a null result counts as success.
 */
package com.evvinex.caredroid;

public class CareDroidException extends Exception {

    // ---------------------------------------------------
    // Constants
    // ---------------------------------------------------

    public static final long serialVersionUID = -8895421166164120740L;

    // ---------------------------------------------------
    // Public helpers
    // ---------------------------------------------------

    public static CareDroidException convert(Exception exception) {
        // An exception already of this type is returned as is, so its message and cause are not
        // nested one level deeper.
        if (exception instanceof CareDroidException)
            return (CareDroidException) exception;
        return new CareDroidException(exception);
    }

    public static boolean isSuccess(CareDroidException exceptionOrNull) {
        // Callers pass null to mean no error occurred; any non-null value means failure.
        return exceptionOrNull == null;
    }

    // ---------------------------------------------------
    // Object management
    // ---------------------------------------------------

    public CareDroidException(String message) {
        super(message);
    }

    public CareDroidException(Throwable throwable) {
        super(throwable);
    }

    public CareDroidException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    // ---------------------------------------------------
    // Overriden methods
    // ---------------------------------------------------

    @Override
    public String toString() {
        // Unlike Throwable.toString, the class name is left out. For example, message "load
        // failed" with cause IOException("x") gives "load failed: java.io.IOException: x".
        return getCause() == null ? getLocalizedMessage() : getLocalizedMessage() + ": " + getCause();
    }
}
