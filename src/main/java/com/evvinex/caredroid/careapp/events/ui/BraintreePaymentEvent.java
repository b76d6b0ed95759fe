/*
 * Carries the outcome of a Braintree payment flow as one of four Result values. success attaches
 * the nonce and payment method, and verificationError reports ERROR together with the card
 * verification. error, cancelled and wtf set only the result. All fields are public and mutable.
 */
package com.evvinex.caredroid.careapp.events.ui;

import com.evvinex.caredroid.careapp.model.payment.CreditCardVerification;
import com.evvinex.caredroid.careapp.model.payment.PaymentMethod;
import com.squareup.otto.Produce;

public class BraintreePaymentEvent {

    /**
     * WTF is produced only by wtf(), separately from ERROR.
     */
    public enum Result {
        SUCCESS,
        ERROR,
        CANCELLED,
        WTF
    }

    public Result mResult;
    /**
     * Set only by success; null for every other outcome.
     */
    public String mNonce;
    public PaymentMethod mPaymentMethod;
    /**
     * Set only by verificationError, so an ERROR event with this field null came from
     * error(String).
     */
    public CreditCardVerification mVerificationError;

    @Produce
    public static BraintreePaymentEvent success(String nonce, PaymentMethod paymentMethod) {
        BraintreePaymentEvent result = new BraintreePaymentEvent(Result.SUCCESS);
        result.mNonce = nonce;
        result.mPaymentMethod = paymentMethod;
        return result;
    }

    @Produce
    public static BraintreePaymentEvent error(String error) {
        // The message argument is not stored; receivers see only Result.ERROR.
        return new BraintreePaymentEvent(Result.ERROR);
    }

    @Produce
    public static BraintreePaymentEvent cancelled() {
        return new BraintreePaymentEvent(Result.CANCELLED);
    }

    @Produce
    public static BraintreePaymentEvent wtf() {
        return new BraintreePaymentEvent(Result.WTF);
    }

    @Produce
    public static BraintreePaymentEvent verificationError(CreditCardVerification verificationError) {
        BraintreePaymentEvent result = new BraintreePaymentEvent(Result.ERROR);
        result.mVerificationError = verificationError;
        return result;
    }


    public BraintreePaymentEvent(Result result) {
        this.mResult = result;
    }
}
