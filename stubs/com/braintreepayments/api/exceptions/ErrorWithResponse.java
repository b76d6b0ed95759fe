// Stand-in for the Braintree Android SDK's ErrorWithResponse (payment provider, not served).
package com.braintreepayments.api.exceptions;

public class ErrorWithResponse extends Exception {
    public ErrorWithResponse(String message) {
        super(message);
    }
}
