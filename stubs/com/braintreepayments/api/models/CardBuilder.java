// Stand-in for the Braintree Android SDK's CardBuilder (payment provider, not served). Holds the
// card fields for Braintree.tokenize.
package com.braintreepayments.api.models;

public class CardBuilder {
    private String mCardNumber;
    private String mCvv;
    private String mExpirationMonth;
    private String mExpirationYear;
    private String mPostalCode;

    public CardBuilder cardNumber(String cardNumber) {
        mCardNumber = cardNumber;
        return this;
    }

    public CardBuilder cvv(String cvv) {
        mCvv = cvv;
        return this;
    }

    public CardBuilder expirationMonth(String expirationMonth) {
        mExpirationMonth = expirationMonth;
        return this;
    }

    public CardBuilder expirationYear(String expirationYear) {
        mExpirationYear = expirationYear;
        return this;
    }

    public CardBuilder postalCode(String postalCode) {
        mPostalCode = postalCode;
        return this;
    }
}
