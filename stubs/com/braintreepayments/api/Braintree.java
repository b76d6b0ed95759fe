// Stand-in for the Braintree Android SDK 1.x client (payment provider, not served by any
// registry). Nothing is sent anywhere: tokenize answers "unpaid" with a recoverable error, unless a
// test has set a nonce through setTestNonce. Results are posted to the main thread, like the SDK.
package com.braintreepayments.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.braintreepayments.api.exceptions.ErrorWithResponse;
import com.braintreepayments.api.models.CardBuilder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Braintree {
    private static volatile String sTestNonce;

    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public interface Listener {
    }

    public interface PaymentMethodNonceListener extends Listener {
        void onPaymentMethodNonce(String paymentMethodNonce);
    }

    public interface ErrorListener extends Listener {
        void onUnrecoverableError(Throwable throwable);

        void onRecoverableError(ErrorWithResponse error);
    }

    private Braintree() {
    }

    public static Braintree getInstance(Context context, String clientToken) {
        return new Braintree();
    }

    /** Test hook: the next tokenizations succeed with this nonce (null restores "unpaid"). */
    public static void setTestNonce(String nonce) {
        sTestNonce = nonce;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void tokenize(CardBuilder cardBuilder) {
        final String nonce = sTestNonce;
        mMainHandler.post(() -> {
            for (Listener listener : mListeners) {
                if (nonce != null && listener instanceof PaymentMethodNonceListener) {
                    ((PaymentMethodNonceListener) listener).onPaymentMethodNonce(nonce);
                } else if (nonce == null && listener instanceof ErrorListener) {
                    ((ErrorListener) listener).onRecoverableError(
                            new ErrorWithResponse("No payment service in this build: the card was not tokenized"));
                }
            }
        });
    }
}
